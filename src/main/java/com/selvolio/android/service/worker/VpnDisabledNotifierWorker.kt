/*
 * Every two days, as unique periodic work, checks Config's isVpnOn flag and has
 * VpnDisabledNotifier post a notice when the flag is off.
 */
package com.selvolio.android.service.worker

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.selvolio.android.data.Config
import com.selvolio.android.util.notification.VpnDisabledNotifier
import java.util.concurrent.TimeUnit

class VpnDisabledNotifierWorker(
  private val context: Context, params: WorkerParameters
) : Worker(context, params) {
  companion object {
    fun schedule(context: Context) {
      // A two-day period with a one-hour flex puts each run in the last hour of its period.
      val workRequest =
        PeriodicWorkRequestBuilder<VpnDisabledNotifierWorker>(2, TimeUnit.DAYS, 1, TimeUnit.HOURS)
          .build()

      // KEEP keeps an existing "vpn-disabled" schedule, so calling schedule again changes nothing.
      WorkManager.getInstance().enqueueUniquePeriodicWork(
        "vpn-disabled",
        ExistingPeriodicWorkPolicy.KEEP,
        workRequest
      )
    }
  }

  /**
   * Both getters build a fresh lookup on each access and are exposed for tests.
   */
  @VisibleForTesting
  val config: Config
    get() = Config.getInstance(context)

  @VisibleForTesting
  val notifier: VpnDisabledNotifier
    get() = VpnDisabledNotifier(context)

  override fun doWork(): Result {
    if (!config.isVpnOn) {
      notifier.notifyDisabled()
    }

    return Result.success()
  }
}
