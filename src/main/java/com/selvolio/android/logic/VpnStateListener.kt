package com.selvolio.android.logic

/** Told each time VpnStateService's state or error state changes. */
interface VpnStateListener {
    /**
     * No value is passed, so a listener reads VpnStateService's getters.
     */
    fun stateChanged()
}
