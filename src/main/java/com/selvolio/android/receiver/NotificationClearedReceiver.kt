/*
 * Handles a broadcast by logging that the pesky notification was cleared and scheduling
 * StillInstalledWorker, which logs a later event.
 */
package com.selvolio.android.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.selvolio.android.service.worker.StillInstalledWorker
import com.selvolio.android.util.logging.AnalyticsHelper

class NotificationClearedReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context?, intent: Intent?) {
    // A null context skips both steps, and the intent is never read.
    context?.let {
      AnalyticsHelper.peskyNotificationCleared(it)
      StillInstalledWorker.schedule(it)
    }
  }
}
