/*
 * Binds one row per daily bonus entry into a RecyclerView. onBindViewHolder first sets the row's
 * side margins. It then fills the day label, icon and title from whether the entry is claimed and
 * where it sits. Last, it attaches a click handler that passes the position and entry to
 * onDailyBonusClick, but only for the next claimable day. Claimed rows take their icon from the
 * entry's type code through showTypeIcon, while unclaimed rows use fixed icons by position, and
 * every view is looked up by id on each bind.
 */
package com.galsavik.crack.main.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.crack.R
import com.galsavik.crack.data.model.masterBonus.dailyBonus
import com.galsavik.crack.utils.viewUtils.HardBoldTextView

/**
 * The list is only read here, never changed, and onDailyBonusClick receives the tapped position
 * together with its entry so the caller can carry out the claim.
 */
class DailyBonusNewAdapter(
    private var context: Context,
    private var list: ArrayList<dailyBonus>,
    val onDailyBonusClick: (Int, dailyBonus) -> Unit
) : RecyclerView.Adapter<DailyBonusNewAdapter.DailyBonusViewHolder>() {
    /**
     * Holds no view references; each bind finds its views again with findViewById.
     */
    inner class DailyBonusViewHolder(view: View) : RecyclerView.ViewHolder(view)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DailyBonusViewHolder {
        /**
         * Inflating against the parent without attaching gives the row RecyclerView layout params,
         * which the margin casts in onBindViewHolder depend on.
         */
        val view =
            LayoutInflater.from(context).inflate(R.layout.row_daily_bonus, parent, false)
        return DailyBonusViewHolder(view)
    }

    override fun onBindViewHolder(holder: DailyBonusViewHolder, position: Int) {
        // The last item gets wide side margins so it sits centred in its row
        if (position == list.lastIndex)
        {
            // Margins here are raw pixel values, 250 on each side, not density-scaled units.
            holder.itemView.apply {
                (layoutParams as androidx.recyclerview.widget.RecyclerView.LayoutParams).marginStart = 250
                (layoutParams as androidx.recyclerview.widget.RecyclerView.LayoutParams).marginEnd = 250
                // Assigning the params back to the view makes it request a new layout, so the
                // changed margins take effect.
                layoutParams = layoutParams
            }
        }
        else
        {
            // Every other row resets its margins to zero, because a recycled view may have been
            // the last row before.
            holder.itemView.apply {
                (layoutParams as androidx.recyclerview.widget.RecyclerView.LayoutParams).marginStart = 0
                (layoutParams as androidx.recyclerview.widget.RecyclerView.LayoutParams).marginEnd = 0
                layoutParams = layoutParams
            }
        }
        // Unclaimed days show "Day" followed by the entry's day, so day 3 gives "Day 3", with an
        // icon chosen by position rather than by the entry's type.
        if (list[position].claimed.toInt() == 0)
        {
            holder.itemView.findViewById<HardBoldTextView>(R.id.txtBonusDay).text =
                "Day " + list[position].day
            // A recycled row may come from a claimed day: its check mark goes, and the day text takes
            // the title's colour again in place of the claimed pink.
            holder.itemView.findViewById<ImageView>(R.id.imgClaimed).visibility = View.GONE
            holder.itemView.findViewById<HardBoldTextView>(R.id.txtBonusDay)
                .setTextColor(holder.itemView.findViewById<HardBoldTextView>(R.id.txtBonustitle).textColors)
            // Even positions show the entry's earning with a fixed icon, while odd positions hide
            // the reward behind the mystery icon and the word "Mystery". Only positions 0 to 6 are
            // matched, and any later position sets neither icon nor title here.
            when (position) {
                0 -> {
                    holder.itemView.findViewById<ImageView>(R.id.imgMainBonus)
                        .setImageResource(R.drawable.pills)
                    holder.itemView.findViewById<HardBoldTextView>(R.id.txtBonustitle).text =
                        list[position].earning
                }

                1 -> {
                    holder.itemView.findViewById<ImageView>(R.id.imgMainBonus)
                        .setImageResource(R.drawable.mystery)
                    holder.itemView.findViewById<HardBoldTextView>(R.id.txtBonustitle).text =
                        "Mystery"
                }

                2 -> {
                    holder.itemView.findViewById<ImageView>(R.id.imgMainBonus)
                        .setImageResource(R.drawable.stopwatch)
                    holder.itemView.findViewById<HardBoldTextView>(R.id.txtBonustitle).text =
                        list[position].earning
                }

                3 -> {
                    holder.itemView.findViewById<ImageView>(R.id.imgMainBonus)
                        .setImageResource(R.drawable.mystery)
                    holder.itemView.findViewById<HardBoldTextView>(R.id.txtBonustitle).text =
                        "Mystery"
                }

                4 -> {
                    holder.itemView.findViewById<ImageView>(R.id.imgMainBonus)
                        .setImageResource(R.drawable.fifty_fifty)
                    holder.itemView.findViewById<HardBoldTextView>(R.id.txtBonustitle).text =
                        list[position].earning
                }

                5 -> {
                    holder.itemView.findViewById<ImageView>(R.id.imgMainBonus)
                        .setImageResource(R.drawable.mystery)
                    holder.itemView.findViewById<HardBoldTextView>(R.id.txtBonustitle).text =
                        "Mystery"
                }

                6 -> {
                    holder.itemView.findViewById<ImageView>(R.id.imgMainBonus)
                        .setImageResource(R.drawable.pills)
                    holder.itemView.findViewById<HardBoldTextView>(R.id.txtBonustitle).text =
                        list[position].earning
                }
            }
        }
        else
        {

            // Claimed days replace the day number with "Claimed", show the check mark and give the
            // label a fixed colour.
            holder.itemView.findViewById<ImageView>(R.id.imgClaimed).visibility = View.VISIBLE
            holder.itemView.findViewById<HardBoldTextView>(R.id.txtBonusDay).text = "Claimed"

            holder.itemView.findViewById<HardBoldTextView>(R.id.txtBonusDay).setTextColor(Color.parseColor("#FF0091"))
            // All seven branches do the same thing: the earning becomes the title and the icon
            // comes from the entry's type, so a claimed mystery day now shows what it gave.
            // Positions past 6 again set neither.
            when (position) {
                0 -> {
                    holder.itemView.findViewById<HardBoldTextView>(R.id.txtBonustitle).text =
                        list[position].earning
                    showTypeIcon(list[position].type, holder.itemView.findViewById<ImageView>(R.id.imgMainBonus))
                }

                1 -> {
                    holder.itemView.findViewById<HardBoldTextView>(R.id.txtBonustitle).text =
                        list[position].earning
                    showTypeIcon(list[position].type, holder.itemView.findViewById<ImageView>(R.id.imgMainBonus))
                }

                2 -> {
                    holder.itemView.findViewById<HardBoldTextView>(R.id.txtBonustitle).text =
                        list[position].earning
                    showTypeIcon(list[position].type, holder.itemView.findViewById<ImageView>(R.id.imgMainBonus))
                }

                3 -> {
                    holder.itemView.findViewById<HardBoldTextView>(R.id.txtBonustitle).text =
                        list[position].earning
                    showTypeIcon(list[position].type, holder.itemView.findViewById<ImageView>(R.id.imgMainBonus))
                }

                4 -> {
                    holder.itemView.findViewById<HardBoldTextView>(R.id.txtBonustitle).text =
                        list[position].earning
                    showTypeIcon(list[position].type, holder.itemView.findViewById<ImageView>(R.id.imgMainBonus))
                }

                5 -> {
                    holder.itemView.findViewById<HardBoldTextView>(R.id.txtBonustitle).text =
                        list[position].earning
                    showTypeIcon(list[position].type, holder.itemView.findViewById<ImageView>(R.id.imgMainBonus))
                }

                6 -> {
                    holder.itemView.findViewById<HardBoldTextView>(R.id.txtBonustitle).text =
                        list[position].earning
                    showTypeIcon(list[position].type, holder.itemView.findViewById<ImageView>(R.id.imgMainBonus))
                }
            }
        }
        // The listener captures the position bound at this moment. Example: tapping position 2
        // calls back only when entry 1 has claimed 1 and entry 2 has claimed 0, while taps on
        // claimed days, or on days after an unclaimed one, do nothing.
        holder.itemView.setOnClickListener {

            // A day can only be claimed once the previous day has been claimed
            if (((position > 0 && list[position-1].claimed.toInt() == 1) || position == 0) && list[position].claimed.toInt() == 0 )
            {
                onDailyBonusClick.invoke(position, list[position])
            }
        }
    }

    /**
     * The count follows the size of the list passed in at construction.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    // Shows the icon that belongs to a bonus type code
    fun showTypeIcon(type: String, iv: ImageView)
    {
        // Codes are compared exactly, so case matters: P, R, F, L and T each pick their own
        // drawable.
        if (type == "P")
        {
            iv.setImageResource(R.drawable.pills)
        }
        else if (type == "R")
        {
            iv.setImageResource(R.drawable.respin)
        }
        else if (type == "F")
        {
            iv.setImageResource(R.drawable.fifty_fifty)
        }
        else if (type == "L")
        {
            iv.setImageResource(R.drawable.lives)
        }
        else if (type == "T")
        {
            iv.setImageResource(R.drawable.stopwatch)
        }
        else
        {
            // Any code not matched above falls back to the mystery icon.
            iv.setImageResource(R.drawable.mystery)
        }
    }
}
