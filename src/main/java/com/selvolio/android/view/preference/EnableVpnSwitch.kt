/*
 * Provides a settings switch that turns the VPN on or off. Each constructor sets the app name and
 * the shared Config before calling init, which installs the change listener and a title built from
 * that name. On a toggle the listener either disconnects, schedules the disabled-notifier job and
 * clears the stored pause expiry, or reconnects through the service held by the settings screen.
 * It then asks the linked pause switch to refresh. updateState resyncs the checked state from
 * Config.isVpnOn.
 */
package com.selvolio.android.view.preference

import android.content.Context
import android.preference.Preference
import android.preference.SwitchPreference
import android.util.AttributeSet

import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.data.Config
import com.selvolio.android.service.worker.VpnDisabledNotifierWorker
import com.selvolio.android.ui.SettingsActivity
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.vpn.VpnConnector

class EnableVpnSwitch : SwitchPreference {

    /**
     * Supplies the service used to reconnect; while it or its service is null, a toggle changes
     * only the switch and takes no VPN action.
     */
    internal var serviceProvider: SettingsActivity? = null
    internal var pausedSwitch: PauseVpnSwitch? = null
    private val appTitle: String
    internal lateinit var config: Config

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
     * isChecked still holds the old value when this runs, so checked means the user is turning the
     * VPN off. Kotlin runs this initializer before any constructor body, so init can install it.
     */
    internal val prefChanged: Preference.OnPreferenceChangeListener =
        Preference.OnPreferenceChangeListener { preference, newValue ->
            if (serviceProvider != null && serviceProvider!!.service != null) {
                if ((preference as SwitchPreference).isChecked) {
                    AnalyticsHelper.vpnDisabledFromSettings(context)
                    VpnDisabledNotifierWorker.schedule(context)
                    VpnConnector.disconnectVpn(context, true)
                    // Stores 0 as the pause expiry, overwriting any pause time written by
                    // PauseVpnSwitch.onTimeoutSelected.
                    config.write(context, "pause_expiration", 0)
                } else {
                    AnalyticsHelper.vpnReenabledFromSettings(context)
                    VpnConnector.connectVpn(serviceProvider!!.service, serviceProvider!!)
                }
                if (pausedSwitch != null) {
                    pausedSwitch!!.updateState()
                }
            }
            // Returning true lets the switch take the new value.
            true
        }

    internal fun init() {
        onPreferenceChangeListener = prefChanged
        title = context.getString(R.string.core_enable_vpn, appTitle)
    }

    fun setServiceProvider(serviceProvider: SettingsActivity) {
        this.serviceProvider = serviceProvider
    }

    fun setPausedSwitch(pausedSwitch: PauseVpnSwitch) {
        this.pausedSwitch = pausedSwitch
    }

    fun updateState() {
        isChecked = config.isVpnOn
    }
}
