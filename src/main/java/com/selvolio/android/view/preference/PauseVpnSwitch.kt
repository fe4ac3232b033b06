/*
 * Provides a settings switch that pauses the VPN for a chosen time or ends a pause. Its checked
 * state always comes from the stored pause state, not from taps. Tapping while unpaused opens
 * PauseVpnDialog with this switch as its listener. The dialog's callbacks either store an expiry,
 * disconnect and schedule an expiration job, or only refresh. Tapping while paused reconnects at
 * once, and updateState rebuilds the summary and checked state from Config after every path.
 */
package com.selvolio.android.view.preference

import android.content.Context
import android.preference.Preference
import android.preference.SwitchPreference
import android.util.AttributeSet

import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.data.Config
import com.selvolio.android.service.worker.PauseExpirationWorker
import com.selvolio.android.util.PauseVpnDialog
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.vpn.VpnConnector
import com.selvolio.android.util.vpn.VpnPauseExpirationCheck

class PauseVpnSwitch : SwitchPreference, PauseVpnDialog.PauseSelectedListener {

    private val appTitle: String
    internal var config: Config

    constructor(context: Context) : super(context) {
        appTitle = VpnApplication.getResourceProvider(context).appName
        config = Config.getInstance(context)
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        appTitle = VpnApplication.getResourceProvider(context).appName
        config = Config.getInstance(context)
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        appTitle = VpnApplication.getResourceProvider(context).appName
        config = Config.getInstance(context)
        init()
    }

    // defStyleRes is not passed on
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : this(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * updateState runs right after the dialog opens and before the user picks, so the switch stays
     * unpaused until onTimeoutSelected refreshes it.
     */
    internal val prefChanged =
        Preference.OnPreferenceChangeListener { preference, newValue ->
            if (!VpnPauseExpirationCheck.isPaused(context)) {
                PauseVpnDialog(context, this@PauseVpnSwitch).show()
            } else {
                VpnConnector.connectVpn(context)
                AnalyticsHelper.vpnPauseFinishedFromSettings(context)
            }
            updateState()
            true
        }

    internal fun init() {
        onPreferenceChangeListener = prefChanged
        title = context.getString(R.string.core_pause_vpn, appTitle)
        updateState()
    }

    /**
     * Ignores the requested value; the switch always shows the stored pause state.
     */
    override fun setChecked(checked: Boolean) {
        // So the true returned by prefChanged never flips the switch by itself; only a stored
        // expiry changes what it shows.
        super.setChecked(VpnPauseExpirationCheck.isPaused(config))
    }

    fun updateState() {
        if (VpnPauseExpirationCheck.isPaused(config)) {
            summary = context.getString(R.string.core_click_to_unpause, appTitle)
            isChecked = true
        } else {
            summary = context.getString(R.string.core_click_to_pause, appTitle)
            isChecked = false
        }
    }

    /**
     * The expiry is an absolute time in seconds: with the current time at 1000 and pauseSeconds at
     * 600, 1600 is stored.
     */
    override fun onTimeoutSelected(pauseSeconds: Long) {
        Config.getInstance(context).write(
            context, "pause_expiration",
            TimeUtils.currentTimeInSeconds() + pauseSeconds.toInt()
        )
        VpnConnector.disconnectVpn(context)
        PauseExpirationWorker.schedule(context)
        AnalyticsHelper.vpnPausedFromSettings(context)

        updateState()
    }

    override fun onPauseCancelled() {
        updateState()
    }
}
