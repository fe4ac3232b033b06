/*
 * Exposes a store's state and one-off events to observers as LiveData, and forwards each action to
 * the store with the current state.
 */
package com.melvinia.beacon.internal.store

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

internal class BeaconViewModel(private val reducer: Store) : ViewModel() {

    val viewState: MediatorLiveData<LoadState> = MediatorLiveData()

    val effects: MediatorLiveData<ViewEvent> = MediatorLiveData()

    init {
        // Set first so that dispatch has a state before the store emits one.
        viewState.value = LoadState.Loading
        viewState.addSource(reducer.state) {
            viewState.value = it
        }
        effects.addSource(reducer.events) {
            effects.value = it
        }
    }

    fun dispatch(action: StoreAction) {
        // Throws if the state has been set to null.
        reducer.dispatch(action, viewState.value!!)
    }
}
