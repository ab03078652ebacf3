/*
 * Binds drug store rows into a RecyclerView, where each position picks one of four card containers
 * in the same row layout. onBindViewHolder first resets the row by hiding all cards, clearing the
 * icon and showing the bottom heading. A series of position checks then makes one card visible and
 * fills its texts from the list entry. Several cards are dimmed to half opacity from purchase
 * flags read on DrugStoreActivity, so a row reflects those flags only as they were at its last
 * bind. A tap reports just the position to onClick.
 */
package com.galsavik.crack.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.crack.R
import com.galsavik.crack.data.model.drug_store.Getdrug
import com.galsavik.crack.main.view.mainActivities.DrugStoreActivity
import com.galsavik.crack.utils.viewUtils.HardBoldTextView

/**
 * The adapter keeps its own reference to the list and never changes it.
 */
class DrugStoreAdapter(
    private var context: Context,
    private var list: ArrayList<Getdrug>,
    val onClick: (Int) -> Unit
) : RecyclerView.Adapter<DrugStoreAdapter.FriendsHolder>() {
    /**
     * Holds no view references; every view is found by id on each bind.
     */
    inner class FriendsHolder(view: View) : RecyclerView.ViewHolder(view)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendsHolder {
        /**
         * Inflating against the parent without attaching gives the row the parent's layout params
         * while leaving the RecyclerView to add it.
         */
        val view =
            LayoutInflater.from(context).inflate(R.layout.row_drug_store, parent, false)
        return FriendsHolder(view)
    }

    /**
     * The position checks are separate ifs, but each tests a different position, so at most one
     * card block runs per bind.
     */
    override fun onBindViewHolder(holder: FriendsHolder, position: Int) {
        // A recycled row still shows the card, icon and hidden heading of the position it had, so
        // every card starts hidden, the icon empty and the heading shown.
        for (card in listOf(R.id.cnstntImgData, R.id.cnsntTextData, R.id.constrainMedium, R.id.constrantBottom3))
            // Alpha is not reset here, but each card whose alpha is ever changed sets it again on
            // every bind that shows it.
            holder.itemView.findViewById<ConstraintLayout>(card).visibility = View.GONE
        holder.itemView.findViewById<ImageView>(R.id.imgDrug).setImageDrawable(null)
        holder.itemView.findViewById<HardBoldTextView>(R.id.txtHeadingBottom).visibility = View.VISIBLE

        // Each store position uses its own card layout; owned packs are shown dimmed
        if (position == 0)
        {
            // Position 0 uses the image card with a pill count and the heart icon, so pills of 50
            // shows "50 pills".
            holder.itemView.findViewById<ConstraintLayout>(R.id.cnstntImgData).visibility = View.VISIBLE
            holder.itemView.findViewById<HardBoldTextView>(R.id.txtTitleImage).text = list[position].description
            holder.itemView.findViewById<HardBoldTextView>(R.id.txtpills).text = list[position].pills.toString()+" pills"
            holder.itemView.findViewById<HardBoldTextView>(R.id.txtHeadingBottom).text = list[position].name
            holder.itemView.findViewById<ImageView>(R.id.imgDrug).setImageResource(R.drawable.heart)
        }
        if (position == 1)
        {
                // The text card keeps full opacity only when neither isSubscribed nor
                // proDailyBundle equals 1, and either flag at 1 halves it. Dimming changes only
                // the look, since the click listener still reports this position.
                if (DrugStoreActivity.isSubscribed!=1 && DrugStoreActivity.proDailyBundle!=1)
                {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.cnsntTextData).alpha = 1.0f
                }
                else
                {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.cnsntTextData).alpha = 0.5f
                }
                holder.itemView.findViewById<ConstraintLayout>(R.id.cnsntTextData).visibility =
                    View.VISIBLE
                // The height is set in pixels from an sdp dimension resource and is never undone;
                // it survives recycling, but the reset hides this card on every other position.
                holder.itemView.findViewById<ConstraintLayout>(R.id.cnsntTextData).layoutParams.height =
                    context.resources.getDimensionPixelSize(R.dimen._85sdp)
                holder.itemView.findViewById<HardBoldTextView>(R.id.txtDrugtitle2).text =
                    list[position].description
                // The cost gets a dollar sign and a space in front, so a cost of 4.99 shows as "$
                // 4.99".
                holder.itemView.findViewById<HardBoldTextView>(R.id.txtpricetext).text =
                    "$ " + list[position].cost
                holder.itemView.findViewById<HardBoldTextView>(R.id.txtHeadingBottom).text =
                    list[position].name

        }
        if (position == 2)
        {
                // Positions 2, 4 and 5 reuse the image card from position 0, but they put the
                // price, not a pill count, into its pills text and show the pills icon.
                holder.itemView.findViewById<ConstraintLayout>(R.id.cnstntImgData).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<HardBoldTextView>(R.id.txtTitleImage).text =
                    list[position].description
                holder.itemView.findViewById<HardBoldTextView>(R.id.txtpills).text =
                    "$ " + list[position].cost
                holder.itemView.findViewById<HardBoldTextView>(R.id.txtHeadingBottom).text =
                    list[position].name
                holder.itemView.findViewById<ImageView>(R.id.imgDrug)
                    .setImageResource(R.drawable.pills)
        }
        if (position == 3)
        {
            // Same dimming rule as position 1, applied to the medium card, which shows a pill
            // count rather than a price.
            if (DrugStoreActivity.proDailyBundle!=1 && DrugStoreActivity.isSubscribed!=1)
            {
                holder.itemView.findViewById<ConstraintLayout>(R.id.constrainMedium).alpha = 1.0f
            }
            else
            {
                holder.itemView.findViewById<ConstraintLayout>(R.id.constrainMedium).alpha = 0.5f
            }
            holder.itemView.findViewById<ConstraintLayout>(R.id.constrainMedium).visibility =
                View.VISIBLE
            holder.itemView.findViewById<HardBoldTextView>(R.id.txttitleMedium).text =
                list[position].description
            holder.itemView.findViewById<HardBoldTextView>(R.id.txtpriceMedium).text =
                list[position].pills.toString()+" pills"
            holder.itemView.findViewById<HardBoldTextView>(R.id.txtHeadingBottom).text =
                list[position].name
            holder.itemView.findViewById<ImageView>(R.id.imgDrug)
                .setImageResource(R.drawable.pills)
        }
        if (position == 4)
        {

                holder.itemView.findViewById<ConstraintLayout>(R.id.cnstntImgData).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<HardBoldTextView>(R.id.txtTitleImage).text =
                    list[position].description
                holder.itemView.findViewById<HardBoldTextView>(R.id.txtpills).text =
                    "$ " + list[position].cost
                holder.itemView.findViewById<HardBoldTextView>(R.id.txtHeadingBottom).text =
                    list[position].name
                holder.itemView.findViewById<ImageView>(R.id.imgDrug)
                    .setImageResource(R.drawable.pills)
        }
        if (position == 5)
        {
                holder.itemView.findViewById<ConstraintLayout>(R.id.cnstntImgData).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<HardBoldTextView>(R.id.txtTitleImage).text =
                    list[position].description
                holder.itemView.findViewById<HardBoldTextView>(R.id.txtpills).text =
                    "$ " + list[position].cost
                holder.itemView.findViewById<HardBoldTextView>(R.id.txtHeadingBottom).text =
                    list[position].name
                holder.itemView.findViewById<ImageView>(R.id.imgDrug)
                    .setImageResource(R.drawable.pills)
        }
        if (position == 6)
        {
            // Position 6 is dimmed when any one of dailyPack, dailyBundle or proDailyBundle equals
            // 1. Positions 6 to 8 share the bottom card and set no icon, so the image stays
            // cleared by the reset.
            if (DrugStoreActivity.dailyPack!=1 && DrugStoreActivity.dailyBundle!=1 && DrugStoreActivity.proDailyBundle!=1)
            {
                holder.itemView.findViewById<ConstraintLayout>(R.id.constrantBottom3).alpha = 1.0f
            }
            else
            {
                holder.itemView.findViewById<ConstraintLayout>(R.id.constrantBottom3).alpha = 0.5f
            }
            holder.itemView.findViewById<ConstraintLayout>(R.id.constrantBottom3).visibility =
                View.VISIBLE
            holder.itemView.findViewById<HardBoldTextView>(R.id.txttitleBottom).text =
                list[position].description
            holder.itemView.findViewById<HardBoldTextView>(R.id.txtpriceBottom).text =
                "$ " + list[position].cost
            holder.itemView.findViewById<HardBoldTextView>(R.id.txtHeadingBottom).text =
                list[position].name
        }
        if (position == 7)
        {
            // Position 7 is dimmed when dailyBundle, isSubscribed or proDailyBundle equals 1.
            if (DrugStoreActivity.dailyBundle!=1 && DrugStoreActivity.isSubscribed!=1 && DrugStoreActivity.proDailyBundle!=1)
            {
                holder.itemView.findViewById<ConstraintLayout>(R.id.constrantBottom3).alpha = 1.0f
            }
            else
            {
                holder.itemView.findViewById<ConstraintLayout>(R.id.constrantBottom3).alpha = 0.5f
            }
            holder.itemView.findViewById<ConstraintLayout>(R.id.constrantBottom3).visibility =
                View.VISIBLE
            holder.itemView.findViewById<HardBoldTextView>(R.id.txttitleBottom).text =
                list[position].description
            holder.itemView.findViewById<HardBoldTextView>(R.id.txtpriceBottom).text =
                "$ " + list[position].cost
            holder.itemView.findViewById<HardBoldTextView>(R.id.txtHeadingBottom).text =
                list[position].name
        }
        if (position == 8)
        {
            // Position 8 is dimmed when proDailyBundle or dailyBundle equals 1, so a dailyBundle
            // of 1 alone gives 0.5 opacity.
            if (DrugStoreActivity.proDailyBundle!=1 && DrugStoreActivity.dailyBundle!=1)
            {
                holder.itemView.findViewById<ConstraintLayout>(R.id.constrantBottom3).alpha = 1.0f
            }
            else
            {
                holder.itemView.findViewById<ConstraintLayout>(R.id.constrantBottom3).alpha = 0.5f
            }
            holder.itemView.findViewById<ConstraintLayout>(R.id.constrantBottom3).visibility =
                View.VISIBLE
            holder.itemView.findViewById<HardBoldTextView>(R.id.txttitleBottom).text =
                list[position].description
            holder.itemView.findViewById<HardBoldTextView>(R.id.txtpriceBottom).text =
                "$ " + list[position].cost
            holder.itemView.findViewById<HardBoldTextView>(R.id.txtHeadingBottom).text =
                list[position].name
        }
        // Positions 9 to 11 make no card visible here. They only hide the bottom heading, so they
        // show no card.
        if (position==9 || position==10 || position==11)
        {
            holder.itemView.findViewById<HardBoldTextView>(R.id.txtHeadingBottom).visibility =
                View.GONE
        }
        // Every row is clickable, dimmed or not, and the lambda passes on the position captured at
        // this bind.
        holder.itemView.setOnClickListener {

            onClick.invoke(position)
        }
    }

    /**
     * Positions beyond 11 still count, but no check matches them, so they get only the reset
     * state.
     */
    override fun getItemCount(): Int {
        return list.size
    }
}
