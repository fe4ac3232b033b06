/*
 * Runs article searches for a store: dispatch reads a search action, starts a coroutine on the UI
 * context, runs the repository query on the IO context, and publishes the result through the state
 * LiveData. An initial search emits Loading, then the first page of results together with the
 * messaging flag, and records the query in the timeline history. A paged search emits Empty, then
 * the extra page. Any exception in either path becomes a failure state rather than escaping the
 * coroutine.
 */
package com.melvinia.beacon.internal.domain.search

import androidx.lifecycle.MutableLiveData
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi
import com.melvinia.beacon.internal.domain.timeline.TimelineEventHistory
import com.melvinia.beacon.internal.model.TimelineEvent
import com.melvinia.beacon.internal.repository.BeaconRepository
import com.melvinia.beacon.internal.store.EventQueue
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.internal.store.SearchAction
import com.melvinia.beacon.internal.store.SearchState
import com.melvinia.beacon.internal.store.Store
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewEvent
import kotlin.coroutines.experimental.CoroutineContext
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch

/**
 * Both coroutine contexts can be passed in, so the UI and IO contexts can be swapped; by default
 * they are the Android main dispatcher and CommonPool.
 */
internal class SearchReducer(
    private val datastore: BeaconDatastore,
    private val repository: BeaconRepository,
    private val tracker: TimelineEventHistory,
    uiContext: CoroutineContext = UI,
    ioContext: CoroutineContext = CommonPool
) : Store {

    private val stateLiveData = MutableLiveData<LoadState>()
    override val state: MutableLiveData<LoadState> get() = stateLiveData

    /**
     * postValue hands the value to the main thread, and when several values are posted before it
     * runs, observers see only the last one.
     */
    fun postState(viewState: LoadState) {
        stateLiveData.postValue(viewState)
    }

    private val actions = EventQueue<ViewEvent>()

    override val events: EventQueue<ViewEvent>
        get() = actions

    private val uiContext = uiContext
    private val ioContext = ioContext

    /**
     * The when is used as the return expression, so every branch has to end in Unit.
     */
    override fun dispatch(action: StoreAction, loadState: LoadState) {
        return when (action) {
            is SearchAction.InitialSearch -> {
                val query = action.query
                // The coroutine suspends at await while the query runs on ioContext, so the UI
                // thread is not blocked during the network call.
                launch(uiContext) {
                    postState(LoadState.Loading)

                    try {
                        val data: BeaconArticleSearchApi =
                            async(ioContext) { repository.searchArticles(query, 1) }.await()
                        // This call runs on the UI coroutine after the search returns, and if it
                        // throws, the whole initial search posts Failure even though articles were
                        // fetched.
                        val config = repository.getConfig()
                        // The query is recorded only after both the search and the config call
                        // succeed.
                        tracker.add(TimelineEvent.Search(query = query))
                        postState(
                            SearchState.ArticlesLoaded(
                                articles = data.items,
                                hasMorePages = data.paging.hasMore(),
                                // Messaging needs both the remote config and the local override enabled
                                messagingEnabled = config.messagingEnabled && datastore.overrideMessagingEnabled
                            )
                        )
                    } catch (e: Exception) {
                        // Any failure on this path is wrapped as Failure.
                        postState(LoadState.Failure(e))
                    }
                }

                Unit
            }

            is SearchAction.PagedSearch -> {
                val query = action.query
                val page = action.page

                launch(uiContext) {
                    // A paged load posts Empty rather than Loading before it fetches the next
                    // page.
                    postState(LoadState.Empty)

                    try {
                        val data: BeaconArticleSearchApi =
                            async(ioContext) { repository.searchArticles(query, page) }.await()
                        postState(
                            SearchState.MoreArticlesLoaded(
                                articles = data.items,
                                hasMorePages = data.paging.hasMore()
                            )
                        )

                    } catch (e: Exception) {
                        // A paged load reports failures as GenericFailure, not Failure.
                        postState(LoadState.GenericFailure(e))
                    }
                }

                Unit
            }
            else -> Unit
        }
    }
}
