/*
 * Loads the user's reminder settings from the server, shows them as checkboxes and lets the user
 * choose one repeating schedule (daily, weekdays or weekend) plus an optional daily bonus
 * reminder. The choice is sent back to the server and the local alarms are registered again.
 * onCreate wires every view to onClick and to the checkbox listeners, then GetNotificationSettings
 * waits for a connected network and runs getUserSettingsApi once, which fills the companion time
 * lists and ticks the matching boxes. Row and checkbox clicks store the chosen type in the
 * companion fields before opening ReminderActivity, and onResume syncs the boxes from the lists
 * again when the screen returns. Saving cancels the old alarms and picks a save routine by the
 * ticked boxes, setting alarms only while switchSetting is on; every path ends in
 * updateUserSettingApi, which closes the screen on success.
 */
package com.galsavik.crack.main.view.notification

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener
import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.InAppMessage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galsavik.crack.R
import com.galsavik.crack.data.model.notification.GetUserSettings
import com.galsavik.crack.data.model.notification.ReminderTime
import com.galsavik.crack.data.model.notification.UpdateUserSetting
import com.galsavik.crack.main.listener.BuyClick
import com.galsavik.crack.main.view.fragment.BuyProVersionFragment
import com.galsavik.crack.utils.NetworkConnectivity
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showDialogBlock
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showToast
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.trackEvent
import com.galsavik.crack.utils.viewUtils.HardBoldTextView
import com.galsavik.crack.utils.viewUtils.RegularTextView
import kotlinx.android.synthetic.main.activity_notification.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.lang.reflect.Type

/**
 * Serves as the click listener for all tappable views, as the BuyClick callback passed to
 * BuyProVersionFragment.newInstance, and as the in-app messaging click listener added in onCreate
 * and removed in onDestroy.
 */
