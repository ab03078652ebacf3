/*
 * Shows search results as rows of usernames and marks one row as the chosen opponent. Which row is
 * marked is read from the static SelectOpponentActivity.selectedSearchOpponent on each bind. A tap
 * only reports its position through onClick, and the adapter never changes that selection itself.
 */
package com.galsavik.crack.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.galsavik.crack.R
import com.galsavik.crack.data.model.searchModels.UserData
import com.galsavik.crack.main.view.GameActivities.SelectOpponentActivity
import com.galsavik.crack.utils.viewUtils.RegularTextView

import java.util.ArrayList

class SearchAdapter(private var context: Context, private var list:ArrayList<UserData>, val onClick:(position:Int)->Unit) : RecyclerView.Adapter<SearchAdapter.FriendsHolder>() {

    inner class FriendsHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendsHolder {
        val view= LayoutInflater.from(context).inflate(R.layout.row_search,parent,false)
        return FriendsHolder(view)
    }

    override fun onBindViewHolder(holder: FriendsHolder, position: Int) {
        holder.itemView.findViewById<RegularTextView>(R.id.txtUsers).text=list.get(position).username

        holder.itemView.setOnClickListener {
            onClick(position)

        }
        // The check is set or hidden on every bind, so a recycled row never shows a stale mark; a
        // row's mark changes only when that row is bound again.
        if (SelectOpponentActivity.selectedSearchOpponent==position){
            holder.itemView.findViewById<ImageView>(R.id.imgChecksearch).visibility=View.VISIBLE
        }else{
            holder.itemView.findViewById<ImageView>(R.id.imgChecksearch).visibility=View.GONE
        }
    }
    override fun getItemCount(): Int {
        return list.size
    }
}
