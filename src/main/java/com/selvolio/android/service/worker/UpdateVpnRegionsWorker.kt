/*
 * Runs FetchAndPersistRegionsTask about once a day as unique periodic work, with this worker as
 * the task's ReadyCallback; both callback handlers ignore what they receive.
 */
package com.selvolio.android.service.worker

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.selvolio.android.data.db.Region
import com.selvolio.android.task.FetchAndPersistRegionsTask
import com.selvolio.android.util.RegionProvider
import java.util.concurrent.TimeUnit

/**
 * Worker that is responsible for fetching VPN regions from the API and persisting them.
 */
class UpdateVpnRegionsWorker(
  private val context: Context,
  params: WorkerParameters
) : Worker(context, params), RegionProvider.ReadyCallback {

  companion object {
    fun schedule(context: Context) {
      // A one-day period with a one-hour flex means each run falls in the last hour of its
      // day-long window.
      val workRequest =
        PeriodicWorkRequestBuilder<UpdateVpnRegionsWorker>(1, TimeUnit.DAYS, 1, TimeUnit.HOURS)
          .build()

      // KEEP leaves an already enqueued "update-vpn-regions" request in place, so repeated calls
      // do not restart the schedule.
      WorkManager.getInstance().enqueueUniquePeriodicWork(
        "update-vpn-regions",
        ExistingPeriodicWorkPolicy.KEEP,
        workRequest
      )
    }
  }

  @SuppressLint("WrongThread")
  override fun doWork(): Result {
    FetchAndPersistRegionsTask.create(context, this).execute()

    // Success is returned right after execute(), whatever the task later reports through the
    // callbacks.
    return Result.success()
  }

  override fun onReady(regions: List<Region>) = Unit

  override fun onError(e: java.lang.Exception) = Unit
}
