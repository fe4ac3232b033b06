package com.selvolio.android.util.vpn

import android.content.Context

import com.selvolio.android.logic.VpnErrorState
import com.selvolio.android.logic.VpnStateService
import com.selvolio.android.util.logging.AnalyticsHelper

object VpnErrorReporter {

    fun reportError(vpnStateService: VpnStateService?) {
        // The service itself serves as the Context for analytics; a null service reports nothing.
        val context = vpnStateService ?: return
        val errorState = vpnStateService.errorState
        if (errorState == VpnErrorState.NO_ERROR) {
            return
        }

        // Only the five listed error kinds are reported; any other state is ignored.
        when(errorState ?: return) {
            VpnErrorState.AUTH_FAILED -> AnalyticsHelper.networkAuthError(context as Context)
            VpnErrorState.PEER_AUTH_FAILED -> AnalyticsHelper.networkPeerAuthError(context as Context)
            VpnErrorState.LOOKUP_FAILED -> AnalyticsHelper.networkLookupError(context as Context)
            VpnErrorState.UNREACHABLE -> AnalyticsHelper.networkUnreachableError(context as Context)
            VpnErrorState.GENERIC_ERROR -> AnalyticsHelper.networkGenericError(context as Context)
            else -> {}
        }
    }
}
