/*
 * Builds the view model for a single screen. The FactoryType given at construction picks which
 * store, reducer or interactor is assembled from the shared dependencies, and the result is always
 * wrapped in a BeaconViewModel. The requested modelClass is not consulted, so the caller must ask
 * for the type that matches the chosen screen, because the cast to T is unchecked.
 */
package com.melvinia.beacon.internal.domain

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.BeaconDraftsProvider
import com.melvinia.beacon.internal.api.BeaconDataSource
import com.melvinia.beacon.internal.domain.agents.StateStore
import com.melvinia.beacon.internal.domain.article.ArticleViewModel
import com.melvinia.beacon.internal.domain.attachments.AttachmentMiddleware
import com.melvinia.beacon.internal.domain.attachments.AttachmentService
import com.melvinia.beacon.internal.domain.config.ConfigStore
import com.melvinia.beacon.internal.domain.config.ConfigUseCase
import com.melvinia.beacon.internal.domain.conversation.ConversationInteractor
import com.melvinia.beacon.internal.domain.conversation.reply.ReplyRepository
import com.melvinia.beacon.internal.domain.conversation.reply.ReplyViewModel
import com.melvinia.beacon.internal.domain.conversations.ConversationsStore
import com.melvinia.beacon.internal.domain.search.SearchReducer
import com.melvinia.beacon.internal.domain.send.CreateConversationUseCase
import com.melvinia.beacon.internal.domain.send.SendStore
import com.melvinia.beacon.internal.domain.suggestions.SuggestionsUseCase
import com.melvinia.beacon.internal.domain.suggestions.SuggestionsViewModel
import com.melvinia.beacon.internal.domain.timeline.TimelineEventHistory
import com.melvinia.beacon.internal.repository.BeaconRepository
import com.melvinia.beacon.internal.store.BeaconViewModel

/**
 * Holds one instance of each dependency. Each call to create builds new stores and use cases, but
 * they all draw on these same instances.
 */
internal class BeaconViewModelFactory(
    private val screen: FactoryType,
    private val datastore: BeaconDatastore,
    private val apiClient: BeaconDataSource,
    private val repository: BeaconRepository,
    private val tracker: TimelineEventHistory,
    private val attachmentsService: AttachmentService,
    private val replyService: ReplyRepository,
    private val draftsProvider: BeaconDraftsProvider
) : ViewModelProvider.Factory {

    /**
     * The when is exhaustive over FactoryType and has no else branch, so a new constant will not
     * compile until it gets a branch here.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when (screen) {
            FactoryType.CONFIG -> {
                // ConfigUseCase receives both the repository and the API source, and ConfigStore
                // also receives the datastore directly.
                val config = ConfigUseCase(datastore, repository, apiClient)
                BeaconViewModel(ConfigStore(config, datastore)) as T
            }
            FactoryType.ARTICLE -> {
                val articleReducer = ArticleViewModel(repository, tracker)
                BeaconViewModel(articleReducer) as T
            }
            FactoryType.SUGGESTIONS -> {
                val suggestions = SuggestionsUseCase(datastore, repository)
                BeaconViewModel(SuggestionsViewModel(suggestions)) as T
            }
            // The chat store is built from the repository alone, with no datastore, tracker or API
            // source.
            FactoryType.CHAT -> {
                BeaconViewModel(StateStore(repository)) as T
            }
            FactoryType.SEARCH -> {
                // Search and article view models both receive the tracker, so their events go to
                // the same TimelineEventHistory.
                val reducer = SearchReducer(datastore, repository, tracker)
                BeaconViewModel(reducer) as T
            }
            // SEND_MESSAGE, CONVERSATION and COMPOSE_REPLY each call createAttachmentMiddleware, so
            // no two stores share attachment state.
            FactoryType.SEND_MESSAGE -> {
                // The conversation-creation use case is built on every call. It talks to the API
                // source, and SendStore receives it alongside the repository.
                val createConversation = CreateConversationUseCase(apiClient, datastore, tracker)
                val store = SendStore(
                    datastore,
                    createAttachmentMiddleware(),
                    repository,
                    createConversation
                )
                BeaconViewModel(store) as T
            }
            FactoryType.CONVERSATIONS -> {
                val store = ConversationsStore(datastore, repository)
                BeaconViewModel(store) as T
            }
            FactoryType.CONVERSATION -> {
                // CONVERSATION and COMPOSE_REPLY both receive the same draftsProvider instance, so
                // they share drafts even though their attachment middleware differs.
                val interactor = ConversationInteractor(
                    repository,
                    createAttachmentMiddleware(),
                    draftsProvider
                )
                BeaconViewModel(interactor) as T
            }
            FactoryType.COMPOSE_REPLY -> {
                // Only this branch uses replyService. It also passes the API source and datastore
                // straight to ReplyViewModel.
                val interactor = ReplyViewModel(
                    replyService,
                    createAttachmentMiddleware(),
                    apiClient,
                    datastore,
                    draftsProvider
                )
                BeaconViewModel(interactor) as T
            }
        }
    }

    /**
     * Each call returns a new middleware, but every one of them wraps the same attachmentsService
     * instance.
     */
    private fun createAttachmentMiddleware(): AttachmentMiddleware {
        return AttachmentMiddleware(attachmentsService)
    }

    /**
     * Selects the screen whose view model create builds. Each constant has exactly one branch in
     * create, and branches are matched by constant, not by the declaration order used here.
     */
    enum class FactoryType {
        CONFIG,
        SUGGESTIONS,
        SEARCH,
        SEND_MESSAGE,
        CHAT,
        ARTICLE,
        CONVERSATIONS,
        CONVERSATION,
        COMPOSE_REPLY
    }
}
