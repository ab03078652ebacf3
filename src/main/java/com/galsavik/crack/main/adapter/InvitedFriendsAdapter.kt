/*
 * Fills row_user rows from the list of invited users and loads each picture through loadUserImage,
 * which LeaderBoardAdapter also calls. Each bind looks its views up by id on itemView instead of
 * caching them in the holder. The adapter reads the list it was given by reference and never
 * copies or changes it.
 */
package com.galsavik.crack.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.galsavik.crack.R
import com.galsavik.crack.data.model.GetMyInvitedUsers
import com.galsavik.crack.utils.S3Utils
import com.galsavik.crack.utils.viewUtils.RegularTextView

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

/**
 * The users who signed up with the player's referral code: picture and username.
 */
class InvitedFriendsAdapter(
    private var context: Context,
    private var list: ArrayList<GetMyInvitedUsers>
) : RecyclerView.Adapter<InvitedFriendsAdapter.InvitedHolder>() {

    /**
     * Holds no view references; onBindViewHolder finds them on itemView each time.
     */
    inner class InvitedHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvitedHolder {
        return InvitedHolder(LayoutInflater.from(context).inflate(R.layout.row_user, parent, false))
    }

    override fun onBindViewHolder(holder: InvitedHolder, position: Int) {
        holder.itemView.findViewById<RegularTextView>(R.id.txtUserName).text = list[position].username
        // The picture view must be a CircleImageView, the type loadUserImage takes.
        loadUserImage(context, list[position].profile_pic, holder.itemView.findViewById(R.id.imgUser))
    }

    override fun getItemCount(): Int {
        return list.size
    }
}

/**
 * Shows an S3 key's picture in a row; no request is made for an empty or "null" key.
 */
fun loadUserImage(context: Context, key: String?, image: CircleImageView) {
    // A null key becomes the string "null" here before it is turned into a URL.
    val url = S3Utils.generateS3ShareUrl(context, key.toString())
    // An empty or "null" URL makes no request and sets no placeholder.
    if (url.isNotEmpty() && url != "null") {
        // The placeholder shows while the picture loads.
        Glide.with(context).load(url).placeholder(R.drawable.placeholder_profile_img_lg).into(image)
    }
}
