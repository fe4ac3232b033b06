/*
 * Runs the reply screen as a store: `dispatch` takes form, draft, send and attachment actions,
 * keeps one in-memory `Form`, and publishes results as `LoadState` values on `state` and one-shot
 * `ViewEvent`s on `events`. `LoadForm` must come first, because `ValidateForm`, `SaveDraft` and
 * attachment updates read the `lateinit` form and the loaded draft. `SendReply` launches a
 * coroutine on `uiContext` and does each network call through `async(ioContext).await()`, so the
 * states it posts follow the order of the calls. Attachment actions go to `AttachmentMiddleware`,
 * whose callback either posts a state directly or folds it into the form.
 */
package com.melvinia.beacon.internal.domain.conversation.reply

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.BeaconDraftsProvider
import com.melvinia.beacon.internal.api.BeaconDataSource
import com.melvinia.beacon.internal.domain.attachments.AttachmentMiddleware
import com.melvinia.beacon.internal.model.BeaconCustomerStatus
import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.AttachmentState.Uploading
import com.melvinia.beacon.internal.store.AttachmentViewState
import com.melvinia.beacon.internal.store.AttachmentViewState.DeleteAttachmentError
import com.melvinia.beacon.internal.store.AttachmentViewState.DownloadedAttachment
import com.melvinia.beacon.internal.store.AttachmentViewState.DownloadingError
import com.melvinia.beacon.internal.store.AttachmentViewState.IdleAttachment
import com.melvinia.beacon.internal.store.AttachmentViewState.UploadingAttachment
import com.melvinia.beacon.internal.store.ComposeStates.Error
import com.melvinia.beacon.internal.store.ComposeStates.Form
import com.melvinia.beacon.internal.store.ComposeStates.Invalid
import com.melvinia.beacon.internal.store.ComposeStates.Sending
import com.melvinia.beacon.internal.store.ComposeStates.Sent
import com.melvinia.beacon.internal.store.EventQueue
import com.melvinia.beacon.internal.store.ReplyFormAction
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.internal.store.LoadState.NotLoaded
import com.melvinia.beacon.internal.store.Store
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewEvent
import com.melvinia.beacon.internal.store.ViewEvent.AttachmentDownloaded
import com.melvinia.beacon.internal.store.ViewEvent.Close
import com.melvinia.beacon.internal.store.ViewEvent.Dismissed
import kotlin.coroutines.experimental.CoroutineContext
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch
import timber.log.Timber

/**
 * Callers can replace the two coroutine contexts; by default they are `UI` and `CommonPool`.
 */
