/*
 * Binds a fixed seven-row level map, where each row shows a level number, its tier title, the
 * current profile picture, whether the level is reached, and initials of users listed for that
 * level. onCreateViewHolder inflates row_iq_map for every row, and onBindViewHolder fills it in
 * three passes that must stay in order. The first pass sets position-based placement and text, and
 * the second sets the open, pointer and closed state from the shared
 * IqMapNewActivity.iqMapPercentage. The third fills initials from the matching list of the
 * GetAllUsersLevelResponse, and it reads the constClose visibility that the second pass has just
 * set.
 */
package com.galsavik.crack.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galsavik.crack.R
import com.galsavik.crack.data.model.getIqMap.GetAllUsersLevelResponse
import com.galsavik.crack.main.view.mainActivities.IqMapNewActivity
import kotlinx.android.synthetic.main.row_iq_map.view.*

class IqMapAdapter(
    private var context: Context,
    private var profilePic: String,
    private var getAllUsersLevelResponse: GetAllUsersLevelResponse
) : RecyclerView.Adapter<IqMapAdapter.IqMapHolder>() {

    // Every row uses the same row_iq_map layout, so viewType is never consulted. The view is
    // inflated against parent so that its root gets layout params suited to the RecyclerView.
    // attachToRoot is false because RecyclerView adds the item view itself, and it throws if a
    // newly created holder's view already has a parent.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IqMapHolder {
        // The inflater comes from the adapter's own context rather than from parent.context, so
        // the row is inflated with the theme of that context.
        return IqMapHolder(
            LayoutInflater.from(context).inflate(R.layout.row_iq_map, parent, false)
        )
    }

    // The count is fixed at seven, one row per level from position 0 (level 1) to position 6
    // (level 7). It does not depend on how many users the response holds. Every position test in
    // onBindViewHolder is written for exactly these indices, and position 6 is the one that
    // reaches the final else branches.
    override fun getItemCount(): Int {
        // Any change to this number has to be matched in onBindViewHolder, whose title, band and
        // list branches all assume positions 0 to 6.
        return 7
    }

    // RecyclerView calls this each time a row scrolls into view or is rebound, and holders move
    // between positions. A view property set on one path therefore has to be set on the other
    // paths as well, or the row can keep a value from the position it last showed. Most branches
    // below set all of their views for that reason.
    override fun onBindViewHolder(holder: IqMapHolder, position: Int) {
        // Every row loads the same profilePic into userImagelevel, so each level shows the current
        // user's picture. An empty string skips the Glide call entirely, and the image view is
        // left as it already is.
        if (profilePic.isNotEmpty()) {
            // Glide.with(context) ties the request to that context's lifecycle. The placeholder
            // drawable shows while the load is in progress, and Glide keeps it in place on failure
            // because no separate error drawable is set.
            Glide.with(context).load(profilePic).placeholder(R.drawable.placeholder_profile_img_lg)
                .into(holder.itemView.userImagelevel)
        }

        // The alternating bias lays the rows out as a zigzag. Even positions (levels 1, 3, 5 and
        // 7) sit toward the left at 0.15, and odd positions (levels 2, 4 and 6) sit toward the
        // right at 0.85. Both branches write the bias, so a holder recycled from the other parity
        // never keeps the wrong side.
        if (position % 2 == 0) {
            // The cast requires rel's parent in row_iq_map to be a ConstraintLayout. Params of any
            // other type would make this line throw ClassCastException, and the same cast is
            // repeated in the odd branch.
            val layoutParams = holder.itemView.rel.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.horizontalBias = 0.15f
            // Assigning the params back goes through setLayoutParams, which requests a new layout
            // pass. Changing horizontalBias on the object alone does not by itself ask the view to
            // lay out again.
            holder.itemView.rel.layoutParams = layoutParams
        } else {
            val layoutParams = holder.itemView.rel.layoutParams as ConstraintLayout.LayoutParams
            // A bias of 0.85 puts rel 85 percent of the way across the free horizontal space,
            // which mirrors the 0.15 used on even rows.
            layoutParams.horizontalBias = 0.85f
            holder.itemView.rel.layoutParams = layoutParams
        }

        // Positions are zero-based, so the displayed level number is position + 1: position 0
        // reads 1 and position 6 reads 7. The closed and open layouts each carry their own number
        // and title views. Both are filled here, so whichever of constClose or constOpen the band
        // logic shows already has the right text.
        holder.itemView.tvBookCloseLvlNum.text = (position + 1).toString()
        holder.itemView.tvBookOpenLvlNum.text = (position + 1).toString()

        // The tier titles group the seven levels into three Student rows (positions 0–2), two
        // Professional rows (3–4), one Expert row (5) and one Guru row (6). These groups match the
        // lists read in the initials section: student_1 to student_3, professional_1 and
        // professional_2, expert, and guru.
        if (position in 0..2) {
            holder.itemView.tvBookCloseLvlTxt.text = "Student"
            holder.itemView.tvBookOpenLvlTxt.text = "Student"
        } else if (position in 3..4) {
            // Positions 3 and 4 share the Professional title, and the band logic below splits them
            // at a percentage of 60.6.
            holder.itemView.tvBookCloseLvlTxt.text = "Professional"
            holder.itemView.tvBookOpenLvlTxt.text = "Professional"
        } else if (position == 5) {
            // Position 5 alone is titled Expert, and it becomes the current level for percentages
            // from 71 up to but not including 91.
            holder.itemView.tvBookCloseLvlTxt.text = "Expert"
            holder.itemView.tvBookOpenLvlTxt.text = "Expert"
        } else {
            // This final else catches position 6, which is the only position left when
            // getItemCount returns 7.
            holder.itemView.tvBookCloseLvlTxt.text = "Guru"
            holder.itemView.tvBookOpenLvlTxt.text = "Guru"
        }

        // The overall percentage decides which levels are unlocked and where the pointer sits
        if (IqMapNewActivity.iqMapPercentage.toFloat() in 0.0f..<51.0f) {
            // iqMapPercentage is read from IqMapNewActivity on every bind, so it must hold its
            // value before the list binds. A change shows only on rows that are bound again. Each
            // range runs up to the start of the next, so a value between the listed bounds, such
            // as 16.75 or 50.5, takes the lower level. Within a band, rows before the current level
            // are open without the pointer, the current level is open with clPointer, and rows
            // after it show the closed layout. For example, 40 falls in 33.5–50.0: positions 0 and
            // 1 are open, position 2 is open with the pointer, and positions 3 to 6 are closed.
            if (IqMapNewActivity.iqMapPercentage.toFloat() in 0.0f..<16.8f) {
                // In this lowest band the user is at level 1. Position 0 is the only open row and
                // carries the pointer, and positions 1 to 6 all take the closed layout. A
                // percentage of 10, for instance, gives one open row at the top-left of the zigzag
                // and six closed rows.
                if (position == 0) {
                    holder.itemView.constOpen.visibility = View.VISIBLE
                    holder.itemView.clPointer.visibility = View.VISIBLE
                    holder.itemView.constClose.visibility = View.GONE
                } else {
                    // clPointer is set to GONE along with constOpen. A holder that last showed the
                    // current level would otherwise keep its pointer visible on top of a closed
                    // row.
                    holder.itemView.constOpen.visibility = View.GONE
                    holder.itemView.clPointer.visibility = View.GONE
                    holder.itemView.constClose.visibility = View.VISIBLE
                }
            } else if (IqMapNewActivity.iqMapPercentage.toFloat() in 16.8f..<33.5f) {
                // From 16.8 up to but not including 33.5 the user is at level 2. A value of 25
                // gives position 0 open without the pointer, position 1 open with the pointer, and
                // positions 2 to 6 closed. The lower bound is inclusive, so exactly 16.8 already
                // lands here.
                if (position == 0) {
                    holder.itemView.constOpen.visibility = View.VISIBLE
                    holder.itemView.clPointer.visibility = View.GONE
                    holder.itemView.constClose.visibility = View.GONE
                } else if (position == 1) {
                    holder.itemView.constOpen.visibility = View.VISIBLE
                    holder.itemView.clPointer.visibility = View.VISIBLE
                    holder.itemView.constClose.visibility = View.GONE
                } else {
                    holder.itemView.constOpen.visibility = View.GONE
                    holder.itemView.clPointer.visibility = View.GONE
                    holder.itemView.constClose.visibility = View.VISIBLE
                }
            } else if (IqMapNewActivity.iqMapPercentage.toFloat() in 33.5f..<51.0f) {
                // The bound at 33.5 is inclusive, so exactly 33.5 moves the pointer to position 2,
                // while 33.4 still leaves it on position 1. The upper end stops short of 51, where
                // the next outer range takes over.
                if (position in 0..1) {
                    holder.itemView.constOpen.visibility = View.VISIBLE
                    holder.itemView.clPointer.visibility = View.GONE
                    holder.itemView.constClose.visibility = View.GONE
                } else if (position == 2) {
                    holder.itemView.constOpen.visibility = View.VISIBLE
                    holder.itemView.clPointer.visibility = View.VISIBLE
                    holder.itemView.constClose.visibility = View.GONE
                } else {
                    holder.itemView.constOpen.visibility = View.GONE
                    holder.itemView.clPointer.visibility = View.GONE
                    holder.itemView.constClose.visibility = View.VISIBLE
                }
            }
        } else if (IqMapNewActivity.iqMapPercentage.toFloat() in 51.0f..<71.0f) {
            // The 51–71 range is split at 60.6 into levels 4 and 5, the two Professional rows. The
            // outer bounds repeat those of the two inner branches, so every value that enters this
            // block matches exactly one of them. At 55, positions 0 to 2 are open, position 3
            // holds the pointer, and positions 4 to 6 are closed.
            if (IqMapNewActivity.iqMapPercentage.toFloat() in 51.0f..<60.6f) {
                if (position in 0..2) {
                    holder.itemView.constOpen.visibility = View.VISIBLE
                    holder.itemView.clPointer.visibility = View.GONE
                    holder.itemView.constClose.visibility = View.GONE
                } else if (position == 3) {
                    holder.itemView.constOpen.visibility = View.VISIBLE
                    holder.itemView.clPointer.visibility = View.VISIBLE
                    holder.itemView.constClose.visibility = View.GONE
                } else {
                    holder.itemView.constOpen.visibility = View.GONE
                    holder.itemView.clPointer.visibility = View.GONE
                    holder.itemView.constClose.visibility = View.VISIBLE
                }
            } else if (IqMapNewActivity.iqMapPercentage.toFloat() in 60.6f..<71.0f) {
                // From 60.6 up to 71 the pointer moves to position 4, the second Professional
                // level. A percentage of 65 gives positions 0 to 3 open without the pointer,
                // position 4 open with it, and positions 5 and 6 closed.
                if (position in 0..3) {
                    holder.itemView.constOpen.visibility = View.VISIBLE
                    holder.itemView.clPointer.visibility = View.GONE
                    holder.itemView.constClose.visibility = View.GONE
                } else if (position == 4) {
                    holder.itemView.constOpen.visibility = View.VISIBLE
                    holder.itemView.clPointer.visibility = View.VISIBLE
                    holder.itemView.constClose.visibility = View.GONE
                } else {
                    holder.itemView.constOpen.visibility = View.GONE
                    holder.itemView.clPointer.visibility = View.GONE
                    holder.itemView.constClose.visibility = View.VISIBLE
                }
            }
        } else if (IqMapNewActivity.iqMapPercentage.toFloat() in 71.0f..<91.0f) {
            // From 71 up to but not including 91 is level 6, the Expert row. This range has no
            // inner split: positions 0 to 4 are open, position 5 is open with the pointer, and
            // only position 6 is closed. A percentage of 80 gives this layout, as does exactly 71.
            if (position in 0..4) {
                holder.itemView.constOpen.visibility = View.VISIBLE
                holder.itemView.clPointer.visibility = View.GONE
                holder.itemView.constClose.visibility = View.GONE
            } else if (position == 5) {
                holder.itemView.constOpen.visibility = View.VISIBLE
                holder.itemView.clPointer.visibility = View.VISIBLE
                holder.itemView.constClose.visibility = View.GONE
            } else {
                holder.itemView.constOpen.visibility = View.GONE
                holder.itemView.clPointer.visibility = View.GONE
                holder.itemView.constClose.visibility = View.VISIBLE
            }
        } else if (IqMapNewActivity.iqMapPercentage.toFloat() in 91.0f..100.0f) {
            // This top band uses .. rather than ..<, so a full 100.0 still lands at level 7. No
            // row is closed here: positions 0 to 5 are open without the pointer, and the else
            // branch puts the pointer on position 6. A value below 0 or above 100, such as 100.5,
            // matches none of the bands, and constOpen, clPointer and constClose keep whatever
            // visibility they already had.
            if (position in 0..5) {
                holder.itemView.constOpen.visibility = View.VISIBLE
                holder.itemView.clPointer.visibility = View.GONE
                holder.itemView.constClose.visibility = View.GONE
            } else {
                // Given the seven-row count, only position 6 reaches this else, so at 91 or more
                // the Guru row is the current level.
                holder.itemView.constOpen.visibility = View.VISIBLE
                holder.itemView.clPointer.visibility = View.VISIBLE
                holder.itemView.constClose.visibility = View.GONE
            }
        }

        // Show the initials of up to three users on this level, plus a count of the rest
        when (position) {
            // Position 0 (level 1) reads student_1. Each branch below tests constClose.visibility
            // to choose between the closed-side and open-side initials views. Only the chosen side
            // is written, and the other side is left as it was. That test depends on the band
            // logic above having already run for this bind.
            0 -> {
                // The size is checked before any indexing, so an empty student_1 never reaches
                // student_1[0]. A positive size shows both constAlphaOpen and constAlphaClose
                // before the inner when picks which slots to fill.
                if (getAllUsersLevelResponse.student_1.size > 0) {
                    holder.itemView.constAlphaOpen.visibility = View.VISIBLE
                    holder.itemView.constAlphaClose.visibility = View.VISIBLE

                    // The size decides how many initial slots appear. Sizes 1, 2 and 3 show that
                    // many slots and hide the count. Every size from 4 upward falls to else, which
                    // fills three slots and shows the overflow count. Size 0 cannot reach this
                    // when because of the check above.
                    when (getAllUsersLevelResponse.student_1.size) {
                        1 -> {
                            // constClose is VISIBLE only when the band logic left this level
                            // unreached. Position 0 is open in every band, so for student_1 this
                            // test is true only if the percentage matched no band and the holder
                            // kept a closed state from an earlier bind.
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.GONE
                                holder.itemView.linearCloseThirdFriend.visibility = View.GONE
                                holder.itemView.txtCloseUserCount.visibility = View.GONE
                                // Each initial is the first Char of full_name turned into a
                                // one-letter String. first() throws NoSuchElementException on an
                                // empty string, so every listed user needs at least one character
                                // in full_name.
                                holder.itemView.txtCloseFirstFriend.text = getAllUsersLevelResponse.student_1[0].full_name.first().toString()
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.GONE
                                holder.itemView.linearOpenThirdFriend.visibility = View.GONE
                                holder.itemView.txtUserCount.visibility = View.GONE
                                holder.itemView.txtOpenFirstFriend.text = getAllUsersLevelResponse.student_1[0].full_name.first().toString()
                            }
                        }
                        // With two users, slots one and two are visible and the third slot and the
                        // count are hidden. Hiding the third slot matters when the holder last
                        // showed a level with three or more users.
                        2 -> {
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseThirdFriend.visibility = View.GONE
                                holder.itemView.txtCloseUserCount.visibility = View.GONE
                                holder.itemView.txtCloseFirstFriend.text = getAllUsersLevelResponse.student_1[0].full_name.first().toString()
                                holder.itemView.txtCloseSecondFriend.text = getAllUsersLevelResponse.student_1[1].full_name.first().toString()
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenThirdFriend.visibility = View.GONE
                                holder.itemView.txtUserCount.visibility = View.GONE
                                holder.itemView.txtOpenFirstFriend.text = getAllUsersLevelResponse.student_1[0].full_name.first().toString()
                                holder.itemView.txtOpenSecondFriend.text = getAllUsersLevelResponse.student_1[1].full_name.first().toString()
                            }
                        }
                        // With exactly three users, all three slots are filled and the count stays
                        // GONE because nobody is left over.
                        3 -> {
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtCloseUserCount.visibility = View.GONE
                                holder.itemView.txtCloseFirstFriend.text = getAllUsersLevelResponse.student_1[0].full_name.first().toString()
                                holder.itemView.txtCloseSecondFriend.text = getAllUsersLevelResponse.student_1[1].full_name.first().toString()
                                holder.itemView.txtCloseThirdFriend.text = getAllUsersLevelResponse.student_1[2].full_name.first().toString()
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtUserCount.visibility = View.GONE
                                holder.itemView.txtOpenFirstFriend.text = getAllUsersLevelResponse.student_1[0].full_name.first().toString()
                                holder.itemView.txtOpenSecondFriend.text = getAllUsersLevelResponse.student_1[1].full_name.first().toString()
                                holder.itemView.txtOpenThirdFriend.text = getAllUsersLevelResponse.student_1[2].full_name.first().toString()
                            }
                        }
                        else -> {
                            // This branch handles four or more users, so indices 0, 1 and 2 always
                            // exist here. Users beyond the third are not shown by name and only
                            // add to the count.
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtCloseUserCount.visibility = View.VISIBLE
                                holder.itemView.txtCloseFirstFriend.text = getAllUsersLevelResponse.student_1[0].full_name.first().toString()
                                holder.itemView.txtCloseSecondFriend.text = getAllUsersLevelResponse.student_1[1].full_name.first().toString()
                                holder.itemView.txtCloseThirdFriend.text = getAllUsersLevelResponse.student_1[2].full_name.first().toString()
                                // The count shows how many users have no slot. With 8 users in
                                // student_1 the text becomes +5, and with 4 users it becomes +1.
                                holder.itemView.txtCloseUserCount.text = "+${getAllUsersLevelResponse.student_1.size - 3}"
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtUserCount.visibility = View.VISIBLE
                                holder.itemView.txtOpenFirstFriend.text = getAllUsersLevelResponse.student_1[0].full_name.first().toString()
                                holder.itemView.txtOpenSecondFriend.text = getAllUsersLevelResponse.student_1[1].full_name.first().toString()
                                holder.itemView.txtOpenThirdFriend.text = getAllUsersLevelResponse.student_1[2].full_name.first().toString()
                                holder.itemView.txtUserCount.text = "+${getAllUsersLevelResponse.student_1.size - 3}"
                            }
                        }
                    }
                } else {
                    // An empty list hides both constAlpha containers along with the open-side
                    // slots and the open-side count.
                    holder.itemView.constAlphaOpen.visibility = View.GONE
                    holder.itemView.constAlphaClose.visibility = View.GONE
                    holder.itemView.linearOpenFirstFriend.visibility = View.GONE
                    holder.itemView.linearOpenSecondFriend.visibility = View.GONE
                    holder.itemView.linearOpenThirdFriend.visibility = View.GONE
                    holder.itemView.txtUserCount.visibility = View.GONE
                }
            }
            // Position 1 (level 2) repeats the same structure against student_2. With a percentage
            // of 25 this row is the current level, so constClose is GONE and its open-side views
            // are filled.
            1 -> {
                // As with student_1, an empty student_2 goes straight to the hiding branch, and no
                // element is read.
                if (getAllUsersLevelResponse.student_2.size > 0) {
                    holder.itemView.constAlphaOpen.visibility = View.VISIBLE
                    holder.itemView.constAlphaClose.visibility = View.VISIBLE

                    when (getAllUsersLevelResponse.student_2.size) {
                        1 -> {
                            // For position 1, constClose is VISIBLE whenever the percentage is
                            // below 16.8, because only position 0 is open in that band. In that
                            // case the closed-side slots receive the initials.
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.GONE
                                holder.itemView.linearCloseThirdFriend.visibility = View.GONE
                                holder.itemView.txtCloseUserCount.visibility = View.GONE
                                holder.itemView.txtCloseFirstFriend.text = getAllUsersLevelResponse.student_2[0].full_name.first().toString()
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.GONE
                                holder.itemView.linearOpenThirdFriend.visibility = View.GONE
                                holder.itemView.txtUserCount.visibility = View.GONE
                                holder.itemView.txtOpenFirstFriend.text = getAllUsersLevelResponse.student_2[0].full_name.first().toString()
                            }
                        }
                        // With a two-element student_2 on an open row, txtOpenFirstFriend gets the
                        // first character of element 0 and txtOpenSecondFriend that of element 1.
                        // Slots follow the list order from the response, and no sorting happens
                        // here.
                        2 -> {
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseThirdFriend.visibility = View.GONE
                                holder.itemView.txtCloseUserCount.visibility = View.GONE
                                holder.itemView.txtCloseFirstFriend.text = getAllUsersLevelResponse.student_2[0].full_name.first().toString()
                                holder.itemView.txtCloseSecondFriend.text = getAllUsersLevelResponse.student_2[1].full_name.first().toString()
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenThirdFriend.visibility = View.GONE
                                holder.itemView.txtUserCount.visibility = View.GONE
                                holder.itemView.txtOpenFirstFriend.text = getAllUsersLevelResponse.student_2[0].full_name.first().toString()
                                holder.itemView.txtOpenSecondFriend.text = getAllUsersLevelResponse.student_2[1].full_name.first().toString()
                            }
                        }
                        // Three users fill all three slots on whichever side is showing, and the
                        // count on that side is hidden.
                        3 -> {
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtCloseUserCount.visibility = View.GONE
                                holder.itemView.txtCloseFirstFriend.text = getAllUsersLevelResponse.student_2[0].full_name.first().toString()
                                holder.itemView.txtCloseSecondFriend.text = getAllUsersLevelResponse.student_2[1].full_name.first().toString()
                                holder.itemView.txtCloseThirdFriend.text = getAllUsersLevelResponse.student_2[2].full_name.first().toString()
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtUserCount.visibility = View.GONE
                                holder.itemView.txtOpenFirstFriend.text = getAllUsersLevelResponse.student_2[0].full_name.first().toString()
                                holder.itemView.txtOpenSecondFriend.text = getAllUsersLevelResponse.student_2[1].full_name.first().toString()
                                holder.itemView.txtOpenThirdFriend.text = getAllUsersLevelResponse.student_2[2].full_name.first().toString()
                            }
                        }
                        else -> {
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtCloseUserCount.visibility = View.VISIBLE
                                holder.itemView.txtCloseFirstFriend.text = getAllUsersLevelResponse.student_2[0].full_name.first().toString()
                                holder.itemView.txtCloseSecondFriend.text = getAllUsersLevelResponse.student_2[1].full_name.first().toString()
                                holder.itemView.txtCloseThirdFriend.text = getAllUsersLevelResponse.student_2[2].full_name.first().toString()
                                // With 12 users in student_2 the closed-side count reads +9, which
                                // is 12 minus the three filled slots.
                                holder.itemView.txtCloseUserCount.text = "+${getAllUsersLevelResponse.student_2.size - 3}"
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtUserCount.visibility = View.VISIBLE
                                holder.itemView.txtOpenFirstFriend.text = getAllUsersLevelResponse.student_2[0].full_name.first().toString()
                                holder.itemView.txtOpenSecondFriend.text = getAllUsersLevelResponse.student_2[1].full_name.first().toString()
                                holder.itemView.txtOpenThirdFriend.text = getAllUsersLevelResponse.student_2[2].full_name.first().toString()
                                holder.itemView.txtUserCount.text = "+${getAllUsersLevelResponse.student_2.size - 3}"
                            }
                        }
                    }
                } else {
                    // As for every level, the empty case hides both containers and the open-side
                    // slots and count.
                    holder.itemView.constAlphaOpen.visibility = View.GONE
                    holder.itemView.constAlphaClose.visibility = View.GONE
                    holder.itemView.linearOpenFirstFriend.visibility = View.GONE
                    holder.itemView.linearOpenSecondFriend.visibility = View.GONE
                    holder.itemView.linearOpenThirdFriend.visibility = View.GONE
                    holder.itemView.txtUserCount.visibility = View.GONE
                }
            }
            // Position 2 (level 3) reads student_3. This row holds the pointer for percentages
            // from 33.5 up to 51, is open and passed from 51 upward, and is closed below 33.5.
            2 -> {
                if (getAllUsersLevelResponse.student_3.size > 0) {
                    holder.itemView.constAlphaOpen.visibility = View.VISIBLE
                    holder.itemView.constAlphaClose.visibility = View.VISIBLE

                    // Take a percentage of 40 and a student_3 of size 5. Position 2 is open with
                    // the pointer, so the else branch fills the three open-side slots and
                    // txtUserCount shows +2.
                    when (getAllUsersLevelResponse.student_3.size) {
                        1 -> {
                            // Below 33.5 this row is closed, so a student_3 of one user writes its
                            // initial to txtCloseFirstFriend and hides the other closed-side slots
                            // and txtCloseUserCount.
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.GONE
                                holder.itemView.linearCloseThirdFriend.visibility = View.GONE
                                holder.itemView.txtCloseUserCount.visibility = View.GONE
                                holder.itemView.txtCloseFirstFriend.text = getAllUsersLevelResponse.student_3[0].full_name.first().toString()
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.GONE
                                holder.itemView.linearOpenThirdFriend.visibility = View.GONE
                                holder.itemView.txtUserCount.visibility = View.GONE
                                holder.itemView.txtOpenFirstFriend.text = getAllUsersLevelResponse.student_3[0].full_name.first().toString()
                            }
                        }
                        // Two users leave the third slot on the chosen side hidden. The count on
                        // that side is also hidden, because both users are already shown.
                        2 -> {
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseThirdFriend.visibility = View.GONE
                                holder.itemView.txtCloseUserCount.visibility = View.GONE
                                holder.itemView.txtCloseFirstFriend.text = getAllUsersLevelResponse.student_3[0].full_name.first().toString()
                                holder.itemView.txtCloseSecondFriend.text = getAllUsersLevelResponse.student_3[1].full_name.first().toString()
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenThirdFriend.visibility = View.GONE
                                holder.itemView.txtUserCount.visibility = View.GONE
                                holder.itemView.txtOpenFirstFriend.text = getAllUsersLevelResponse.student_3[0].full_name.first().toString()
                                holder.itemView.txtOpenSecondFriend.text = getAllUsersLevelResponse.student_3[1].full_name.first().toString()
                            }
                        }
                        // Three users fill every slot on the chosen side, and the count on that
                        // side is hidden because nobody is left over.
                        3 -> {
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtCloseUserCount.visibility = View.GONE
                                holder.itemView.txtCloseFirstFriend.text = getAllUsersLevelResponse.student_3[0].full_name.first().toString()
                                holder.itemView.txtCloseSecondFriend.text = getAllUsersLevelResponse.student_3[1].full_name.first().toString()
                                holder.itemView.txtCloseThirdFriend.text = getAllUsersLevelResponse.student_3[2].full_name.first().toString()
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtUserCount.visibility = View.GONE
                                holder.itemView.txtOpenFirstFriend.text = getAllUsersLevelResponse.student_3[0].full_name.first().toString()
                                holder.itemView.txtOpenSecondFriend.text = getAllUsersLevelResponse.student_3[1].full_name.first().toString()
                                holder.itemView.txtOpenThirdFriend.text = getAllUsersLevelResponse.student_3[2].full_name.first().toString()
                            }
                        }
                        else -> {
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtCloseUserCount.visibility = View.VISIBLE
                                holder.itemView.txtCloseFirstFriend.text = getAllUsersLevelResponse.student_3[0].full_name.first().toString()
                                holder.itemView.txtCloseSecondFriend.text = getAllUsersLevelResponse.student_3[1].full_name.first().toString()
                                holder.itemView.txtCloseThirdFriend.text = getAllUsersLevelResponse.student_3[2].full_name.first().toString()
                                // A student_3 of size 4 on a closed row shows three closed-side
                                // initials and the text +1.
                                holder.itemView.txtCloseUserCount.text = "+${getAllUsersLevelResponse.student_3.size - 3}"
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtUserCount.visibility = View.VISIBLE
                                holder.itemView.txtOpenFirstFriend.text = getAllUsersLevelResponse.student_3[0].full_name.first().toString()
                                holder.itemView.txtOpenSecondFriend.text = getAllUsersLevelResponse.student_3[1].full_name.first().toString()
                                holder.itemView.txtOpenThirdFriend.text = getAllUsersLevelResponse.student_3[2].full_name.first().toString()
                                holder.itemView.txtUserCount.text = "+${getAllUsersLevelResponse.student_3.size - 3}"
                            }
                        }
                    }
                } else {
                    // An empty student_3 takes the same hiding path as the other empty levels.
                    holder.itemView.constAlphaOpen.visibility = View.GONE
                    holder.itemView.constAlphaClose.visibility = View.GONE
                    holder.itemView.linearOpenFirstFriend.visibility = View.GONE
                    holder.itemView.linearOpenSecondFriend.visibility = View.GONE
                    holder.itemView.linearOpenThirdFriend.visibility = View.GONE
                    holder.itemView.txtUserCount.visibility = View.GONE
                }
            }
            // Position 3 (level 4) is the first Professional row and reads professional_1. It is
            // closed for any percentage below 51 and open from 51 upward. It holds the pointer
            // only between 51 and 60.6.
            3 -> {
                if (getAllUsersLevelResponse.professional_1.size > 0) {
                    holder.itemView.constAlphaOpen.visibility = View.VISIBLE
                    holder.itemView.constAlphaClose.visibility = View.VISIBLE

                    // Only the list read and the position differ from the Student rows. The size
                    // split into 1, 2, 3 and four or more stays the same.
                    when (getAllUsersLevelResponse.professional_1.size) {
                        1 -> {
                            // At a percentage of 30, position 3 is closed, so this test is true
                            // and the closed-side slots receive the initials. At 55 the test is
                            // false and the open-side slots are used instead.
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.GONE
                                holder.itemView.linearCloseThirdFriend.visibility = View.GONE
                                holder.itemView.txtCloseUserCount.visibility = View.GONE
                                holder.itemView.txtCloseFirstFriend.text =
                                    getAllUsersLevelResponse.professional_1[0].full_name.first().toString()
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.GONE
                                holder.itemView.linearOpenThirdFriend.visibility = View.GONE
                                holder.itemView.txtUserCount.visibility = View.GONE
                                holder.itemView.txtOpenFirstFriend.text =
                                    getAllUsersLevelResponse.professional_1[0].full_name.first().toString()
                            }
                        }
                        2 -> {
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseThirdFriend.visibility = View.GONE
                                holder.itemView.txtCloseUserCount.visibility = View.GONE
                                // The second slot always takes element 1, so the slot order
                                // follows professional_1's order in the response.
                                holder.itemView.txtCloseFirstFriend.text =
                                    getAllUsersLevelResponse.professional_1[0].full_name.first()
                                        .toString()
                                holder.itemView.txtCloseSecondFriend.text =
                                    getAllUsersLevelResponse.professional_1[1].full_name.first()
                                        .toString()
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenThirdFriend.visibility = View.GONE
                                holder.itemView.txtUserCount.visibility = View.GONE
                                holder.itemView.txtOpenFirstFriend.text =
                                    getAllUsersLevelResponse.professional_1[0].full_name.first()
                                        .toString()
                                holder.itemView.txtOpenSecondFriend.text =
                                    getAllUsersLevelResponse.professional_1[1].full_name.first()
                                        .toString()
                            }
                        }
                        3 -> {
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtCloseUserCount.visibility = View.GONE
                                holder.itemView.txtCloseFirstFriend.text =
                                    getAllUsersLevelResponse.professional_1[0].full_name.first()
                                        .toString()
                                holder.itemView.txtCloseSecondFriend.text =
                                    getAllUsersLevelResponse.professional_1[1].full_name.first()
                                        .toString()
                                holder.itemView.txtCloseThirdFriend.text =
                                    getAllUsersLevelResponse.professional_1[2].full_name.first()
                                        .toString()
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtUserCount.visibility = View.GONE
                                holder.itemView.txtOpenFirstFriend.text =
                                    getAllUsersLevelResponse.professional_1[0].full_name.first()
                                        .toString()
                                holder.itemView.txtOpenSecondFriend.text =
                                    getAllUsersLevelResponse.professional_1[1].full_name.first()
                                        .toString()
                                holder.itemView.txtOpenThirdFriend.text =
                                    getAllUsersLevelResponse.professional_1[2].full_name.first()
                                        .toString()
                            }
                        }
                        else -> {
                            // Four or more professionals fill all three slots on the chosen side
                            // and show its count.
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtCloseUserCount.visibility = View.VISIBLE
                                holder.itemView.txtCloseFirstFriend.text =
                                    getAllUsersLevelResponse.professional_1[0].full_name.first()
                                        .toString()
                                holder.itemView.txtCloseSecondFriend.text =
                                    getAllUsersLevelResponse.professional_1[1].full_name.first()
                                        .toString()
                                holder.itemView.txtCloseThirdFriend.text =
                                    getAllUsersLevelResponse.professional_1[2].full_name.first()
                                        .toString()
                                // With 6 users in professional_1 the closed-side count reads +3.
                                holder.itemView.txtCloseUserCount.text =
                                    "+${getAllUsersLevelResponse.professional_1.size - 3}"
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtUserCount.visibility = View.VISIBLE
                                holder.itemView.txtOpenFirstFriend.text =
                                    getAllUsersLevelResponse.professional_1[0].full_name.first()
                                        .toString()
                                holder.itemView.txtOpenSecondFriend.text =
                                    getAllUsersLevelResponse.professional_1[1].full_name.first()
                                        .toString()
                                holder.itemView.txtOpenThirdFriend.text =
                                    getAllUsersLevelResponse.professional_1[2].full_name.first()
                                        .toString()
                                holder.itemView.txtUserCount.text =
                                    "+${getAllUsersLevelResponse.professional_1.size - 3}"
                            }
                        }
                    }
                } else {
                    // Without any professional_1 users both containers are hidden, and so are the
                    // open-side slots and count.
                    holder.itemView.constAlphaOpen.visibility = View.GONE
                    holder.itemView.constAlphaClose.visibility = View.GONE
                    holder.itemView.linearOpenFirstFriend.visibility = View.GONE
                    holder.itemView.linearOpenSecondFriend.visibility = View.GONE
                    holder.itemView.linearOpenThirdFriend.visibility = View.GONE
                    holder.itemView.txtUserCount.visibility = View.GONE
                }
            }
            // Position 4 (level 5) reads professional_2. Its row is open only from 60.6 upward and
            // carries the pointer from 60.6 up to 71.
            4 -> {
                if (getAllUsersLevelResponse.professional_2.size > 0) {
                    holder.itemView.constAlphaOpen.visibility = View.VISIBLE
                    holder.itemView.constAlphaClose.visibility = View.VISIBLE

                    when (getAllUsersLevelResponse.professional_2.size) {
                        1 -> {
                            // Any percentage from 0 up to but not including 60.6 leaves constClose
                            // VISIBLE on this row, so a single user's initial goes to the
                            // closed-side slot.
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.GONE
                                holder.itemView.linearCloseThirdFriend.visibility = View.GONE
                                holder.itemView.txtCloseUserCount.visibility = View.GONE
                                holder.itemView.txtCloseFirstFriend.text =
                                    getAllUsersLevelResponse.professional_2[0].full_name.first()
                                        .toString()
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.GONE
                                holder.itemView.linearOpenThirdFriend.visibility = View.GONE
                                holder.itemView.txtUserCount.visibility = View.GONE
                                holder.itemView.txtOpenFirstFriend.text =
                                    getAllUsersLevelResponse.professional_2[0].full_name.first()
                                        .toString()
                            }
                        }
                        // Two users on an open professional_2 row, for example at a percentage of
                        // 65, fill txtOpenFirstFriend and txtOpenSecondFriend and hide the third
                        // open-side slot.
                        2 -> {
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseThirdFriend.visibility = View.GONE
                                holder.itemView.txtCloseUserCount.visibility = View.GONE
                                holder.itemView.txtCloseFirstFriend.text =
                                    getAllUsersLevelResponse.professional_2[0].full_name.first()
                                        .toString()
                                holder.itemView.txtCloseSecondFriend.text =
                                    getAllUsersLevelResponse.professional_2[1].full_name.first()
                                        .toString()
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenThirdFriend.visibility = View.GONE
                                holder.itemView.txtUserCount.visibility = View.GONE
                                holder.itemView.txtOpenFirstFriend.text =
                                    getAllUsersLevelResponse.professional_2[0].full_name.first()
                                        .toString()
                                holder.itemView.txtOpenSecondFriend.text =
                                    getAllUsersLevelResponse.professional_2[1].full_name.first()
                                        .toString()
                            }
                        }
                        3 -> {
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtCloseUserCount.visibility = View.GONE
                                holder.itemView.txtCloseFirstFriend.text =
                                    getAllUsersLevelResponse.professional_2[0].full_name.first()
                                        .toString()
                                holder.itemView.txtCloseSecondFriend.text =
                                    getAllUsersLevelResponse.professional_2[1].full_name.first()
                                        .toString()
                                holder.itemView.txtCloseThirdFriend.text =
                                    getAllUsersLevelResponse.professional_2[2].full_name.first()
                                        .toString()
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtUserCount.visibility = View.GONE
                                holder.itemView.txtOpenFirstFriend.text =
                                    getAllUsersLevelResponse.professional_2[0].full_name.first()
                                        .toString()
                                holder.itemView.txtOpenSecondFriend.text =
                                    getAllUsersLevelResponse.professional_2[1].full_name.first()
                                        .toString()
                                holder.itemView.txtOpenThirdFriend.text =
                                    getAllUsersLevelResponse.professional_2[2].full_name.first()
                                        .toString()
                            }
                        }
                        else -> {
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtCloseUserCount.visibility = View.VISIBLE
                                holder.itemView.txtCloseFirstFriend.text =
                                    getAllUsersLevelResponse.professional_2[0].full_name.first()
                                        .toString()
                                holder.itemView.txtCloseSecondFriend.text =
                                    getAllUsersLevelResponse.professional_2[1].full_name.first()
                                        .toString()
                                holder.itemView.txtCloseThirdFriend.text =
                                    getAllUsersLevelResponse.professional_2[2].full_name.first()
                                        .toString()
                                // With 10 users in professional_2 the closed-side count reads +7.
                                holder.itemView.txtCloseUserCount.text =
                                    "+${getAllUsersLevelResponse.professional_2.size - 3}"
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtUserCount.visibility = View.VISIBLE
                                holder.itemView.txtOpenFirstFriend.text =
                                    getAllUsersLevelResponse.professional_2[0].full_name.first()
                                        .toString()
                                holder.itemView.txtOpenSecondFriend.text =
                                    getAllUsersLevelResponse.professional_2[1].full_name.first()
                                        .toString()
                                holder.itemView.txtOpenThirdFriend.text =
                                    getAllUsersLevelResponse.professional_2[2].full_name.first()
                                        .toString()
                                // The open-side count follows the same rule, so 10 users there
                                // also give +7.
                                holder.itemView.txtUserCount.text =
                                    "+${getAllUsersLevelResponse.professional_2.size - 3}"
                            }
                        }
                    }
                } else {
                    // An empty professional_2 hides the containers and the open-side slots and
                    // count.
                    holder.itemView.constAlphaOpen.visibility = View.GONE
                    holder.itemView.constAlphaClose.visibility = View.GONE
                    holder.itemView.linearOpenFirstFriend.visibility = View.GONE
                    holder.itemView.linearOpenSecondFriend.visibility = View.GONE
                    holder.itemView.linearOpenThirdFriend.visibility = View.GONE
                    holder.itemView.txtUserCount.visibility = View.GONE
                }
            }
            // Position 5 (level 6) reads expert. The row is closed below 71, holds the pointer
            // from 71 up to 91, and is open without the pointer from 91 to 100.
            5 -> {
                if (getAllUsersLevelResponse.expert.size > 0) {
                    holder.itemView.constAlphaOpen.visibility = View.VISIBLE
                    holder.itemView.constAlphaClose.visibility = View.VISIBLE

                    when (getAllUsersLevelResponse.expert.size) {
                        1 -> {
                            // For a percentage of 65 this row is closed, so the first expert's
                            // initial goes to txtCloseFirstFriend.
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.GONE
                                holder.itemView.linearCloseThirdFriend.visibility = View.GONE
                                holder.itemView.txtCloseUserCount.visibility = View.GONE
                                holder.itemView.txtCloseFirstFriend.text =
                                    getAllUsersLevelResponse.expert[0].full_name.first().toString()
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.GONE
                                holder.itemView.linearOpenThirdFriend.visibility = View.GONE
                                holder.itemView.txtUserCount.visibility = View.GONE
                                holder.itemView.txtOpenFirstFriend.text =
                                    getAllUsersLevelResponse.expert[0].full_name.first().toString()
                            }
                        }
                        2 -> {
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseThirdFriend.visibility = View.GONE
                                holder.itemView.txtCloseUserCount.visibility = View.GONE
                                holder.itemView.txtCloseFirstFriend.text =
                                    getAllUsersLevelResponse.expert[0].full_name.first().toString()
                                holder.itemView.txtCloseSecondFriend.text =
                                    getAllUsersLevelResponse.expert[1].full_name.first().toString()
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenThirdFriend.visibility = View.GONE
                                holder.itemView.txtUserCount.visibility = View.GONE
                                holder.itemView.txtOpenFirstFriend.text =
                                    getAllUsersLevelResponse.expert[0].full_name.first().toString()
                                holder.itemView.txtOpenSecondFriend.text =
                                    getAllUsersLevelResponse.expert[1].full_name.first().toString()
                            }
                        }
                        // Three experts fill all slots on the chosen side with no count.
                        3 -> {
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtCloseUserCount.visibility = View.GONE
                                holder.itemView.txtCloseFirstFriend.text =
                                    getAllUsersLevelResponse.expert[0].full_name.first().toString()
                                holder.itemView.txtCloseSecondFriend.text =
                                    getAllUsersLevelResponse.expert[1].full_name.first().toString()
                                holder.itemView.txtCloseThirdFriend.text =
                                    getAllUsersLevelResponse.expert[2].full_name.first().toString()
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtUserCount.visibility = View.GONE
                                holder.itemView.txtOpenFirstFriend.text =
                                    getAllUsersLevelResponse.expert[0].full_name.first().toString()
                                holder.itemView.txtOpenSecondFriend.text =
                                    getAllUsersLevelResponse.expert[1].full_name.first().toString()
                                holder.itemView.txtOpenThirdFriend.text =
                                    getAllUsersLevelResponse.expert[2].full_name.first().toString()
                            }
                        }
                        else -> {
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtCloseUserCount.visibility = View.VISIBLE
                                holder.itemView.txtCloseFirstFriend.text =
                                    getAllUsersLevelResponse.expert[0].full_name.first().toString()
                                holder.itemView.txtCloseSecondFriend.text =
                                    getAllUsersLevelResponse.expert[1].full_name.first().toString()
                                holder.itemView.txtCloseThirdFriend.text =
                                    getAllUsersLevelResponse.expert[2].full_name.first().toString()
                                // With 5 experts the count reads +2. With exactly 3 experts this
                                // line is not reached, and the 3 branch hides the count instead.
                                holder.itemView.txtCloseUserCount.text =
                                    "+${getAllUsersLevelResponse.expert.size - 3}"
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtUserCount.visibility = View.VISIBLE
                                holder.itemView.txtOpenFirstFriend.text =
                                    getAllUsersLevelResponse.expert[0].full_name.first().toString()
                                holder.itemView.txtOpenSecondFriend.text =
                                    getAllUsersLevelResponse.expert[1].full_name.first().toString()
                                holder.itemView.txtOpenThirdFriend.text =
                                    getAllUsersLevelResponse.expert[2].full_name.first().toString()
                                holder.itemView.txtUserCount.text =
                                    "+${getAllUsersLevelResponse.expert.size - 3}"
                            }
                        }
                    }
                } else {
                    // An empty expert list hides both containers and the open-side slots and
                    // count.
                    holder.itemView.constAlphaOpen.visibility = View.GONE
                    holder.itemView.constAlphaClose.visibility = View.GONE
                    holder.itemView.linearOpenFirstFriend.visibility = View.GONE
                    holder.itemView.linearOpenSecondFriend.visibility = View.GONE
                    holder.itemView.linearOpenThirdFriend.visibility = View.GONE
                    holder.itemView.txtUserCount.visibility = View.GONE
                }
            }
            else -> {
                // Position 6 (level 7) reaches this else and reads guru. Its row is closed for
                // every percentage below 91 and open with the pointer from 91 to 100.
                if (getAllUsersLevelResponse.guru.size > 0) {
                    holder.itemView.constAlphaOpen.visibility = View.VISIBLE
                    holder.itemView.constAlphaClose.visibility = View.VISIBLE

                    when (getAllUsersLevelResponse.guru.size) {
                        1 -> {
                            // At 95, position 6 is open with the pointer, so this test is false
                            // and the open-side slots are filled. At 50 it is closed, so the
                            // closed-side slots are filled.
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.GONE
                                holder.itemView.linearCloseThirdFriend.visibility = View.GONE
                                holder.itemView.txtCloseUserCount.visibility = View.GONE
                                holder.itemView.txtCloseFirstFriend.text =
                                    getAllUsersLevelResponse.guru[0].full_name.first().toString()
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.GONE
                                holder.itemView.linearOpenThirdFriend.visibility = View.GONE
                                holder.itemView.txtUserCount.visibility = View.GONE
                                holder.itemView.txtOpenFirstFriend.text =
                                    getAllUsersLevelResponse.guru[0].full_name.first().toString()
                            }
                        }
                        2 -> {
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseThirdFriend.visibility = View.GONE
                                holder.itemView.txtCloseUserCount.visibility = View.GONE
                                holder.itemView.txtCloseFirstFriend.text =
                                    getAllUsersLevelResponse.guru[0].full_name.first().toString()
                                holder.itemView.txtCloseSecondFriend.text =
                                    getAllUsersLevelResponse.guru[1].full_name.first().toString()
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenThirdFriend.visibility = View.GONE
                                holder.itemView.txtUserCount.visibility = View.GONE
                                holder.itemView.txtOpenFirstFriend.text =
                                    getAllUsersLevelResponse.guru[0].full_name.first().toString()
                                holder.itemView.txtOpenSecondFriend.text =
                                    getAllUsersLevelResponse.guru[1].full_name.first().toString()
                            }
                        }
                        // Three gurus fill every slot on the chosen side, and that side's count
                        // stays hidden.
                        3 -> {
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtCloseUserCount.visibility = View.GONE
                                holder.itemView.txtCloseFirstFriend.text =
                                    getAllUsersLevelResponse.guru[0].full_name.first().toString()
                                holder.itemView.txtCloseSecondFriend.text =
                                    getAllUsersLevelResponse.guru[1].full_name.first().toString()
                                holder.itemView.txtCloseThirdFriend.text =
                                    getAllUsersLevelResponse.guru[2].full_name.first().toString()
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtUserCount.visibility = View.GONE
                                holder.itemView.txtOpenFirstFriend.text =
                                    getAllUsersLevelResponse.guru[0].full_name.first().toString()
                                holder.itemView.txtOpenSecondFriend.text =
                                    getAllUsersLevelResponse.guru[1].full_name.first().toString()
                                holder.itemView.txtOpenThirdFriend.text =
                                    getAllUsersLevelResponse.guru[2].full_name.first().toString()
                            }
                        }
                        else -> {
                            if (holder.itemView.constClose.visibility == View.VISIBLE) {
                                holder.itemView.linearCloseFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearCloseThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtCloseUserCount.visibility = View.VISIBLE
                                holder.itemView.txtCloseFirstFriend.text =
                                    getAllUsersLevelResponse.guru[0].full_name.first().toString()
                                holder.itemView.txtCloseSecondFriend.text =
                                    getAllUsersLevelResponse.guru[1].full_name.first().toString()
                                holder.itemView.txtCloseThirdFriend.text =
                                    getAllUsersLevelResponse.guru[2].full_name.first().toString()
                                // With 7 gurus the closed-side count reads +4.
                                holder.itemView.txtCloseUserCount.text =
                                    "+${getAllUsersLevelResponse.guru.size - 3}"
                            } else {
                                holder.itemView.linearOpenFirstFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenSecondFriend.visibility = View.VISIBLE
                                holder.itemView.linearOpenThirdFriend.visibility = View.VISIBLE
                                holder.itemView.txtUserCount.visibility = View.VISIBLE
                                holder.itemView.txtOpenFirstFriend.text =
                                    getAllUsersLevelResponse.guru[0].full_name.first().toString()
                                holder.itemView.txtOpenSecondFriend.text =
                                    getAllUsersLevelResponse.guru[1].full_name.first().toString()
                                holder.itemView.txtOpenThirdFriend.text =
                                    getAllUsersLevelResponse.guru[2].full_name.first().toString()
                                // With 7 gurus the open-side count reads +4 as well, because both
                                // counts use size - 3.
                                holder.itemView.txtUserCount.text =
                                    "+${getAllUsersLevelResponse.guru.size - 3}"
                            }
                        }
                    }
                } else {
                    // An empty guru list ends the bind with the containers and the open-side slots
                    // and count hidden.
                    holder.itemView.constAlphaOpen.visibility = View.GONE
                    holder.itemView.constAlphaClose.visibility = View.GONE
                    holder.itemView.linearOpenFirstFriend.visibility = View.GONE
                    holder.itemView.linearOpenSecondFriend.visibility = View.GONE
                    holder.itemView.linearOpenThirdFriend.visibility = View.GONE
                    holder.itemView.txtUserCount.visibility = View.GONE
                }
            }
        }
    }

    // The holder keeps no view references of its own, and onBindViewHolder reaches every child
    // view through itemView using the synthetic properties imported for row_iq_map. Because it is
    // an inner class, each holder also keeps a reference to the adapter that created it.
    inner class IqMapHolder(view: View) : RecyclerView.ViewHolder(view)
}
