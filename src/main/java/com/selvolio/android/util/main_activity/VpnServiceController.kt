/*
 * Binds the activity to `VpnStateService` and keeps the bound service in `stateService`, which
 * `VpnStateListener` reads too. When the connection arrives, the shared listener is registered and
 * the VPN UI is refreshed. Half a second later, `tryConnectingVpn` decides whether to start the
 * VPN. The decision uses the launch intent, the saved on/off setting, the pause state, and the
 * service's current state.
 */
package com.selvolio.android.util.main_activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder

import com.selvolio.android.VpnApplication
import com.selvolio.android.data.Config
import com.selvolio.android.logic.VpnState
import com.selvolio.android.logic.VpnStateService
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.util.DynamicShortcutUtils
import com.selvolio.android.util.vpn.VpnPauseExpirationCheck

class VpnServiceController(val activity: AbstractMainActivity) {

    companion object {
        internal fun forceVpnOn(intent: Intent) : Boolean {
            // A null intent data makes the left side null, so the comparison is false.
            return intent.data?.toString() == DynamicShortcutUtils.START_VPN_URI
        }

        internal fun tryConnectingVpn(activity: AbstractMainActivity, stateService: VpnStateService?) {
            val configInstance = Config.getInstance(activity)
            VpnApplication.getResourceProvider(activity)
            
            val initialIntent = activity.intent
            // Power is forced when the app is launched through the start-VPN shortcut URI. It is
            // also forced when the saved setting is on and the VPN is not paused.
            val shouldForcePower = (
                    forceVpnOn(initialIntent)
                            || (configInstance.isVpnOn
                            && !VpnPauseExpirationCheck.isPaused(activity)))

            // With no bound service nothing happens. The connect call is also skipped while the
            // state is `CONNECTED` or `CONNECTING`, so an active or pending connection is not
            // restarted.
            if (shouldForcePower && stateService != null) {
                if (stateService.state != VpnState.CONNECTED && stateService.state != VpnState.CONNECTING) {
                    activity.connectVpn()
                }
            }
        }
    }

    /**
     * This stays null until the binding completes, and returns to null on disconnect.
     */
    var stateService: VpnStateService? = null
    val listener = VpnStateListener(activity)

    val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            stateService = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast requires the binder to be `VpnStateService.LocalBinder`.
            stateService = (service as VpnStateService.LocalBinder).service
            if (stateService == null) {
                return
            }

            stateService!!.registerListener(listener)
            activity.vpnStateUiPresenter.updateView()
            // The delayed lambda reads `stateService` when it runs, not when it is posted. A
            // disconnect within the 500 ms therefore passes null, and no connection is tried.
            Handler().postDelayed(
                {
                    tryConnectingVpn(activity, stateService)
                }, 500)
        }
    }

    fun bindService() {
        val intent = Intent(activity, VpnStateService::class.java)
        // `BIND_AUTO_CREATE` creates the service if it is not running. Everything else follows
        // from `serviceConnection`'s callbacks.
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }
}
