/*
 * Handles the widget's broadcasts. Updates and PAUSE_EXPIRED start PauseVpnWidgetService to redraw
 * the widget. The pause action opens PauseVpnActivity, and the unpause action reconnects the VPN
 * at once. Each of the two actions also logs an analytics event.
 */
package com.selvolio.android.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Build
import com.selvolio.android.service.worker.PauseExpirationWorker
import com.selvolio.android.ui.PauseVpnActivity
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.vpn.VpnConnector

/**
 * Home-screen pause widget. PauseVpnWidgetService draws it and points its click at
 * ACTION_PAUSE_VPN or ACTION_UNPAUSE_VPN.
 */
class PauseVpnWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        refreshWidget(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // super.onReceive runs first, so the system's update broadcasts still reach onUpdate. The
        // custom actions are then matched in the when.
        super.onReceive(context, intent)
        when (intent.action) {
            ACTION_PAUSE_VPN -> {
                // The picker writes the pause; a receiver can't show a dialog itself.
                context.startActivity(Intent(context, PauseVpnActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                AnalyticsHelper.vpnPausedFromWidget(context)
            }
            ACTION_UNPAUSE_VPN -> {
                VpnConnector.connectVpn(context)
                AnalyticsHelper.vpnPauseFinishedFromWidget(context)
            }
            PauseExpirationWorker.PAUSE_EXPIRED -> refreshWidget(context)
        }
    }

    companion object {
        const val ACTION_PAUSE_VPN = "com.selvolio.android.PAUSE_VPN"
        const val ACTION_UNPAUSE_VPN = "com.selvolio.android.UNPAUSE_VPN"

        /**
         * From Android O on, a background app must start the service as a foreground service. The
         * service must then call startForeground promptly.
         */
        fun refreshWidget(context: Context) {
            val intent = Intent(context, PauseVpnWidgetService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }
    }
}
