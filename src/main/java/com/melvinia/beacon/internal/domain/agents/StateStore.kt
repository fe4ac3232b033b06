/*
 * Loads agents from the repository on a UI-context coroutine and publishes the result as a
 * LoadState through LiveData. dispatch is the only entry point: an Idle action runs loadAgents,
 * which posts EmptyAgents, AgentsLoaded or Failure, while any other action posts NotLoaded. state
 * exposes viewState read-only, and events returns the effects queue.
 */
package com.melvinia.beacon.internal.domain.agents

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melvinia.beacon.internal.repository.BeaconRepository
import com.melvinia.beacon.internal.store.AgentsState
import com.melvinia.beacon.internal.store.EventQueue
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.internal.store.SimpleAction
import com.melvinia.beacon.internal.store.Store
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewEvent
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

internal class StateStore(private val repository: BeaconRepository) : Store {

    val viewState = MutableLiveData<LoadState>()
    private val effects = EventQueue<ViewEvent>()

    override val state: LiveData<LoadState> get() = viewState

    override val events get() = effects

    /**
     * postValue is used so the update is delivered on the main thread.
     */
    fun postState(state: LoadState) {
        viewState.postValue(state)
    }

    private suspend fun loadAgents() {
        try {
            val agents = repository.getAgents()
            if (agents.isEmpty()) {
                postState(AgentsState.EmptyAgents)
            } else {
                postState(AgentsState.AgentsLoaded(agents))
            }
        } catch (t: Throwable) {
            // Any Throwable from the repository becomes a Failure state, so it does not escape the
            // coroutine.
            postState(LoadState.Failure(t))
        }

    }

    /**
     * previousState is never read, so the outcome depends only on the action.
     */
    override fun dispatch(action: StoreAction, previousState: LoadState) {
        launch(UI) {
            when (action) {
                is SimpleAction.Idle -> loadAgents()
                else -> postState(LoadState.NotLoaded)
            }
        }
    }
}
