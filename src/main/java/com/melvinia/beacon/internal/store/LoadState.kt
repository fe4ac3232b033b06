/*
 * Models every state a screen's store can post. LoadState holds the shared lifecycle values (not
 * loaded, loading, loaded, empty, failure), and each screen's sealed subclass adds states that
 * carry its own data. Because every family extends LoadState, all of them can travel through the
 * single LiveData<LoadState> that Store exposes, and observers narrow them with `is` checks.
 * Errors nested inside a family extend Failure rather than that family, so they expose exception
 * and isSdkInitError in the same way but are not instances of the enclosing sealed type.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.SDKInitException
import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearch
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.core.model.BeaconContactForm
import com.melvinia.beacon.internal.core.model.PreFilledForm
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.model.BeaconAttachment
import com.melvinia.beacon.internal.model.BeaconConversationPreview
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.BeaconThreadUI
import java.io.File

internal sealed class LoadState {
    object NotLoaded : LoadState()
    /**
     * Open so each screen can define its own error type while views read exception and
     * isSdkInitError the same way; isSdkInitError checks the wrapped throwable's type again on
     * every read.
     */
    open class Failure(val exception: Throwable) : LoadState() {
        val isSdkInitError
            get() = exception is SDKInitException
    }

    class GenericFailure(error: Throwable) : Failure(error)
    object Loading : LoadState()
    object Loaded : LoadState()
    object Empty : LoadState()
}

internal sealed class FormViewState : LoadState() {

    object Hidden : FormViewState()

    /**
     * Full contact-form state; attachments is keyed by String, and each entry tracks its own
     * AttachmentViewState, with initialScreenState() supplying the empty starting value.
     */
    data class Form(
            val agents: List<BeaconAgent>,
            val customFields: List<BeaconCustomField>,
            val formOptions: BeaconContactForm,
            val attachments: Map<String, AttachmentViewState>,
            val missingFields: MissingFields,
            val formValid: Boolean,
            val prefill: PreFilledForm
    ) : FormViewState()

    /**
     * Nested here but extends Failure, so it is a LoadState and not a FormViewState, and a `when`
     * over FormViewState will not match it; the same holds for FormSubmitError.
     */
    class FormLoadError(error: Throwable) : Failure(error)

    class FormSubmitError(error: Throwable) : Failure(error)
}

/**
 * Progress of a single attachment, used both as the map values inside form states and as a posted
 * state of its own.
 */
internal sealed class AttachmentViewState : LoadState() {
    object IdleAttachment : AttachmentViewState()

    data class DownloadingAttachment(
        val attachmentState: AttachmentState
    ) : AttachmentViewState()

    data class DeletedAttachment(
        val attachmentState: AttachmentState
    ) : AttachmentViewState()

    data class UploadingAttachment(
        val attachmentState: AttachmentState
    ) : AttachmentViewState()

    data class DownloadedAttachment(
        val attachmentState: AttachmentState,
        val downloadedFile: File
    ) : AttachmentViewState()

    /**
     * attachment is private, so callers can read only downloadedFile, yet as a data class
     * constructor property it still counts in equals, hashCode and toString.
     */
    data class DownloadedThreadAttachment(
        private val attachment: BeaconAttachment,
        val downloadedFile: File
    ) : AttachmentViewState()

    data class DownloadingError(
        val throwable: Throwable
    ) : AttachmentViewState()

    data class DownloadThreadAttachment(
        val conversationId: String,
        val attachment: BeaconAttachment
    ) : AttachmentViewState()

    data class DownloadingThreadAttachment(
        val attachment: BeaconAttachment
    ) : AttachmentViewState()

    /**
     * The error is private, so unlike Failure subclasses this state exposes no throwable to
     * readers.
     */
    data class DeleteAttachmentError(
        private val error: Throwable
    ) : AttachmentViewState()
}

internal sealed class SuggestionViewState : LoadState() {

    data class Suggestions(
            val suggestions: List<BeaconArticleSuggestion>,
            val showGetInTouch: Boolean,
            val previousMessages: Boolean
    ) : SuggestionViewState()

    data class ExternalLink(val url: String) : SuggestionViewState()

    /**
     * Shadows LoadState.Empty inside this class; the two are different objects, so qualify the
     * name when matching.
     */
    object Empty : SuggestionViewState()
}

internal sealed class ArticleViewState : LoadState() {

    /**
     * A class, not an object, so no two instances are equal; match it with `is` rather than ==,
     * and do not confuse it with LoadState.Loading.
     */
    class Loading : ArticleViewState()

    data class Article(val article: BeaconArticle) : ArticleViewState()

    object ArticleNotFound : ArticleViewState()

    /**
     * Like the form errors, this is a Failure and not an ArticleViewState.
     */
    class ArticleLoadError(error: Throwable) : Failure(error)

    data class ExternalLink(val url: String) : ArticleViewState()
}

/**
 * Where the config screen routes to.
 */
internal sealed class ConfigState : LoadState() {
    object UnreadState : ConfigState()
    object NotLoggedInState : ConfigState()
    object DocsState : ConfigState()
    object EmptyState : ConfigState()
    object MessagingState : ConfigState()
    data class SearchState(val query: String) : ConfigState()
    data class ArticleState(val articleId: String) : ConfigState()
}

internal sealed class AgentsState : LoadState() {
    object EmptyAgents : AgentsState()
    data class AgentsLoaded(val agents: List<BeaconAgent>) : AgentsState()
}

internal sealed class SearchState : LoadState() {
    data class ArticlesLoaded(
        val articles: List<BeaconArticleSearch>,
        val hasMorePages: Boolean,
        val messagingEnabled: Boolean
    ) : SearchState()

    /**
     * A further page of results; unlike ArticlesLoaded it carries no messagingEnabled flag.
     */
    data class MoreArticlesLoaded(
        val articles: List<BeaconArticleSearch>,
        val hasMorePages: Boolean
    ) : SearchState()
}

internal sealed class ConversationsState : LoadState() {
    object MissingEmail : ConversationsState()
    object EmailRequired : ConversationsState()
    object InvalidEmail : ConversationsState()
    data class Conversations(
        val conversations: List<BeaconConversationPreview>,
        val hasMore: Boolean,
        val hideMessageFab: Boolean
    ) : ConversationsState()

    data class MoreConversations(
        val conversations: List<BeaconConversationPreview>,
        val hasMore: Boolean
    ) : ConversationsState()
}

internal sealed class ConversationState : LoadState() {
    /**
     * A conversation as its screen shows it: the first page of threads, and whether a reply draft
     * is saved for it.
     */
    data class Conversation(
        val subject: String,
        val threads: List<BeaconThreadUI>,
        val hasMoreThreads: Boolean,
        val hasDraft: Boolean
    )

    /**
     * Conversation is a plain data class rather than a state, so it reaches observers only when
     * wrapped in Loaded.
     */
    data class Loaded(val conversation: Conversation) : ConversationState()
    data class MoreLoaded(val threads: List<BeaconThreadUI>, val hasMoreThreads: Boolean) :
        ConversationState()

    /**
     * A Failure, so checks against ConversationState do not match it.
     */
    class Failed(error: Throwable) : Failure(error)
}

internal sealed class ComposeStates : LoadState() {
    data class Form(
        val config: BeaconContactForm,
        val message: String,
        val attachments: Map<String, AttachmentViewState>,
        val isSendable: Boolean,
        val draft: String
    ) : ComposeStates()

    object Invalid : ComposeStates()
    object Sending : ComposeStates()
    object Sent : ComposeStates()
    class Error(error: Throwable) : Failure(error)
}
