/*
 * Why the VPN last failed; every connect resets it to NO_ERROR.
 */
package com.selvolio.android.logic

enum class VpnErrorState {
    NO_ERROR,
    AUTH_FAILED,
    PEER_AUTH_FAILED,
    LOOKUP_FAILED,
    UNREACHABLE,
    GENERIC_ERROR
}
