/*
 * Connection lifecycle that CharonVpnService reports to VpnStateService.
 */
package com.selvolio.android.logic

enum class VpnState {
    DISABLED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING
}