class NotificationActivity : AppCompatActivity(), View.OnClickListener, BuyClick,
    FirebaseInAppMessagingClickListener {
    /**
     * Created in GetNotificationSettings from the application context; reading it before that
     * throws, because it is lateinit.
     */
    lateinit var networkConnectivity: NetworkConnectivity
    /**
     * Assigned in onCreate before GetNotificationSettings runs; every coroutine launched in this
     * class passes it, and reading a lateinit before assignment throws.
     */
    lateinit var myHandler: CoroutineExceptionHandler
    lateinit var pref: PrefHelper
    /**
     * A single request object reused across saves; updateUserSettingApi sets is_notification,
     * is_notification_for_friend, both type strings and both time lists on every call.
     */
    private var updateUserSetting: UpdateUserSetting = UpdateUserSetting()
    private var getUserSettings: GetUserSettings = GetUserSettings()
    /**
     * Once cleared, later connected signals do nothing, so the settings fetch runs at most once
     * per activity instance and a failed fetch is not retried on reconnect.
     */
    var getSettingsCall: Boolean = true

    /**
     * These live in the companion object, so they belong to the process rather than to one
     * activity instance and can be reached from other classes; their values persist across
     * reopening this screen until getUserSettingsApi clears them.
     */
    companion object {
        /**
         * Selected schedule: 1 daily, 2 weekdays, 3 weekend, 0 none, as the row clicks in onClick
         * assign it; it is also the first digit of that schedule's alarm ids.
         */
        var alarmType = 0
        /**
         * 4 when the daily bonus reminder is selected, otherwise 0; as an alarm id prefix it gives
         * ids such as 40 and 41.
         */
        var dailyBonusType = 0
        /**
         * This class only ever sets it to false; onResume reads it to choose between the one-time
         * sync after a reminder was set and the plain sync.
         */
        var reminderSet = false
        /**
         * Reminder times as "hours:minutes" strings, one list per reminder kind; timeList1,
         * timeList2 and timeList3 belong to types 1, 2 and 3.
         */
        var dailyBonusTimeList = ArrayList<String>()
        var timeList1 = ArrayList<String>()
        var timeList2 = ArrayList<String>()
        var timeList3 = ArrayList<String>()
        var selectType: String = ""
    }

    /**
     * setContentView must come before any synthetic view access, and checkBoxClick runs before
     * GetNotificationSettings so that the fetched values trigger the exclusive checkbox listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this@NotificationActivity)
        setContentView(R.layout.activity_notification)
        pref = PrefHelper(this)
        imgBackToolbar.setOnClickListener(this@NotificationActivity)
        linearDaily.setOnClickListener(this@NotificationActivity)
        linearWeekDays.setOnClickListener(this@NotificationActivity)
        linearWeekend.setOnClickListener(this@NotificationActivity)
        linearDailyBonus.setOnClickListener(this@NotificationActivity)
        ivFabNoti.setOnClickListener(this@NotificationActivity)
        txtSkipNotif.setOnClickListener(this@NotificationActivity)
        txtSaveNotif.setOnClickListener(this@NotificationActivity)
        cb1.setOnClickListener(this@NotificationActivity)
        cb2.setOnClickListener(this@NotificationActivity)
        cb3.setOnClickListener(this@NotificationActivity)
        cb5.setOnClickListener(this@NotificationActivity)
        txtToolbar.text = "Notification"

        // adding track event
        trackEvent("notification_event")
        // The same event name is logged and sent as an in-app messaging trigger, so a campaign
        // tied to that event can be shown on this screen.
        FirebaseInAppMessaging.getInstance().triggerEvent("notification_event")
        FirebaseInAppMessaging.getInstance().addClickListener(this)
        // Handles exceptions that escape coroutines launched with it: it hides the progress
        // indicator the caller showed and logs the message instead of letting the app crash.
        myHandler = CoroutineExceptionHandler { _, exception ->
            pref.hideProgress()
            Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
        }
        imgBackToolbar.visibility = View.GONE
        checkBoxClick()
        GetNotificationSettings()
    }

    /**
     * The progress indicator shown here is hidden by getUserSettingsApi on success or error, by
     * the catch below, or by myHandler.
     */
    private fun GetNotificationSettings() {
        pref.showProgress(this@NotificationActivity)
        networkConnectivity = NetworkConnectivity(application)
        // The activity is the lifecycle owner, so updates stop once it is destroyed; the explicit
        // true and false checks mean a null value does nothing.
        networkConnectivity.observe(this@NotificationActivity) { isConnected ->
            if (isConnected == true) {
                if (getSettingsCall) {
                    // API call
                    lifecycleScope.launch(myHandler) {
                        try {
                            // The flag is cleared before the request rather than after it, so a
                            // repeated connected signal during the call cannot start a second
                            // fetch.
                            getSettingsCall = false
                            getUserSettingsApi()
                        } catch (e: Exception) {
                            pref.hideProgress()
                            showMessageInternet(this@NotificationActivity, e)
                        }
                    }
                }
            } else if (isConnected == false) {
                // Error
                showToast(this@NotificationActivity, "Please check your internet connection and try again.")
            }
        }
    }

    /**
     * Rebuilds local state from the server by clearing the four lists and both types, then walking
     * the data entries. Entries with notification_type "4" fill dailyBonusTimeList, and any other
     * entry sets alarmType and fills the list for 1, 2 or 3. Alarms are re-created only when
     * is_notification_for_friend is 1. A non-numeric notification_type makes toInt throw, which
     * reaches the caller's catch.
     */
    suspend fun getUserSettingsApi() {
        val response = RetrofitFactory.api.getUserSettings("Bearer " + pref.getAuthToken())
        if (response.isSuccessful) {
            response.body()?.let {
                dailyBonusTimeList.clear()
                timeList1.clear()
                timeList2.clear()
                timeList3.clear()
                dailyBonusType = 0
                alarmType = 0
                // Only the master switch and cb4 come straight from the response fields; cb4 is
                // only ever set to true here, so a box that is already ticked stays ticked when
                // the server sends 0.
                switchSetting.isChecked = it.is_notification == 1
                if (it.is_notification_for_friend == 1) cb4.isChecked = true
                var daily = ArrayList<String>()
                var num = ArrayList<String>()
                if (it.data.size > 0) {
                    for (i in it.data.indices) {
                        val gson = Gson()
                        val dailyDataJson: String = it.data[i].daily_data
                        // The TypeToken keeps the generic element type so that Gson builds
                        // ReminderTime objects; the elvis fallback below covers fromJson returning
                        // null for empty JSON text.
                        val listType: Type = object : TypeToken<ArrayList<ReminderTime>>() {}.type
                        if (it.data[i].notification_type == "4") {
                            dailyBonusTimeList.clear()
                            val list = gson.fromJson<ArrayList<ReminderTime>>(
                                dailyDataJson,
                                listType
                            ) ?: ArrayList()
                            for (j in list.indices) {
                                dailyBonusTimeList.add(list[j].time)
                            }
                            if (dailyBonusTimeList.size > 0) {
                                if (it.is_notification_for_friend == 1) {
                                    // Daily bonus
                                    createReminders(it.data[i].notification_type.toInt(), dailyBonusTimeList)
                                }
                            }
                            // Written both to the companion field and to PrefHelper, so the stored
                            // bonus type follows the server.
                            dailyBonusType = it.data[i].notification_type.toInt()
                            pref.setDailyBonusReminderType(it.data[i].notification_type.toInt())
                        } else {
                            alarmType = it.data[i].notification_type.toInt()
                            pref.setDailyReminderType(it.data[i].notification_type.toInt())
                            // Every schedule entry clears all three lists first, so if several
                            // schedule entries arrive only the last one's times remain. Example:
                            // entries of type 1 then type 3 leave timeList1 empty and timeList3
                            // filled, and ticking cb3 unticks cb1.
                            timeList1.clear()
                            timeList2.clear()
                            timeList3.clear()
                            val list = gson.fromJson<ArrayList<ReminderTime>>(
                                dailyDataJson,
                                listType
                            ) ?: ArrayList()
                            // A type other than 1, 2 or 3 still sets alarmType and the stored
                            // type, but fills no list and ticks no box.
                            when (alarmType) {
                                1 -> {
                                    for (j in list.indices) {
                                        timeList1.add(list[j].time)
                                    }
                                    cb1.isChecked = true
                                    if (timeList1.size > 0) {
                                        if (it.is_notification_for_friend == 1) {
                                            // Daily
                                            createReminders(alarmType, timeList1)
                                        }
                                    }
                                }
                                2 -> {
                                    for (j in list.indices) {
                                        timeList2.add(list[j].time)
                                    }
                                    cb2.isChecked = true
                                    if (timeList2.size > 0) {
                                        if (it.is_notification_for_friend == 1) {
                                            // Weekdays
                                            createReminders(alarmType, timeList2)
                                        }
                                    }
                                }
                                3 -> {
                                    for (j in list.indices) {
                                        timeList3.add(list[j].time)
                                    }
                                    cb3.isChecked = true
                                    if (timeList3.size > 0) {
                                        if (it.is_notification_for_friend == 1) {
                                            // Weekend
                                            createReminders(alarmType, timeList3)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Checked after the loop, so cb5 is ticked once even if several bonus entries
                // arrived; dailyBonusType is 4 here only when some entry had type "4".
                if (dailyBonusType == 4) {
                    cb5.isChecked = true
                }
                pref.hideProgress()
            }
        } else {
            pref.hideProgress()
            // Error bodies are read as JSON with a "message" key; 401 and 403 show it in a
            // blocking dialog, and any other failure shows it as a toast.
            val jObjError = JSONObject(response.errorBody()?.string())
            if (response.code() == 401 || response.code() == 403) {
                showDialogBlock(this@NotificationActivity, jObjError.getString("message"))
            } else {
                showToasts(this@NotificationActivity, jObjError.getString("message"))
            }
        }
    }

    /**
     * Keeps cb1, cb2 and cb3 mutually exclusive: ticking one sets alarmType and unticks the other
     * two, whose listeners then get false and change nothing. Unticking never resets alarmType,
     * because updateUserSettingApi derives it again from the boxes before sending. cb5 alone moves
     * dailyBonusType between 4 and 0.
     */
    private fun checkBoxClick() {
        cb1.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                alarmType = 1
                cb2.isChecked = false
                cb3.isChecked = false
            }
        }
        cb2.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                alarmType = 2
                cb1.isChecked = false
                cb3.isChecked = false
            }
        }
        cb3.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                alarmType = 3
                cb1.isChecked = false
                cb2.isChecked = false
            }
        }

        cb4.setOnCheckedChangeListener { _, _ ->
        }
        cb5.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                dailyBonusType = 4
            } else {
                dailyBonusType = 0
            }
        }
    }

    /**
     * Every row sets the companion types before opening ReminderActivity: a schedule row sets
     * alarmType to 1, 2 or 3 and clears dailyBonusType, and the bonus row does the reverse.
     */
    override fun onClick(v: View) {
        if (v == imgBackToolbar) {
            super.onBackPressed()
        } else if (v == linearDaily) {
            alarmType = 1
            dailyBonusType = 0
            startActivity(Intent(this@NotificationActivity, ReminderActivity::class.java))
        } else if (v == linearWeekDays) {
            alarmType = 2
            dailyBonusType = 0
            startActivity(Intent(this@NotificationActivity, ReminderActivity::class.java))
        } else if (v == linearWeekend) {
            alarmType = 3
            dailyBonusType = 0
            startActivity(Intent(this@NotificationActivity, ReminderActivity::class.java))
        } else if (v == linearDailyBonus) {
            dailyBonusType = 4
            alarmType = 0
            startActivity(Intent(this@NotificationActivity, ReminderActivity::class.java))
        } else if (v == cb1) {
            // A checkbox has already toggled when onClick runs, so isChecked is the new state.
            // Ticking a box whose list is empty undoes the tick, asks for a reminder and opens the
            // editor for that type. Unticking, or ticking with times present, is left to the
            // listener from checkBoxClick.
            if (cb1.isChecked && timeList1.size < 1) {
                cb1.isChecked = false
                showToasts(this@NotificationActivity, "Please add reminder.")
                alarmType = 1
                dailyBonusType = 0
                startActivity(Intent(this@NotificationActivity, ReminderActivity::class.java))
            }
        } else if (v == cb2) {
            if (cb2.isChecked && timeList2.size < 1) {
                cb2.isChecked = false
                showToasts(this@NotificationActivity, "Please add reminder.")
                alarmType = 2
                dailyBonusType = 0
                startActivity(Intent(this@NotificationActivity, ReminderActivity::class.java))
            }
        } else if (v == cb3) {
            if (cb3.isChecked && timeList3.size < 1) {
                cb3.isChecked = false
                showToasts(this@NotificationActivity, "Please add reminder.")
                alarmType = 3
                dailyBonusType = 0
                startActivity(Intent(this@NotificationActivity, ReminderActivity::class.java))
            }
        } else if (v == cb5) {
            if (cb5.isChecked && dailyBonusTimeList.size < 1) {
                cb5.isChecked = false
                showToasts(this@NotificationActivity, "Please add reminder.")
                dailyBonusType = 4
                alarmType = 0
                startActivity(Intent(this@NotificationActivity, ReminderActivity::class.java))
            }
        } else if (v == ivFabNoti) {
            // Show upgrade version popUp
            val fragment = BuyProVersionFragment.newInstance(this@NotificationActivity)
            fragment.show(supportFragmentManager, fragment.tag)
        } else if (v == txtSkipNotif) {
            // Goes straight to the default back behaviour, because this class overrides
            // onBackPressed with an empty body.
            super.onBackPressed()
        } else if (v == txtSaveNotif) {
            // Every reminder alarm (ids "type"+"index") is cancelled; the saved ones are set again below.
            for (t in 0..4) for (i in 0..2) AlarmHelper("$t$i".toInt()).stopAlarmManager(this)
            // Kotlin's infix or binds tighter than &&, so this reads (cb1 or cb2 or cb3) and cb5,
            // meaning a schedule plus the bonus. The cancel loop above covers ids 0–2, 10–12,
            // 20–22, 30–32 and 40–42; for example t = 3 and i = 1 give "31", which becomes 31.
            if ((cb1.isChecked) or (cb2.isChecked) or (cb3.isChecked) && (cb5.isChecked)) {
                try {
                    lifecycleScope.launch(myHandler) {
                        // The first ticked box wins; checkBoxClick normally leaves at most one of
                        // cb1..cb3 ticked.
                        when {
                            cb1.isChecked -> {
                                saveScheduleAndDailyBonus(timeList1)
                            }
                            cb2.isChecked -> {
                                saveScheduleAndDailyBonus(timeList2)
                            }
                            cb3.isChecked -> {
                                saveScheduleAndDailyBonus(timeList3)
                            }
                        }
                    }
                } catch (e: Exception) {
                    pref.showProgress(this@NotificationActivity)
                    showMessageInternet(this@NotificationActivity, e)
                }
            } else if ((cb1.isChecked) or (cb2.isChecked) or (cb3.isChecked)) {
                try {
                    lifecycleScope.launch(myHandler) {
                        when {
                            cb1.isChecked -> {
                                saveSchedule(timeList1)
                            }
                            cb2.isChecked -> {
                                saveSchedule(timeList2)
                            }
                            cb3.isChecked -> {
                                saveSchedule(timeList3)
                            }
                        }
                    }
                } catch (e: Exception) {
                    pref.showProgress(this@NotificationActivity)
                    showMessageInternet(this@NotificationActivity, e)
                }
            } else if ((cb5.isChecked)) {
                try {
                    lifecycleScope.launch(myHandler) {
                        saveDailyBonus()
                    }
                } catch (e: Exception) {
                    pref.showProgress(this@NotificationActivity)
                    showMessageInternet(this@NotificationActivity, e)
                }
            } else {
                // Nothing is ticked, so the update goes out with both time lists empty and with
                // both type strings derived as "0".
                try {
                    lifecycleScope.launch(myHandler) {
                        pref.showProgress(this@NotificationActivity)
                        val list = ArrayList<String>()
                        updateUserSettingApi(list, list)
                    }
                } catch (e: Exception) {
                    pref.showProgress(this@NotificationActivity)
                    showMessageInternet(this@NotificationActivity, e)
                }
            }
        }
    }

    /**
     * Bonus-only save: alarms for dailyBonusTimeList are set in a separate coroutine that is
     * joined, so they are registered before the request goes out. Progress is hidden by
     * updateUserSettingApi, by the catch or by myHandler.
     */
    private suspend fun saveDailyBonus() {
        try {
            val scheduling = lifecycleScope.launch(myHandler) {
                pref.showProgress(this@NotificationActivity)
                if (switchSetting.isChecked) {
                    createReminders(dailyBonusType, dailyBonusTimeList)
                }
            }
            scheduling.join()
            updateUserSettingApi(ArrayList(), dailyBonusTimeList)
        } catch (e: Exception) {
            pref.hideProgress()
            showMessageInternet(this@NotificationActivity, e)
        }
    }

    /**
     * Sets the alarms for the chosen schedule only while switchSetting is on and waits for that
     * through join. It then sends the same times with an empty bonus list.
     */
    private suspend fun saveSchedule(timeList: ArrayList<String>) {
        try {
            val scheduling = lifecycleScope.launch(myHandler) {
                pref.showProgress(this@NotificationActivity)
                if (switchSetting.isChecked) {
                    createReminders(alarmType, timeList)
                }
            }
            scheduling.join()
            updateUserSettingApi(timeList, ArrayList())
        } catch (e: Exception) {
            pref.hideProgress()
            showMessageInternet(this@NotificationActivity, e)
        }
    }

    /**
     * Sets both groups of alarms; their ids do not collide because the prefixes differ, e.g. index
     * 0 of schedule 1 gives id 10 and index 0 of the bonus gives id 40.
     */
    private suspend fun saveScheduleAndDailyBonus(timeList: ArrayList<String>) {
        try {
            val scheduling = lifecycleScope.launch(myHandler) {
                pref.showProgress(this@NotificationActivity)
                if (switchSetting.isChecked) {
                    createReminders(alarmType, timeList)
                    createReminders(dailyBonusType, dailyBonusTimeList)
                }
            }
            scheduling.join()
            updateUserSettingApi(timeList, dailyBonusTimeList)
        } catch (e: Exception) {
            pref.hideProgress()
            showMessageInternet(this@NotificationActivity, e)
        }
    }

    /**
     * Builds the request from the current widgets rather than from the caller's state. The types
     * are derived again from the boxes, cb1 before cb2 before cb3, and only the two lists come
     * from the caller. Example: cb2 and cb5 ticked with the times ["08:00"] send notification_type
     * "2", daily_bonus_notification_type "4" and daily_data holding one ReminderTime.
     */
    private suspend fun updateUserSettingApi(
        timeList: ArrayList<String>,
        dailyBonusTimeList: ArrayList<String>
    ) {
        if (switchSetting.isChecked) {
            updateUserSetting.is_notification = 1
        } else {
            updateUserSetting.is_notification = 0
        }
        if (cb4.isChecked) {
            updateUserSetting.is_notification_for_friend = 1
        } else {
            updateUserSetting.is_notification_for_friend = 0
        }
        if (cb1.isChecked) {
            alarmType = 1
        } else if (cb2.isChecked) {
            alarmType = 2
        } else if (cb3.isChecked) {
            alarmType = 3
        } else {
            alarmType = 0
        }
        if (cb5.isChecked) {
            dailyBonusType = 4
        } else {
            dailyBonusType = 0
        }
        updateUserSetting.notification_type = alarmType.toString()
        updateUserSetting.daily_bonus_notification_type = dailyBonusType.toString()
        val arrayList = ArrayList<ReminderTime>()
        if (timeList.size > 0) {
            for (i in timeList.indices) {
                arrayList.add(ReminderTime(timeList[i]))
            }
        }
        updateUserSetting.daily_data = arrayList
        val arrayBonus = ArrayList<ReminderTime>()
        if (dailyBonusTimeList.size > 0) {
            for (i in dailyBonusTimeList.indices) {
                arrayBonus.add(ReminderTime(dailyBonusTimeList[i]))
            }
        }
        updateUserSetting.daily_bonus = arrayBonus
        val response = RetrofitFactory.api.updateUserSetting(
            "Bearer " + pref.getAuthToken(),
            updateUserSetting
        )
        // On success the derived types are stored in PrefHelper and the screen closes; on an error
        // response the screen stays open with the progress indicator hidden.
        if (response.isSuccessful) {
            response.body()?.let {
                showToasts(this@NotificationActivity, it.message.toString())
                pref.setDailyBonusReminderType(dailyBonusType)
                pref.setDailyReminderType(alarmType)
                pref.hideProgress()
                finish()
            }
        } else {
            pref.hideProgress()
            val jObjError = JSONObject(response.errorBody()?.string())
            if (response.code() == 401 || response.code() == 403) {
                showDialogBlock(this@NotificationActivity, jObjError.getString("message"))
            } else {
                showToasts(this@NotificationActivity, jObjError.getString("message"))
            }
        }
    }

    /**
     * Registers one alarm per time string. Each string is split on ':' into hours and minutes, so
     * "07:30" becomes toSeconds(7, 30, 0). Type 2 at index 1 gives the text "21" and the id 21,
     * the same scheme the save loop cancels. An empty list does nothing, and a string without ':'
     * makes parts[1] throw.
     */
    fun createReminders(alarmType: Int, list: ArrayList<String>) {
        if (list.size > 0) {
            for (i in list.indices) {
                val parts = list[i].split(":")
                val hours = parts[0]
                val minute = parts[1]
                if (hours.isNotEmpty() || minute.isNotEmpty()) {
                    // alarm id is the reminder type followed by the position in the list
                    val alarmHelper = AlarmHelper((alarmType.toString() + "" + i).toInt())
                    alarmHelper.StartAlarmManager(
                        this,
                        TimeConverter(this).toSeconds(
                            hours.toInt(),
                            minute.toInt(),
                            0
                        )
                    )
                }
            }
        }
    }

    /**
     * Called back through BuyClick; shows the upgrade button only while isSubscribed() returns 0,
     * the same check onResume makes.
     */
    override fun onBuyClick() {
        if (pref.isSubscribed() == 0) {
            ivFabNoti.visibility = View.VISIBLE
        } else {
            ivFabNoti.visibility = View.GONE
        }
    }

    /**
     * Syncs the boxes again whenever the screen becomes visible, for instance when it returns from
     * ReminderActivity.
     */
    override fun onResume() {
        super.onResume()
        if (reminderSet) {
            reminderSet = false
            // This branch runs once after a reminder was set, and checks only the box matching the
            // current alarmType (after the bonus times, alarmType 0, the boxes stay as they were).
            // Each assignment fires the listeners from checkBoxClick, so cb1..cb3 stay mutually exclusive.
            if (alarmType != 0) {
                cb1.isChecked = timeList1.isNotEmpty() and (alarmType == 1)
                cb2.isChecked = timeList2.isNotEmpty() and (alarmType == 2)
                cb3.isChecked = timeList3.isNotEmpty() and (alarmType == 3)
            }
            cb5.isChecked = dailyBonusTimeList.isNotEmpty()
        } else {
            // In the plain sync each box follows whether its list has times. Because ticking one
            // of cb1..cb3 unticks the others, the last non-empty list wins: with timeList1 and
            // timeList3 both filled, ticking cb3 clears cb1.
            cb1.isChecked = timeList1.isNotEmpty()
            cb2.isChecked = timeList2.isNotEmpty()
            cb3.isChecked = timeList3.isNotEmpty()
            cb5.isChecked = dailyBonusTimeList.isNotEmpty()
        }
        if (pref.isSubscribed() == 0) {
            ivFabNoti.visibility = View.VISIBLE
        } else {
            ivFabNoti.visibility = View.GONE
        }
    }

    /**
     * Removes the listener added in onCreate so that the messaging singleton stops holding this
     * activity.
     */
    override fun onDestroy() {
        FirebaseInAppMessaging.getInstance().removeClickListener(this)
        super.onDestroy()
    }

    override fun messageClicked(inAppMessage: InAppMessage, action: Action) {
        // Determine which URL the user clicked.
        action.actionUrl.toString()
        inAppMessage.campaignMetadata
    }

    /**
     * The empty body makes the system back action do nothing; the skip button and the back icon
     * reach the default behaviour through super.onBackPressed().
     */
    override fun onBackPressed() {}
}
