/*
 * Lists reminder times as plain text rows: onCreateViewHolder inflates row_reminder, and
 * onBindViewHolder puts the string at that position into tvTime unchanged.
 */
package com.galsavik.crack.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galsavik.crack.R
import com.galsavik.crack.utils.viewUtils.HardBoldTextView

import java.util.ArrayList

class ReminderAdapter(private var mContext: Context,private var timeList: ArrayList<String>) :
    RecyclerView.Adapter<ReminderAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(mContext).inflate(R.layout.row_reminder, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows carry no click handling, and the text is shown exactly as stored, with no parsing
        // or formatting.
        holder.itemView.findViewById<HardBoldTextView>(R.id.tvTime).text=timeList[position]


    }

    /**
     * The count follows the list passed in, so an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return  timeList.size
    }
}
