/*
 * Shows a list of ongoing games, each row with a time-left label and either the opponent's
 * username or "Solo". onCreateViewHolder inflates row_ongoing, onBindViewHolder fills it from the
 * list entry, and a row click passes its position back through onItemClickOnGoing. Time left is
 * counted from the device's current UTC time, built by getCurrentDate, to expiredTime, using one
 * shared text pattern.
 */
package com.galsavik.crack.main.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView

import com.galsavik.crack.R
import com.galsavik.crack.data.model.ongoingModels.DoublePlayerOnGoing
import com.galsavik.crack.utils.viewUtils.HardBoldTextView

import java.text.SimpleDateFormat
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class OnGoingAdapter(private var context: Context,private var list:ArrayList<DoublePlayerOnGoing>, val onItemClickOnGoing:(position: Int)->Unit) : RecyclerView.Adapter<OnGoingAdapter.OnGoingHolder>() {

    inner class OnGoingHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnGoingAdapter.OnGoingHolder {
        val view= LayoutInflater.from(context).inflate(R.layout.row_ongoing,parent,false)
        return OnGoingHolder(view)
    }

    override fun onBindViewHolder(holder: OnGoingHolder, position: Int) {
        // Both times must be present to show a label; otherwise the label is cleared, so a
        // recycled row keeps no old value.
        if (list[position].createdTime!=null && list[position].expiredTime!=null){
            holder.itemView.findViewById<HardBoldTextView>(R.id.txtOnGoingTime).text= timeDifference(list[position].createdTime,list[position].expiredTime)
        }else{
            holder.itemView.findViewById<HardBoldTextView>(R.id.txtOnGoingTime).text=""
        }
        // A double_solo of 2 shows the stored username; any other value shows "Solo".
        if (list[position].double_solo==2){
            holder.itemView.findViewById<HardBoldTextView>(R.id.txtOnGoingName).text=list[position].username
        }else{
            holder.itemView.findViewById<HardBoldTextView>(R.id.txtOnGoingName).text="Solo"
        }

        // The position is captured at bind time and passed as is to the callback.
        holder.itemView.setOnClickListener {
            onItemClickOnGoing(position)
        }
    }
    @RequiresApi(Build.VERSION_CODES.O)
    private fun timeDifference(createdTime: String, expiredTime: String): String {
        var timeLeft="0m"
        val currentDate=getCurrentDate()
        // The pattern matches getCurrentDate's output, so both strings parse with one formatter.
        // 'Z' is matched as a literal, so both are read as zone-less times, both in UTC.
        val dtf= DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        var startTime= LocalDateTime.parse(currentDate,dtf)
        // expiredTime must match the pattern exactly, or parse throws DateTimeParseException.
        var endTime= LocalDateTime.parse(expiredTime,dtf)
        val diff = Duration.between(startTime, endTime)
        // A time that has run out, to the millisecond or before now, gives "0m".
        if (diff.isZero || diff.isNegative){
            timeLeft="0m"
            println(timeLeft)
        }else{
            // Whole days are rounded down and then one is added, so any time left counts as at
            // least a day: 30 minutes gives "1 Days ", and 2 days 3 hours gives "3 Days ".
            timeLeft="${diff.toDays()+1} Days "
        }
        return timeLeft
    }
    fun getCurrentDate():String{
        // Formats the device's current time in UTC, with ASCII digits, in the same text form as
        // expiredTime.
        @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(Date())

    }


    override fun getItemCount(): Int {
        return list.size
    }
}