internal class ReplyViewModel(
    private val service: ReplyRepository,
    private val attachmentReducer: AttachmentMiddleware,
    private val apiClient: BeaconDataSource,
    private val datastore: BeaconDatastore,
    private val draftsProvider: BeaconDraftsProvider,
    private val uiContext: CoroutineContext = UI,
    private val ioContext: CoroutineContext = CommonPool
) : Store {

    /**
     * Writable here but exposed through `state` as read-only `LiveData`.
     */
    val viewState = MutableLiveData<LoadState>()
    override val state: LiveData<LoadState>
        get() = viewState

    /**
     * Carries one-off signals such as dismiss, close and downloaded files, kept apart from the
     * persistent view state.
     */
    private val effects = EventQueue<ViewEvent>()
    override val events: EventQueue<ViewEvent>
        get() = effects
    /**
     * The stored draft as read on the first `LoadForm`; `SaveDraft` compares against it to decide
     * whether a refresh is needed.
     */
    private lateinit var originalDraft: String
    /**
     * Never mutated in place; each change replaces it with a copy and reposts it.
     */
    private lateinit var form: Form

    override fun dispatch(action: StoreAction, previousState: LoadState) {
        when (action) {
            is ReplyFormAction.LoadForm -> {
                with(action) {
                    // Only the first `LoadForm` builds the form; later ones repost the existing
                    // form with its edits and attachments instead of rereading the stored draft.
                    if (!::form.isInitialized) {
                        val contactFormOptions = datastore.contactFormOptions
                        originalDraft = draftsProvider.conversationDraft(conversationId)
                        form = Form(
                            contactFormOptions,
                            "",
                            emptyMap(),
                            originalDraft.isNotEmpty(),
                            originalDraft
                        )
                    }

                    postViewState(form)
                }
            }
            is ReplyFormAction.ValidateForm -> {
                with(action) {
                    // The typed text becomes both the message and the draft, and sendability is
                    // recomputed against the current attachments.
                    form = form.copy(
                        message = message,
                        isSendable = isSendable(message, form.attachments),
                        draft = message
                    )

                    postViewState(form)
                }
            }
            is ReplyFormAction.ClearForm -> {
                postEffect(Dismissed)
            }
            is ReplyFormAction.SaveDraft -> {
                with(action) {
                    draftsProvider.setConversationDraft(conversationId, draft)
                    // refresh compares the draft as loaded with the last validated form
                    // text, not with the draft argument just saved.
                    postEffect(
                        Close(
                            refresh = originalDraft != form.draft
                        )
                    )
                }
            }
            is ReplyFormAction.SendReply -> {
                with(action) {

                    // Blank text with no attachments posts `Invalid` without launching anything.
                    // With at least one attachment, a blank message passes this check.
                    if (attachments.isEmpty() && message.isBlank()) {
                        postViewState(Invalid)
                        return
                    }

                    // If `sendReply` throws, control jumps to the outer catch, so `Error` is
                    // posted and the draft is kept.
                    launch(uiContext) {

                        try {
                            postViewState(Sending)

                            async(ioContext) {
                                service.sendReply(
                                    conversationId,
                                    message,
                                    attachments
                                )
                            }.await()

                            // The reply exists now: a failure from here on is not a send error,
                            // or Retry would send it again.
                            try {
                            // The flag stays true only when the customer status comes back
                            // `NOT_CREATED`, so a later reply tries again.
                            if (datastore.shouldIdentifyCustomer) {
                                val user = datastore.beaconUser

                                async(ioContext) {
                                    val beaconCustomerStatus =
                                        apiClient.identifyCustomer(user)

                                    datastore.shouldIdentifyCustomer =
                                            beaconCustomerStatus == BeaconCustomerStatus.NOT_CREATED
                                }
                                    .await()
                            }

                            // The subscription is skipped without a push token, since a blank token
                            // gives it nothing to target.
                            if (datastore.pushToken.isNotBlank()) {
                                async(ioContext) { service.subscribeToConversation(conversationId) }
                                    .await()
                            }
                            } catch (e: Exception) {
                                // Failures here are only logged, and the flow continues to draft
                                // reset and `Sent`.
                                Timber.w(e, "Reply sent; identifying or subscribing failed")
                            }

                            // The draft is cleared once the reply is sent; a failed send leaves it
                            // saved and posts Error instead.
                            resetDraft(conversationId)

                            // Posted last, after the identify and subscribe steps have finished or
                            // failed.
                            postViewState(Sent)
                        } catch (error: Exception) {
                            postViewState(Error(error))
                        }
                    }
                }
            }
            is AttachmentAction -> {
                // Idle, download-error and delete-error states replace the whole view state and
                // leave the form untouched. Every other state is stored in the form under its file
                // name.
                attachmentReducer.reduce(action) { attachmentViewState, filename ->
                    when (attachmentViewState) {
                        is IdleAttachment,
                        is DownloadingError,
                        is DeleteAttachmentError -> postViewState(
                            attachmentViewState
                        )
                        else -> {
                            // A finished download both emits the file as an event and is stored in
                            // the form, so the screen gets the file once and keeps the entry.
                            if (attachmentViewState is DownloadedAttachment) {
                                postEffect(
                                    AttachmentDownloaded(
                                        attachmentViewState.downloadedFile
                                    ))
                            }

                            putAttachment(filename, attachmentViewState)
                        }
                    }
                }
            }

            else -> postViewState(NotLoaded)
        }
    }

    /**
     * Uses `LiveData` `postValue`, so it can be called from any thread.
     */
    internal fun postEffect(value: ViewEvent) {
        effects.postValue(value)
    }

    // LiveData
    internal fun postViewState(value: LoadState) {
        // `postValue` hands the value to the main thread. Several posts made before it runs can
        // collapse into the last one, for example `Sending` being skipped when `Sent` follows
        // quickly.
        viewState.postValue(value)
    }

    private fun putAttachment(filename: String, attachmentState: AttachmentViewState) {
        // Works on a copy of the map. A repeated file name overwrites its earlier state rather
        // than adding a second entry.
        val attachments = form.attachments.toMutableMap()

        attachments[filename] = attachmentState

        form = form.copy(
            attachments = attachments,
            isSendable = isSendable(form.message, attachments)
        )

        postViewState(form)
    }

    private fun resetDraft(conversationId: String) {
        draftsProvider.resetConversationDraft(conversationId)
    }

    /**
     * Without attachments, only the text counts: "  " gives false and "hi" gives true. With
     * attachments, the text is ignored: one file still `Uploading` gives false, and all files past
     * that state give true even with a blank message.
     */
    private fun isSendable(
        message: String,
        attachments: Map<String, AttachmentViewState>
    ): Boolean {
        return if (attachments.isEmpty()) {
            message.isNotBlank()
        } else {
            !hasPendingAttachments(attachments)
        }
    }

    /**
     * Only an `UploadingAttachment` whose inner state is `Uploading` blocks sending; entries in
     * any other state do not count as pending.
     */
    private fun hasPendingAttachments(attachments: Map<String, AttachmentViewState>): Boolean {
        attachments.forEach { (_, attachment) ->

            if (attachment is UploadingAttachment && attachment.attachmentState is Uploading) {
                // Returns from the whole function at the first pending entry, not just from the
                // lambda.
                return true
            }
        }

        return false
    }
}
