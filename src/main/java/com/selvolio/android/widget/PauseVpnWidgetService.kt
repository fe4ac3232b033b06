/*
 * Refreshes every placed pause-VPN widget so its tap action and label match the current pause
 * state. On Android O and later it first runs in the foreground with a minimal, local-only
 * notification. It then reads the pause state once and gives each widget id a new view whose click
 * broadcasts either the pause or the unpause action to PauseVpnWidgetProvider. Finally it leaves
 * the foreground state.
 */
package com.selvolio.android.widget

import android.app.IntentService
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.util.notification.NotificationChannelCreator
import com.selvolio.android.util.vpn.VpnPauseExpirationCheck

class PauseVpnWidgetService : IntentService("PauseVpnWidgetService") {
    override fun onHandleIntent(intent: Intent?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notification = NotificationCompat.Builder(this, NotificationChannelCreator.WIDGET_CHANNEL_ID)
                    .setContentTitle(getString(R.string.core_refreshing_widget))
                    .setSmallIcon(R.drawable.core_stat_fire)
                    .setLocalOnly(true)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .build()
            // The notification built above is posted under FOREGROUND_NOTIFICATION_ID and is
            // removed again by stopForeground at the end of this method.
            startForeground(FOREGROUND_NOTIFICATION_ID, notification)
        }

        val manager = widgetManager
        val ids = manager
                .getAppWidgetIds(ComponentName(packageName, PauseVpnWidgetProvider::class.java.name))
        // The state is read once before the loop, so all widgets get the same action and label
        // even if the state changes during the update.
        val isPaused = VpnPauseExpirationCheck.isPaused(this)

        for (appWidgetId in ids) {
            val intent = Intent(this, PauseVpnWidgetProvider::class.java)
            intent.action = if (isPaused) PauseVpnWidgetProvider.ACTION_UNPAUSE_VPN else PauseVpnWidgetProvider.ACTION_PAUSE_VPN
            // Every widget gets the same broadcast with request code 0. The pause and unpause
            // intents differ only by action, which is enough for the system to keep them as
            // separate PendingIntents.
            val pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            val pauseText = getString(if (isPaused) R.string.core_unpause_vpn else R.string.core_pause_vpn,
                    VpnApplication.getResourceProvider(this).appName)
            // A new RemoteViews is built for each widget, so no widget shares view state with
            // another.
            val remoteView = createView()
            remoteView.setOnClickPendingIntent(R.id.widget, pendingIntent)
            remoteView.setTextViewText(R.id.pause_text, pauseText)

            manager.updateAppWidget(appWidgetId, remoteView)
        }

        // Passing true also removes the refreshing notification.
        stopForeground(true)
    }

    internal fun createView(): RemoteViews {
        return RemoteViews(packageName, R.layout.core_widget_pause)
    }

    internal val widgetManager: AppWidgetManager
        get() = AppWidgetManager.getInstance(this)

    companion object {

        // The id under which the refresh notification is posted and then removed.
        val FOREGROUND_NOTIFICATION_ID = 13334
    }
}
