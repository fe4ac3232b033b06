/*
 * Turns conversation actions into LoadState values posted on a LiveData. A load fetches the
 * conversation and the first threads page together, a load-more fetches a given page, and
 * attachment actions go to the attachment middleware. Network work runs on ioContext while each
 * launch starts on uiContext, and each load failure is caught and posted as a failure state rather
 * than thrown.
 */
package com.melvinia.beacon.internal.domain.conversation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melvinia.beacon.BeaconDraftsProvider
import com.melvinia.beacon.internal.domain.attachments.AttachmentMiddleware
import com.melvinia.beacon.internal.model.BeaconConversationThread
import com.melvinia.beacon.internal.model.BeaconThreadAuthor
import com.melvinia.beacon.internal.model.BeaconThreadUI
import com.melvinia.beacon.internal.repository.BeaconRepository
import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.ConversationState
import com.melvinia.beacon.internal.store.EventQueue
import com.melvinia.beacon.internal.store.LoadConversationAction
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.internal.store.Store
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewEvent
import kotlin.coroutines.experimental.CoroutineContext
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch

/**
 * The conversation screen's store: the conversation with its first page of threads, older pages,
 * and the thread attachments' downloads.
 */
internal class ConversationInteractor(
    private val repository: BeaconRepository,
    private val attachmentReducer: AttachmentMiddleware,
    private val draftsProvider: BeaconDraftsProvider,
    private val uiContext: CoroutineContext = UI,
    private val ioContext: CoroutineContext = CommonPool
) : Store {

    private val viewState = MutableLiveData<LoadState>()
    /**
     * Exposed read-only; only dispatch posts to it.
     */
    override val state: LiveData<LoadState>
        get() = viewState
    override val events = EventQueue<ViewEvent>()

    /**
     * loadState is not read here, and actions that match no branch are ignored.
     */
    override fun dispatch(action: StoreAction, loadState: LoadState) {
        when (action) {
            is LoadConversationAction.Load -> launch(uiContext) {
                try {
                    viewState.postValue(LoadState.Loaded)
                    // Both requests run one after the other in a single ioContext block; if either
                    // throws, the catch below posts Failed.
                    val (conversation, threads) = async(ioContext) {
                        Pair(repository.getConversation(action.conversationId),
                                repository.getConversationThreads(action.conversationId, 1))
                    }.await()
                    // hasMore comes from the page's paging data; the draft lookup runs on
                    // uiContext after the fetch.
                    viewState.postValue(ConversationState.Loaded(ConversationState.Conversation(
                            conversation.subject,
                            threads.items.map { it.toUi() },
                            threads.paging.hasMore(),
                            draftsProvider.conversationHasDraft(action.conversationId)
                    )))
                } catch (e: Exception) {
                    viewState.postValue(ConversationState.Failed(e))
                }
            }
            is LoadConversationAction.LoadMore -> launch(uiContext) {
                try {
                    viewState.postValue(LoadState.Empty)
                    // The page number comes from the action, so the caller decides which page
                    // comes next.
                    val threads = async(ioContext) {
                        repository.getConversationThreads(action.conversationId, action.page)
                    }.await()
                    // Posts only this page's threads with its hasMore flag.
                    viewState.postValue(ConversationState.MoreLoaded(threads.items.map { it.toUi() }, threads.paging.hasMore()))
                } catch (e: Exception) {
                    // Load-more failures use the generic failure state, not
                    // ConversationState.Failed.
                    viewState.postValue(LoadState.GenericFailure(e))
                }
            }
            is AttachmentAction -> attachmentReducer.reduce(action) { state, _ -> viewState.postValue(state) }
        }
    }

    /**
     * A thread created by the user maps to Self with no author details; any other creator keeps
     * initials, name and image as Customer.
     */
    private fun BeaconConversationThread.toUi() = BeaconThreadUI(
            body,
            if (createdBy.isSelf) BeaconThreadAuthor.Self
            else BeaconThreadAuthor.Customer(createdBy.initials, createdBy.name, createdBy.image),
            createdAt,
            attachments
    )
}
