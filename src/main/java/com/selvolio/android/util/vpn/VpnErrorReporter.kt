/*
 * Sends one analytics event for each known VPN error kind read from VpnStateService. Nothing is
 * sent for a null service, NO_ERROR, a null error state or an unlisted kind.
 */
package com.selvolio.android.util.vpn

import com.selvolio.android.logic.VpnErrorState
import com.selvolio.android.logic.VpnStateService
import com.selvolio.android.util.logging.AnalyticsHelper

object VpnErrorReporter {

    fun reportError(vpnStateService: VpnStateService?) {
        // The service itself is passed to AnalyticsHelper as the context.
        val context = vpnStateService ?: return
        val errorState = vpnStateService.errorState
        if (errorState == VpnErrorState.NO_ERROR) {
            return
        }

        when(errorState ?: return) {
            VpnErrorState.AUTH_FAILED -> AnalyticsHelper.networkAuthError(context)
            VpnErrorState.PEER_AUTH_FAILED -> AnalyticsHelper.networkPeerAuthError(context)
            VpnErrorState.LOOKUP_FAILED -> AnalyticsHelper.networkLookupError(context)
            VpnErrorState.UNREACHABLE -> AnalyticsHelper.networkUnreachableError(context)
            VpnErrorState.GENERIC_ERROR -> AnalyticsHelper.networkGenericError(context)
            else -> {}
        }
    }
}
