/*
 * Lets the user view, add and swipe away reminder times kept in shared static lists on
 * NotificationActivity. The list is chosen by alarmType 1, 2 or 3, and falls back to
 * dailyBonusTimeList only when alarmType matches none of these and dailyBonusType is 4. onCreate,
 * onSwiped, onClick and onTimeSet all repeat that same choice, so each edit and each adapter
 * notification refers to one list. Adding a time runs from onClick through setMaxMessage and the
 * time picker to onTimeSet. Done sets NotificationActivity.reminderSet and goes back.
 */
package com.galsavik.crack.main.view.notification

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.crack.R
import com.galsavik.crack.main.adapter.ReminderAdapter
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.viewUtils.RegularTextView
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.util.Calendar

class ReminderActivity : AppCompatActivity(), View.OnClickListener,
    TimePickerDialog.OnTimeSetListener {

    private lateinit var timePickerDialog: TimePickerDialog
    lateinit var pref:PrefHelper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_reminder)

        pref = PrefHelper(this)

        val now = Calendar.getInstance()

        // The picker opens at the current hour and minute, and false selects 12-hour display. This
        // activity receives the chosen time in onTimeSet.
        timePickerDialog = TimePickerDialog.newInstance(
            this,
            now.get(Calendar.HOUR_OF_DAY),
            now.get(Calendar.MINUTE),
            false
        );


        timePickerDialog.setThemeDark(false)


        timePickerDialog.setTitle("Select Reminder")

        // Minutes can only be picked in steps of 5.
        timePickerDialog.setTimeInterval(1, 5, 30)



        timePickerDialog.setAccentColor(resources.getColor(R.color.wild_strawberry, resources.newTheme()))




        timePickerDialog.setOnCancelListener { Log.d("TimePicker", "Dialog was cancelled") }


        findViewById<ImageView>(R.id.imgBackToolbaRemindr).setOnClickListener(this)

        findViewById<ImageView>(R.id.imgPlusToolbaRemindr).setOnClickListener(this)

        findViewById<RegularTextView>(R.id.tvDoneReminder).setOnClickListener(this)


        // alarmType is tested before dailyBonusType, so a type of 1 to 3 wins even when
        // dailyBonusType is also 4.
        if (NotificationActivity.alarmType == 1) {
            setReminder(NotificationActivity.timeList1)
        } else if (NotificationActivity.alarmType == 2) {
            setReminder(NotificationActivity.timeList2)
        } else if (NotificationActivity.alarmType == 3) {
            setReminder(NotificationActivity.timeList3)
        } else if (NotificationActivity.dailyBonusType == 4) {
            setReminder(NotificationActivity.dailyBonusTimeList)
        }

        // Left is passed both as the drag direction and as the swipe direction. onMove returning
        // false means a drag never reorders rows, so only left swipes change the data.
        val itemTouchHelperCallback = object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT, ItemTouchHelper.LEFT) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The position is read once, before removal, so the same index is used for the
                // notification after the item is gone.
                val swiped_position: Int = viewHolder.adapterPosition
                if (NotificationActivity.alarmType == 1) {
                    NotificationActivity.timeList1.removeAt(viewHolder.getAdapterPosition())
                }
                else if (NotificationActivity.alarmType == 2) {
                    NotificationActivity.timeList2.removeAt(viewHolder.getAdapterPosition())
                } else if (NotificationActivity.alarmType == 3) {
                    NotificationActivity.timeList3.removeAt(viewHolder.getAdapterPosition())
                }else if (NotificationActivity.dailyBonusType == 4) {
                    NotificationActivity.dailyBonusTimeList.removeAt(viewHolder.getAdapterPosition())
                }

                reminderAdapter.notifyItemRemoved(swiped_position)
                reminderAdapter.notifyDataSetChanged()
            }

        }
        val itemTouchhelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchhelper.attachToRecyclerView(findViewById<View>(R.id.rvReminders) as RecyclerView?)

    }

    private lateinit var reminderAdapter: ReminderAdapter
    private fun setReminder(timeList: ArrayList<String>) {
        reminderAdapter = ReminderAdapter(this, timeList)
        val recyclerview = findViewById<View>(R.id.rvReminders) as RecyclerView
        recyclerview.adapter = reminderAdapter
    }

    override fun onClick(v: View?) {
        if (v == findViewById<ImageView>(R.id.imgBackToolbaRemindr)) {
            super.onBackPressed()
        }
        // The plus button passes the current size of the chosen list to setMaxMessage, which
        // decides whether the picker opens.
        if (v == findViewById<ImageView>(R.id.imgPlusToolbaRemindr)) {
            if (NotificationActivity.alarmType == 1) {
                setMaxMessage( NotificationActivity.timeList1.size)
            } else if (NotificationActivity.alarmType == 2) {
                setMaxMessage( NotificationActivity.timeList2.size)
            }  else if (NotificationActivity.alarmType == 3) {
                setMaxMessage( NotificationActivity.timeList3.size)
            } else if (NotificationActivity.dailyBonusType == 4) {
                setMaxMessage( NotificationActivity.dailyBonusTimeList.size)
            }
        }

        // Done only sets the shared flag and goes back. The lists were already changed in place as
        // the user added or swiped.
        if (v == findViewById<RegularTextView>(R.id.tvDoneReminder)) {
            NotificationActivity.reminderSet = true
            super.onBackPressed()
        }
    }

    fun setMaxMessage(items: Int) {

        // With 2 items the picker still opens, and adding one gives 3. With 3 items the toast
        // shows instead, so this path adds at most three entries.
        if (items < 3) {
            timePickerDialog.show(supportFragmentManager, "Timepickerdialog")
        } else {
            showToasts(this, "You can set at max three reminders.")
        }
    }


    override fun onTimeSet(view: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int) {
        // The numbers are not zero-padded, so 9:05 is stored as "9:5" and 14:30 as "14:30".
        val time = "$hourOfDay:$minute"
        if (NotificationActivity.alarmType == 1) {
            NotificationActivity.timeList1.add(time)
            // The new time goes at the end of the list, so its lastIndex is the position reported
            // to the adapter.
            reminderAdapter.notifyItemInserted(NotificationActivity.timeList1.lastIndex)

        } else if (NotificationActivity.alarmType == 2) {
            NotificationActivity.timeList2.add(time)
            reminderAdapter.notifyItemInserted(NotificationActivity.timeList2.lastIndex)
        }  else if (NotificationActivity.alarmType == 3) {
            NotificationActivity.timeList3.add(time)
            reminderAdapter.notifyItemInserted(NotificationActivity.timeList3.lastIndex)
        }else if (NotificationActivity.dailyBonusType == 4) {
            NotificationActivity.dailyBonusTimeList.add(time)
            reminderAdapter.notifyItemInserted(NotificationActivity.dailyBonusTimeList.lastIndex)
        }
    }


}
