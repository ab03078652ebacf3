/*
 * Builds a start and end time for the time-stop API: start is the activity's currentDate, and end
 * is now plus the remaining run time plus 24 hours, formatted as yyyy-MM-dd HH:mm:ss.
 */
package com.galsavik.crack.main.view.QuestionAnswerActivity

import android.util.Log
import android.widget.RelativeLayout

import com.galsavik.crack.R
import com.galsavik.crack.utils.showMessageInternet

import java.text.SimpleDateFormat
import java.util.Calendar

internal suspend fun QuestionActivity.initAllTimeStop() {
    try {

        val startTime = currentDate

        val cal24h = currentRunningTime + 24 * 60 * 60 * 1000

        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val c = Calendar.getInstance()
        c.add(Calendar.MILLISECOND, cal24h.toInt())
        val endTime = df.format(c.time)


        Log.i("startTime", startTime)
        Log.i("endTime", endTime)

        useTimeStopApi(startTime, endTime)
    } catch (e: Exception) {
        // On failure, relTimeQue is enabled again and progress is hidden before the message shows.
        findViewById<RelativeLayout>(R.id.relTimeQue).isEnabled = true
        pref.hideProgress()
        showMessageInternet(this, e)
    }
}
