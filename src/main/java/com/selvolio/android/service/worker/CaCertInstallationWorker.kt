/*
 * Schedules a one-time check, run an hour later, that raises a CA certificate notification when
 * CertificateManager reports no certificate installed. schedule stops early when Config's
 * scheduledCaCertNotification is set; otherwise it stores true under
 * KEY_CA_CERT_NOTIFICATION_SHOWN before enqueueing the work.
 */
package com.selvolio.android.service.worker

import android.content.Context
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.selvolio.android.data.Config
import com.selvolio.android.util.CertificateManager
import com.selvolio.android.util.notification.CaCertNotifier
import java.util.concurrent.TimeUnit

class CaCertInstallationWorker(
  private val context: Context, params: WorkerParameters
) : Worker(context, params) {

  /**
   * A new CaCertNotifier is built on each access.
   */
  private val caCertNotifier: CaCertNotifier
    get() = CaCertNotifier(context)

  companion object {
    fun schedule(context: Context) {
      if (Config.getInstance(context).scheduledCaCertNotification) return

      Config.getInstance(context).write(context, Config.KEY_CA_CERT_NOTIFICATION_SHOWN, true)

      val workRequest =
        OneTimeWorkRequestBuilder<CaCertInstallationWorker>().setInitialDelay(1, TimeUnit.HOURS)
          .build()

      WorkManager.getInstance().enqueue(workRequest)
    }
  }

  override fun doWork(): Result {
    val certManager = CertificateManager.getInstance(context)
    if (!certManager.isCertificateInstalled) {
      caCertNotifier.notifyCert()
    }
    // Success is returned whether or not a notification was shown.
    return Result.success()
  }
}
