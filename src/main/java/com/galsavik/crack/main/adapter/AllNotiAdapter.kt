/*
 * Shows notifications in a RecyclerView, one row per list item, and reports row taps through the
 * onItemClick callback. onCreateViewHolder inflates the row layout. onBindViewHolder then fills
 * that row's picture, message and time from the item at the same position. The picture URL comes
 * from S3Utils, and the time is reshaped by formatDate.
 */
package com.galsavik.crack.main.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.galsavik.crack.R
import com.galsavik.crack.data.model.notification.GetAllNotificationsResponse
import com.galsavik.crack.utils.S3Utils
import com.galsavik.crack.utils.viewUtils.HardBoldTextView

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.ArrayList

class AllNotiAdapter(
    private var context: Context,
    private var list: ArrayList<GetAllNotificationsResponse>,
    val onItemClick: (position: Int, model: GetAllNotificationsResponse) -> Unit
) :
    RecyclerView.Adapter<AllNotiAdapter.NotiHolder>() {

    inner class NotiHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotiHolder {
        return NotiHolder(
            LayoutInflater.from(context).inflate(
                R.layout.row_notification,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: NotiHolder, position: Int) {
        var url = S3Utils.generateS3ShareUrl(context, list[position].profile_pic)
        // Glide loading is skipped when the URL is empty or is the literal text "null".
        if (url.isNotEmpty() && url!="null"){
            Glide.with(context)
                .load(url)
                .placeholder(R.drawable.placeholder_profile_img_lg)
                .into(holder.itemView.findViewById<CircleImageView>(R.id.ivNotiUserImg))
        }
        holder.itemView.findViewById<HardBoldTextView>(R.id.tvMessage).text = list[position].body
        holder.itemView.findViewById<HardBoldTextView>(R.id.tvTime).text = formatDate(list[position].created_datetime)
        // The listener passes the position and item it was bound with.
        holder.itemView.setOnClickListener {
            onItemClick(position, list[position])
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Turns the pattern yyyy/MM/dd HH:mm into yyyy-MM-dd HH:mm. Text after the minutes is dropped,
     * because parse reads only a leading match. Any input that fails to parse yields an empty
     * string.
     */
    private fun formatDate(time: String): String {
        return try {
            val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm")
            val parsedate = sdf.parse(time)
            SimpleDateFormat("yyyy-MM-dd HH:mm").format(parsedate)

        } catch (e: Exception) {
            // Only a fixed message is logged here, and the exception itself is not recorded.
            Log.i("dateFormatterError", "dateFormatterError")
            ""
        }
    }

}
