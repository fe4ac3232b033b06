package com.selvolio.android.service.worker

import android.content.Context
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.selvolio.android.util.logging.AnalyticsHelper
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * Runs 30 seconds after being scheduled to check if we can successfully hit Google 204 endpoint.
 */
class InternetConnectedWorker(
  private val context: Context, params: WorkerParameters
) : Worker(context, params) {

  companion object {
    private const val GOOGLE_GENERATE_204 = "http://clients3.google.com/generate_204"

    fun schedule(context: Context) {
      val workRequest =
        OneTimeWorkRequestBuilder<InternetConnectedWorker>().setInitialDelay(30, TimeUnit.SECONDS)
          .build()

      WorkManager.getInstance().enqueue(workRequest)
    }
  }

  /**
   * This only reports analytics. It always returns SUCCESS, so an offline result never triggers a
   * retry.
   */
  override fun doWork(): Result {
    if (hasInternetConnection()) {
      AnalyticsHelper.vpnConnectedToInternet(context)
    } else {
      AnalyticsHelper.vpnNotConnectedToInternet(context)
    }

    return Result.success()
  }

  private fun hasInternetConnection(): Boolean {
    try {
      val connection = URL(GOOGLE_GENERATE_204).openConnection() as HttpURLConnection
      // Without these timeouts, a stalled network or a silent server could block this worker
      // thread for a long time.
      connection.connectTimeout = 5000
      connection.readTimeout = 5000
      connection.connect()

      // A 204 with an empty body separates real internet access from captive portals, which
      // usually answer with a 200 page.
      try {
        return connection.responseCode == 204 && connection.contentLength == 0
      } finally {
        connection.disconnect()
      }
    } catch (e: Exception) {
    }

    return false
  }
}
