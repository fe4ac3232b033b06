package com.selvolio.android.ui

import android.app.Activity
import android.os.Bundle
import com.selvolio.android.data.Config
import com.selvolio.android.util.PauseVpnDialog
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.vpn.VpnConnector

/**
 * Translucent screen that only shows the pause picker; started from the main screen, the launcher
 * shortcut and the widget. PauseVpnDialog schedules the expiration worker after a pick.
 */
class PauseVpnActivity : Activity(), PauseVpnDialog.PauseSelectedListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PauseVpnDialog(this, this).show()
    }

    override fun onTimeoutSelected(pauseSeconds: Long) {
        // pause_expiration holds an absolute time in seconds: a 900-second pick at 1000 stores
        // 1900.
        Config.getInstance(this).write(
            this, "pause_expiration",
            TimeUtils.currentTimeInSeconds() + pauseSeconds.toInt()
        )
        VpnConnector.disconnectVpn(this)
        // Starts that don't set the extra, such as the widget's, default to false and log nothing
        // here.
        if (intent.getBooleanExtra(EXTRA_FROM_MAIN_ACTIVITY, false)) {
            AnalyticsHelper.vpnPausedFromMainUi(this)
        }
        // The activity finishes after a pick or a cancel, so nothing stays on screen.
        finish()
    }

    override fun onPauseCancelled() {
        finish()
    }

    companion object {
        const val EXTRA_FROM_MAIN_ACTIVITY = "from_main_activity"
    }
}
