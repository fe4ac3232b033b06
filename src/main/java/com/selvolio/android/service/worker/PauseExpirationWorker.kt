package com.selvolio.android.service.worker

import android.content.Context
import android.content.Intent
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
    const val PAUSE_EXPIRED = "com.gibli.proxy.PAUSE_EXPIRED"

    /**
     * This only schedules when a pause is active. The delay is the time left, for example an
     * expiration of 1000 at now 940 gives 60 seconds.
     */
    fun schedule(context: Context) {
      if (!VpnPauseExpirationCheck.isPaused(context)) return

      val secondsFromNow =
        Config.getInstance(context).pauseExpiration - TimeUtils.currentTimeInSeconds()
      val workRequest = OneTimeWorkRequestBuilder<PauseExpirationWorker>().setInitialDelay(
        secondsFromNow,
        TimeUnit.SECONDS
      ).build()

      WorkManager.getInstance().enqueue(workRequest)
    }

    fun cancel(context: Context) {
    }
  }

  /**
   * The vpn_enabled flag is written before connecting, so the watchdog and other readers see the
   * VPN as wanted.
   */
  override fun doWork(): Result {
    AnalyticsHelper.vpnPauseExpired(context)

    Config.getInstance(context).write(context, "vpn_enabled", true)

    VpnConnector.connectVpn(context)

    // The broadcast tells listeners, such as the UI, that the pause has ended.
    context.sendBroadcast(Intent(PAUSE_EXPIRED))

    return Result.success()
  }
}
