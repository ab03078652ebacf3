/*
 * Drives the question countdown: each tick stores the remaining milliseconds on the activity,
 * shows them as HH:MM:SS or MM:SS, and counts ticks in timer10Sec. Near the end and at finish it
 * makes the window ignore touches, and finish then asks the activity to update the question with
 * 0.
 */
package com.galsavik.crack.main.view.QuestionAnswerActivity

import android.os.CountDownTimer
import android.view.WindowManager

import com.galsavik.crack.R
import com.galsavik.crack.utils.viewUtils.HardBoldTextView

import java.util.concurrent.TimeUnit

internal class QuestionActivityCountTimer(millisInFuture: Long, private val activity: QuestionActivity, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {

        activity.currentRunningTime = millisUntilFinished

        if (activity.isRunning24Hrs) {
            // Hours come from toHours and are not capped, while minutes and seconds are
            // remainders; 3,725,000 ms gives 01:02:05.
            activity.findViewById<HardBoldTextView>(R.id.txtTimeQue).text = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished), millisUntilFinished / 1000 % 3600 / 60, millisUntilFinished / 1000 % 60)
        } else {
            // The hours are dropped here, so 3,725,000 ms shows 02:05.
            activity.findViewById<HardBoldTextView>(R.id.txtTimeQue).text = String.format("%02d:%02d", millisUntilFinished / 1000 % 3600 / 60, millisUntilFinished / 1000 % 60)
        }

        activity.timer10Sec += 1

        if (activity.timeStopTaken > 0) {
            // Resets only once timer10Sec passes 10, so while timeStopTaken is positive the
            // counter cycles every eleven ticks.
            if (activity.timer10Sec > 10) {

                activity.timer10Sec = 0

                String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(activity.currentRunningTime), TimeUnit.MILLISECONDS.toMinutes(activity.currentRunningTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(activity.currentRunningTime)), TimeUnit.MILLISECONDS.toSeconds(activity.currentRunningTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(activity.currentRunningTime)))

            }
        }

        // Block touches once the timer is about to run out
        if (millisUntilFinished <= 1500) {
            activity.window
                    .setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    )
        }


    }

    override fun onFinish() {
        activity.window
                .setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )


        // Touches are still blocked when updateQuestion(0) is called.
        activity.updateQuestion(0)

    }

}
