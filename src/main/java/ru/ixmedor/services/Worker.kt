/*
 * A scheduled background job whose doWork only writes one debug log line under the "Worker" tag
 * and then reports success.
 */
package ru.ixmedor.services

import android.content.Context
import android.util.Log
import androidx.work.WorkerParameters

class Worker(appContext: Context, workerParams: WorkerParameters) :
    androidx.work.Worker(appContext, workerParams) {

    override fun doWork(): Result {

        Log.d(TAG, "Performing long running task in scheduled job")

        return Result.success()
    }

    companion object {
        private val TAG = "Worker"
    }

}
