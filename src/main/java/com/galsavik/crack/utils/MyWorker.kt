/*
 * Defines a WorkManager worker whose doWork only writes a debug log line and reports success, so
 * every scheduled run ends at once and is not retried.
 */
package com.galsavik.crack.utils

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters

class MyWorker(appContext: Context, workerParams: WorkerParameters):

    Worker(appContext, workerParams) {


    companion object {
        private const val TAG = "MyWorker"
    }

    override fun doWork(): Result {
        Log.d(TAG, "Performing long running task in scheduled job")
        return Result.success()
    }

}
