package com.selvolio.android.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationManagerCompat

/**
 * Receiver that is responsible for catching when the user taps on the notification
 * that alerts them to download the newest version of the app.
 */
class DownloadUpdateReceiver : BroadcastReceiver() {

  companion object {
    const val EXTRA_URL = "extra_url"
    const val NOTIFICATION_ID = 445
  }

  /**
   * Both parameters are nullable, so any missing piece, including the url extra, makes this a
   * no-op.
   */
  override fun onReceive(context: Context?, intent: Intent?) {
    val url = intent?.getStringExtra(EXTRA_URL)

    if (context == null || intent == null || url == null) return

    val browserIntent = Intent(Intent.ACTION_VIEW)
    browserIntent.data = Uri.parse(url)
    // NEW_TASK is required because a receiver context has no activity task to start the browser
    // in.
    browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    context.startActivity(browserIntent)

    val notificationManager = NotificationManagerCompat.from(context)
    // This must use the same id that posted the update notification, or the notification stays
    // visible after the tap.
    notificationManager.cancel(NOTIFICATION_ID)
  }
}
