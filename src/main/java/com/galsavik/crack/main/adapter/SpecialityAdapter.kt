/*
 * Shows specialities as rows with a check mark and lets the user toggle them. Each entry's
 * isChecked flag drives the mark on bind. A tap reports the position through onItemClick and then
 * flips the flag and the visible mark in place, without rebinding the row.
 */
package com.galsavik.crack.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.galsavik.crack.R
import com.galsavik.crack.data.model.specialityModels.Getspeciality
import com.galsavik.crack.utils.viewUtils.RegularTextView

import java.util.ArrayList

class SpecialityAdapter(private var context: Context, private var list: ArrayList<Getspeciality>, val onItemClick:(position: Int)->Unit) : RecyclerView.Adapter<SpecialityAdapter.FriendsHolder>() {

    inner class FriendsHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):FriendsHolder {
        val view= LayoutInflater.from(context).inflate(R.layout.row_speciality,parent,false)
        return FriendsHolder(view)
    }

    override fun onBindViewHolder(holder: FriendsHolder, position: Int) {

        holder.itemView.findViewById<RegularTextView>(R.id.txtSpecil).text=list.get(position).name

        // Only false hides the mark; any other value shows it.
        if (list.get(position).isChecked==false){
            holder.itemView.findViewById<ImageView>(R.id.imgCheck).visibility=View.GONE
        }else{
            holder.itemView.findViewById<ImageView>(R.id.imgCheck).visibility=View.VISIBLE
        }
        holder.itemView.setOnClickListener {
            // onItemClick runs before the flag flips, so the callback sees the state from before
            // the tap: an unchecked row is still false when it is reported.
            if (list.get(position).isChecked==false){
                onItemClick(position)
                list.get(position).isChecked=true
                holder.itemView.findViewById<ImageView>(R.id.imgCheck).visibility=View.VISIBLE

            }else{
                onItemClick(position)
                list.get(position).isChecked=false
                holder.itemView.findViewById<ImageView>(R.id.imgCheck).visibility=View.GONE
            }

        }
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
