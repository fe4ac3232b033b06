/*
 * Hourly unique periodic work that checks whether any system network carries a VPN transport, but
 * only while Config says the VPN should be on and no pause is active. If none does, it logs a
 * restart and then either opens the app's launch activity or calls VpnConnector.connectVpn,
 * depending on ManufacturerUtils. Otherwise it logs that the watchdog found the VPN up.
 */
package com.selvolio.android.service.worker

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.selvolio.android.data.Config
import com.selvolio.android.util.ManufacturerUtils
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.vpn.VpnConnector
import com.selvolio.android.util.vpn.VpnPauseExpirationCheck
import java.util.concurrent.TimeUnit

/**
 * Worker responsible for watching over the app. It primarily checks if the VPN connection is active
 * on hourly intervals and reconnects the VPN if this is not the case.
 */
class VpnWatchdogWorker(
  private val context: Context,
  params: WorkerParameters
) : Worker(context, params) {

  companion object {
    fun schedule(context: Context) {
      // A one-hour period with a 20-minute flex means each run lands in the last 20 minutes of its
      // hour.
      val workRequest =
        PeriodicWorkRequestBuilder<VpnWatchdogWorker>(1, TimeUnit.HOURS, 20, TimeUnit.MINUTES)
          .build()

      WorkManager.getInstance().enqueueUniquePeriodicWork(
        "vpn-watchdog",
        ExistingPeriodicWorkPolicy.KEEP,
        workRequest
      )
    }
  }

  override fun doWork(): Result {
    // If the user turned the VPN off or paused it on purpose, nothing is checked or restarted.
    if (!Config.getInstance(context).isVpnOn || VpnPauseExpirationCheck.isPaused(context)) return Result.success()

    if (!isVpnOn()) {
      AnalyticsHelper.vpnWatchdogRestart(context)

      // On these devices the app's own launch activity is started as a new task instead of
      // connecting from here; if there is no launch intent, nothing starts.
      if (ManufacturerUtils.isChineseManufacturer()) {
        context.packageManager.getLaunchIntentForPackage(context.packageName)
          ?.let { context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
      } else {
        VpnConnector.connectVpn(context)
      }
    } else {
      AnalyticsHelper.vpnWatchdogOk(context)
    }

    return Result.success()
  }

  /**
   * Returns true at the first network whose capabilities report TRANSPORT_VPN. Null capabilities
   * never count, and an empty network list gives false.
   */
  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  private fun isVpnOn(): Boolean {
    val connectivityManager =
      context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val allNetworks = connectivityManager.allNetworks
    for (network in allNetworks) {
      val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
      if (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true) return true
    }

    return false
  }
}
