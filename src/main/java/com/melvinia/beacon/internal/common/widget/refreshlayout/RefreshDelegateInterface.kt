package com.melvinia.beacon.internal.common.widget.refreshlayout

/** Tells the refresh layout whether its content can still scroll up. */
interface RefreshDelegateInterface {
    /**
     * Returning true makes a downward pull scroll the content instead of starting a refresh.
     */
    fun canChildScrollUp(): Boolean
}
