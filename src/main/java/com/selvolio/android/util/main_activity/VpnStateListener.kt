/*
 * On every VPN state change, refreshes the main screen's VPN view, then passes the controller's
 * current service to the error reporter; that service is null if unbound.
 */
package com.selvolio.android.util.main_activity

import com.selvolio.android.logic.VpnStateListener as VpnStateServiceListener
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.util.vpn.VpnErrorReporter

class VpnStateListener(val activity: AbstractMainActivity) : VpnStateServiceListener {
    override fun stateChanged() {
        activity.vpnStateUiPresenter.updateView()
        VpnErrorReporter.reportError(activity.serviceController.stateService)
    }
}
