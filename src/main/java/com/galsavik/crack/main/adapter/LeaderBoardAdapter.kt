/*
 * Fills row_user rows for the leaderboard, adding the rank and the points that the invited list
 * leaves out. The picture goes through loadUserImage from InvitedFriendsAdapter. Views are looked
 * up by id on each bind, and the list is read by reference.
 */
package com.galsavik.crack.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galsavik.crack.R
import com.galsavik.crack.data.model.getAllPharmaFriendsUser.GetAllPharmaFriendsUserResponse
import com.galsavik.crack.utils.viewUtils.HardBoldTextView
import com.galsavik.crack.utils.viewUtils.RegularTextView

import java.util.ArrayList

/**
 * The leaderboard rows in the order LeaderBoardActivity sorted them: position, picture, name and
 * the week's points from PlayFab.
 */
class LeaderBoardAdapter(
    private var context: Context,
    private var list: ArrayList<GetAllPharmaFriendsUserResponse>
) : RecyclerView.Adapter<LeaderBoardAdapter.LeaderHolder>() {

    /**
     * Holds no view references; onBindViewHolder finds them on itemView each time.
     */
    inner class LeaderHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeaderHolder {
        return LeaderHolder(LayoutInflater.from(context).inflate(R.layout.row_user, parent, false))
    }

    override fun onBindViewHolder(holder: LeaderHolder, position: Int) {
        val user = list[position]
        // Ranks count from 1, so the first row shows 1 and the tenth shows 10.
        holder.itemView.findViewById<HardBoldTextView>(R.id.txtUserPosition).text = "${position + 1}"
        holder.itemView.findViewById<RegularTextView>(R.id.txtUserName).text = user.username
        // StatValue is shown in its string form; for example, 120 points shows "120".
        holder.itemView.findViewById<HardBoldTextView>(R.id.txtUserPoints).text = "${user.StatValue}"
        loadUserImage(context, user.profile_pic, holder.itemView.findViewById(R.id.imgUser))
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
