package com.melvinia.beacon.internal.store

import androidx.lifecycle.LiveData

internal interface Store {
    /** Dispatches the action with the given load state. */
    fun dispatch(action: StoreAction, loadState: LoadState)

    /**
     * Observers receive the latest LoadState after each dispatch.
     */
    val state: LiveData<LoadState>

    /** Queue of one-time view events. */
    val events: EventQueue<ViewEvent>
}
