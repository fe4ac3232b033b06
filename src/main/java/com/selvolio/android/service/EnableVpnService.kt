/*
 * Logs the re-enable, asks VpnConnector to connect, and then stops.
 */
package com.selvolio.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.vpn.VpnConnector

/**
 * Started from the "VPN disabled" notification: turns the VPN back on.
 */
class EnableVpnService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AnalyticsHelper.vpnReenabledFromNotification(this)
        VpnConnector.connectVpn(this)
        // The service stops at once and keeps no work running after the connect request.
        stopSelf()
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
