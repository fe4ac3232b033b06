package com.selvolio.android.service.worker

import android.content.Context
import android.content.Intent
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.selvolio.android.data.Config
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.vpn.VpnConnector
import com.selvolio.android.util.vpn.VpnPauseExpirationCheck
import java.util.concurrent.TimeUnit

/**
 * Worker for scheduling a task to unpause the app if/when the pause expires
 */
class PauseExpirationWorker(
  private val context: Context, params: WorkerParameters
) : Worker(context, params) {

  companion object {
    const val PAUSE_EXPIRED = "com.selvolio.PAUSE_EXPIRED"
    private const val WORK_NAME = "pause-expiration"

    /**
     * This only schedules when a pause is active. The delay is the time left, for example an
     * expiration of 1000 at now 940 gives 60 seconds. A new pause replaces the pending one.
     */
    fun schedule(context: Context) {
      if (!VpnPauseExpirationCheck.isPaused(context)) return

      val secondsFromNow =
        (Config.getInstance(context).pauseExpiration - TimeUtils.currentTimeInSeconds()).toLong()
      val workRequest = OneTimeWorkRequestBuilder<PauseExpirationWorker>().setInitialDelay(
        secondsFromNow,
        TimeUnit.SECONDS
      ).build()

      WorkManager.getInstance().enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, workRequest)
    }

    fun cancel(context: Context) {
      WorkManager.getInstance().cancelUniqueWork(WORK_NAME)
    }
  }

  /**
   * The vpn_enabled flag is written before connecting, so the watchdog and other readers see the
   * VPN as wanted.
   */
  override fun doWork(): Result {
    // A resume or switch-off clears the pause to 0; a pause still running has its own worker.
    val pauseExpiration = Config.getInstance(context).pauseExpiration
    if (pauseExpiration == 0 || VpnPauseExpirationCheck.isPaused(context)) return Result.success()

    AnalyticsHelper.vpnPauseExpired(context)

    Config.getInstance(context).write(context, Config.KEY_VPN_ON, true)

    VpnConnector.connectVpn(context)

    // The broadcast tells listeners, such as the widget, that the pause has ended.
    context.sendBroadcast(Intent(PAUSE_EXPIRED).setPackage(context.packageName))

    return Result.success()
  }
}
