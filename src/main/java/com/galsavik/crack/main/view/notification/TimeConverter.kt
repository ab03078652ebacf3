/*
 * Computes how many whole seconds remain from now until the next time the given hour, minute and
 * second occur. The result is measured to a moment later today, or the same moment tomorrow when
 * the time has already passed or today's daily bonus is claimed.
 */
package com.galsavik.crack.main.view.notification

import android.content.Context
import com.galsavik.crack.utils.PrefHelper
import java.util.Calendar

class TimeConverter(var context: Context) {
    var pref: PrefHelper
    init {
        pref = PrefHelper(context)
    }
    fun toSeconds(hour:Int,minutes:Int,seconds:Int):Long {
        val currentSelectedTimeWithDate = Calendar.getInstance()

        currentSelectedTimeWithDate.set(Calendar.HOUR_OF_DAY, hour)
        currentSelectedTimeWithDate.set(Calendar.MINUTE, minutes)
        currentSelectedTimeWithDate.set(Calendar.SECOND, seconds)
        currentSelectedTimeWithDate.set(Calendar.MILLISECOND, 0)

        val currentCompleteDate = Calendar.getInstance()
        currentCompleteDate.set(Calendar.MILLISECOND, 0)
        // Move to the next day if the time has passed or today's bonus is already claimed
        if(currentSelectedTimeWithDate.before(currentCompleteDate) ||
            (pref.dailyBonusReminderType == 4 && pref.isCurrentDayBonusClaim()=="1")){
            currentSelectedTimeWithDate.add(Calendar.DATE, 1)
        }
        // Both calendars have their milliseconds zeroed, so the difference divides evenly by 1000.
        // For example, at 22:00:00 a target of 07:30:00 rolls to tomorrow, giving 34200. A target
        // equal to now gives 0.
        return (currentSelectedTimeWithDate.getTimeInMillis() - (currentCompleteDate.getTimeInMillis()))/1000
    }
}
