package com.galsavik.crack.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galsavik.crack.R
import com.galsavik.crack.data.model.turnmodel.TotalUser
import com.galsavik.crack.utils.viewUtils.HardBoldTextView

import java.text.SimpleDateFormat
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ChooseGameTurnAdapter(
    private var context: Context,
    private var list: ArrayList<TotalUser>,
    val onItemClick: (position: Int) -> Unit

) : RecyclerView.Adapter<ChooseGameTurnAdapter.ChooseGameTurnHolder>() {

    inner class ChooseGameTurnHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChooseGameTurnHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_turn, parent, false)
        return ChooseGameTurnHolder(view)
    }

    override fun onBindViewHolder(holder: ChooseGameTurnHolder, position: Int) {
        // Parsing a null expiredTime would throw, so the time is set only when both values exist.
        if (list[position].createdTime != null && list[position].expiredTime != null) {
            holder.itemView.findViewById<HardBoldTextView>(R.id.txtTurnTime).text =
                timeDifference(list[position].createdTime, list[position].expiredTime)
        } else {
            holder.itemView.findViewById<HardBoldTextView>(R.id.txtTurnTime).text = ""
        }
        holder.itemView.findViewById<HardBoldTextView>(R.id.txtTurnName).text = list[position].username
        // Passes the position this row was bound with.
        holder.itemView.setOnClickListener {
            onItemClick(position)
        }
    }

    // Days left from now until expiredTime, counted as whole days plus one; createdTime is not used.
    private fun timeDifference(createdTime: String?, expiredTime: String?): String {
        var difference = ""
        val date = getCurrentDate()
        val formatter: DateTimeFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

        val duration = Duration.between(
            LocalDateTime.parse(date, formatter),
            LocalDateTime.parse(expiredTime, formatter)
        )

        // True when the turn has run out, to the millisecond or before now.
        if (duration.isZero || duration.isNegative) {
            difference = "0m"
            println("0m")
        } else {

            // toDays truncates toward zero, so 36 hours left gives 1 + 1 = "2 Days ", and 20
            // minutes left gives "1 Days ".
            difference = "${duration.toDays() + 1} Days "
        }

        return difference
    }

    fun getCurrentDate(): String {
        // Uses the same pattern as the parser in timeDifference, with ASCII digits, so this string
        // always parses back. The time is taken in UTC, as the server's 'Z' times are.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(Date())
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
