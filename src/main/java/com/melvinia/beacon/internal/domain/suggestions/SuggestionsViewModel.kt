/*
 * Runs the suggestions use case on ioContext when a Close action arrives and posts Loading, then
 * its result, to state. An OpenArticleLink action posts an ExternalLink state at once, without a
 * coroutine.
 */
package com.melvinia.beacon.internal.domain.suggestions

import androidx.lifecycle.MutableLiveData
import com.melvinia.beacon.internal.store.EventQueue
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.internal.store.NavigationAction
import com.melvinia.beacon.internal.store.Store
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.SuggestionViewState
import com.melvinia.beacon.internal.store.ViewEvent
import kotlin.coroutines.experimental.CoroutineContext
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch

/**
 * Store of the docs home: NavigationAction.Close (re)loads the suggestions, OpenArticleLink hands a
 * link suggestion back as an external link.
 */
internal class SuggestionsViewModel(
    private val useCase: SuggestionsUseCase,
    private val uiContext: CoroutineContext = UI,
    private val ioContext: CoroutineContext = CommonPool
) : Store {
    /**
     * Exposed as MutableLiveData, so views observe this same object.
     */
    override val state = MutableLiveData<LoadState>()
    override val events = EventQueue<ViewEvent>()

    /**
     * loadState is not read, and actions other than these two are ignored.
     */
    override fun dispatch(action: StoreAction, loadState: LoadState) {
        when (action) {
            is NavigationAction.Close -> launch(uiContext) {
                state.postValue(LoadState.Loading)
                // loadSuggestions catches its own failures, so a failed fetch arrives as a Failure
                // state, not an exception.
                state.postValue(async(ioContext) { useCase.loadSuggestions() }.await())
            }
            is NavigationAction.OpenArticleLink ->
                state.postValue(SuggestionViewState.ExternalLink(action.url))
        }
    }
}
