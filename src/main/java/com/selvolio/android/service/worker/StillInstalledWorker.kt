package com.selvolio.android.service.worker

import android.content.Context
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.selvolio.android.util.logging.AnalyticsHelper
import java.util.concurrent.TimeUnit

/**
 * Worker to fire off a "still installed" event when a user interacts with one of the
 * pesky notifications.
 */
class StillInstalledWorker(private val context: Context, params: WorkerParameters) :
  Worker(context, params) {
  companion object {
    /**
     * Each call enqueues a new request with no unique name, so repeated dismissals produce
     * repeated events.
     */
    fun schedule(context: Context) {
      val workRequest =
        OneTimeWorkRequestBuilder<StillInstalledWorker>().setInitialDelay(2, TimeUnit.MINUTES)
          .build()

      WorkManager.getInstance().enqueue(workRequest)
    }
  }

  override fun doWork(): Result {
    AnalyticsHelper.peskyNotificationStillInstalled(context)

    return Result.success()
  }
}
