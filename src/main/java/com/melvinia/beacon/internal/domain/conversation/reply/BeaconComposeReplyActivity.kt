/*
 * Runs a reply composer for one conversation inside a bottom sheet, taking the conversation id
 * from the launching intent. User input becomes actions sent to BeaconViewModel: ValidateForm on
 * each text change, SaveDraft when the sheet is hidden, the outside area is tapped or back is
 * pressed, SendReply from the bottom bar or an error retry, and upload, download or delete actions
 * for attachments. The activity renders LoadState values from viewState and reacts to one-off
 * ViewEvents from effects. A file picked in another activity comes back through onActivityResult,
 * passes through handleAttachment and is dispatched as UploadAttachment. Sent and Close finish the
 * activity with a slide-down animation and may set a result for the caller.
 */
package com.melvinia.beacon.internal.domain.conversation.reply

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextWatcher
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView

import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.common.BeaconToolbarActivity
import com.melvinia.beacon.internal.common.ComponentProvider
import com.melvinia.beacon.internal.common.widget.BeaconAttachmentsView
import com.melvinia.beacon.internal.common.widget.BeaconComposerBottomBar
import com.melvinia.beacon.internal.common.widget.BeaconLoadingView
import com.melvinia.beacon.internal.common.widget.BeaconMessageView
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory.FactoryType.COMPOSE_REPLY
import com.melvinia.beacon.internal.domain.attachments.FileIntentFactory
import com.melvinia.beacon.internal.extensions.afterTextChanged
import com.melvinia.beacon.internal.extensions.getIntentStringExtra
import com.melvinia.beacon.internal.extensions.handleAttachment
import com.melvinia.beacon.internal.extensions.HandledAttachment
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.hideKeyboard
import com.melvinia.beacon.internal.extensions.openFileSelector
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.internal.store.AttachmentAction.DeleteAttachment
import com.melvinia.beacon.internal.store.AttachmentAction.DownloadAttachment
import com.melvinia.beacon.internal.store.AttachmentAction.UploadAttachment
import com.melvinia.beacon.internal.store.AttachmentState
import com.melvinia.beacon.internal.store.AttachmentViewState
import com.melvinia.beacon.internal.store.AttachmentViewState.DeletedAttachment
import com.melvinia.beacon.internal.store.AttachmentViewState.DownloadedAttachment
import com.melvinia.beacon.internal.store.AttachmentViewState.DownloadingAttachment
import com.melvinia.beacon.internal.store.AttachmentViewState.IdleAttachment
import com.melvinia.beacon.internal.store.AttachmentViewState.UploadingAttachment
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.ReplyFormAction.ClearForm
import com.melvinia.beacon.internal.store.ReplyFormAction.LoadForm
import com.melvinia.beacon.internal.store.ReplyFormAction.SaveDraft
import com.melvinia.beacon.internal.store.ReplyFormAction.SendReply
import com.melvinia.beacon.internal.store.ReplyFormAction.ValidateForm
import com.melvinia.beacon.internal.store.ComposeStates.Sent
import com.melvinia.beacon.internal.store.ComposeStates.Error
import com.melvinia.beacon.internal.store.ComposeStates.Sending
import com.melvinia.beacon.internal.store.ComposeStates.Invalid
import com.melvinia.beacon.internal.store.ComposeStates.Form
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.internal.store.ViewEvent
import com.melvinia.beacon.internal.store.ViewEvent.AttachmentDownloaded
import com.melvinia.beacon.internal.store.ViewEvent.Close
import com.melvinia.beacon.internal.store.ViewEvent.Dismissed
import com.melvinia.beacon.ui.R

internal class BeaconComposeReplyActivity : BeaconToolbarActivity() {

    /**
     * These lazy lookups resolve on first access, so none of these views may be touched before
     * setContentView runs in onCreate.
     */
    private val composeContainer by lazy { findViewById<ScrollView>(R.id.compose_reply_container) }

    private val message by lazy { findViewById<AppCompatEditText>(R.id.beacon_send_reply_message) }
    private val composerBottomBar by lazy { findViewById<BeaconComposerBottomBar>(R.id.beacon_send_reply_bottom_bar) }
    private val attachmentView by lazy { findViewById<BeaconAttachmentsView>(R.id.beacon_send_reply_attachments) }

    private val beaconLoading by lazy { findViewById<BeaconLoadingView>(R.id.beacon_message_loading) }
    private val beaconMessage by lazy { findViewById<BeaconMessageView>(R.id.beacon_message_error_view) }
    private val bottomSheet by lazy { findViewById<FrameLayout>(R.id.bottom_sheet) }

    /**
     * The last attachment map that renderState bound. It starts empty, so a first Form whose map
     * is also empty binds nothing, and any later Form with an equal map skips rebinding.
     */
    private var attachmentStates: Map<String, AttachmentViewState> = mapOf()

    /**
     * The view model is obtained through ViewModelProviders scoped to this activity, so it is kept
     * across configuration changes. That is why onCreate sends LoadForm only on a fresh start.
     */
    private val viewModel: BeaconViewModel by lazy {
        val factory = ComponentProvider.getProvider(this).createViewModelFactory(COMPOSE_REPLY)
        ViewModelProviders.of(this, factory).get(BeaconViewModel::class.java)
    }
    /**
     * Assigned in onCreate before the observers are registered, so renderState can always remove
     * and re-add it without hitting an uninitialized lateinit property.
     */
    private lateinit var validationWatcher: TextWatcher

    companion object {
        /**
         * start passes this as the request code, so the launching activity should match it through
         * getRequestCode in its own onActivityResult.
         */
        private var requestCode = 99
        /**
         * Set as the result only when a Close event has refresh set to true.
         */
        private var resultCode = 100
        /**
         * Intent extra key for the conversation id. LoadForm, SaveDraft and SendReply all read the
         * id back through this key.
         */
        private var extraConversationIdKey = "com.melvinia.beacon.ui.EXTRA_MESSAGE"

        fun getRequestCode(): Int {
            return requestCode
        }

        fun getResultCode(): Int {
            return resultCode
        }

        /**
         * Launches for a result, so the caller later gets RESULT_OK after Sent, 100 after a
         * refreshing Close, or the default cancelled code otherwise.
         */
        fun start(
            activity: Activity,
            conversationId: String
        ) {
            val intent = Intent(activity, BeaconComposeReplyActivity::class.java)
            intent.putExtra(extraConversationIdKey, conversationId)
            activity.startActivityForResult(intent, getRequestCode())
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_compose_reply)

        // The sheet opens expanded and can be swiped away. Hiding it only dispatches SaveDraft and
        // does not finish the activity here.
        BottomSheetBehavior.from(bottomSheet).apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            isHideable = true
            setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(
                    bottomSheet: View,
                    slideOffset: Float
                ) {
                }

                override fun onStateChanged(
                    bottomSheet: View,
                    newState: Int
                ) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        saveDraft()
                    }
                }
            })
        }

        // A tap outside the sheet saves the draft the same way a swipe-away does.
        findViewById<View>(R.id.touch_outside).setOnClickListener {
            saveDraft()
        }

        // Every text change sends the whole current text for validation. The returned watcher is
        // kept so renderState can detach it while it writes a draft.
        validationWatcher = message.afterTextChanged {
            viewModel.dispatch(ValidateForm(message.text.toString()))
        }

        // Null states and events are ignored. Because the view model survives recreation, the last
        // state is delivered again to the new observer.
        viewModel.viewState.observe(this, Observer { state ->
            state?.let { renderState(state) }
        })
        viewModel.effects.observe(this, Observer { events ->
            events?.let { handleEvent(it) }
        })
        // LoadForm runs only when there is no saved state. After a recreation, the retained view
        // model already holds the form.
        if (savedInstanceState == null) {
            viewModel.dispatch(LoadForm(getIntentStringExtra(extraConversationIdKey)))
        }
    }

    /**
     * The draft is keyed by the conversation id from the launching intent, the same id used by
     * LoadForm and SendReply.
     */
    private fun saveDraft() {
        viewModel.dispatch(SaveDraft(getIntentStringExtra(extraConversationIdKey), message.text.toString()))
    }

    private fun close() {
        finish()
        // The animation override is applied right after finish, so the exit uses the slide-down
        // pair and not the default transition.
        overridePendingTransition(R.anim.hs_beacon_slide_in_down, R.anim.hs_beacon_slide_out_down)
    }

    fun handleEvent(event: ViewEvent) {
        when (event) {
            is Dismissed -> {
                openFileSelector()
            }
            is AttachmentDownloaded -> {
                val downloadedFile = event.downloadedFile
                val intent = FileIntentFactory.create(applicationContext, downloadedFile)
                startActivity(intent)
            }
            is Close -> {
                // When refresh is false, no result is set, so the caller receives the default
                // cancelled result.
                if (event.refresh) {
                    setResult(getResultCode())
                }
                close()
            }
        }
    }

    fun renderState(state: LoadState) {
        when (state) {
            is Form -> {
                // The attachment button is shown according to the loaded config's allowAttachments
                // flag.
                composerBottomBar.render(
                    viewVisible = state.config.allowAttachments,
                    sending = state.isSendable,
                    onAttachmentsClick = {
                        viewModel.dispatch(ClearForm)
                    },
                    onSendReplyClick = {
                        sendReply(message.text.toString())
                    }
                )

                // Downloads are written into the app's internal files directory. The uploaded
                // state and its attachmentId go together in the action.
                val onDownloadAttachment: (AttachmentState.Uploaded) -> Unit = {
                    val downloadPath = applicationContext.filesDir
                    viewModel.dispatch(DownloadAttachment(it, it.attachmentId, downloadPath))
                }
                val onRemoveAttachment: (AttachmentState.Uploaded) -> Unit = {
                    viewModel.dispatch(DeleteAttachment(it))
                }

                // Attachment views are rebound only when the map differs from the last one
                // rendered, so a Form state that changes only the draft or sending flag does not
                // rebind every attachment again.
                if (state.attachments != attachmentStates) {
                    attachmentStates = state.attachments
                    // Every value in the new map is rebound, not only the changed ones. Only the
                    // uploading, downloading, downloaded and deleted wrappers have an inner state
                    // to bind; any other value is skipped.
                    attachmentStates.values.forEach { attachmentState ->
                        when (attachmentState) {
                            is UploadingAttachment -> attachmentState.attachmentState
                            is DownloadingAttachment -> attachmentState.attachmentState
                            is DownloadedAttachment -> attachmentState.attachmentState
                            is DeletedAttachment -> attachmentState.attachmentState
                            else -> null
                        }?.let {
                            attachmentView.bindState(it, onDownloadAttachment, onRemoveAttachment)
                        }
                    }
                }

                val draft = state.draft
                message.apply {
                    // The watcher is detached while the draft is written back, so setText does not
                    // dispatch ValidateForm and feed another state through this method. It is
                    // re-attached afterward even when nothing changed.
                    removeTextChangedListener(validationWatcher)
                    // Only a draft that differs from the text is written back, so typing (which
                    // makes the draft equal the text) keeps the cursor where it is.
                    if (text.toString() != draft) {
                        setText(draft)
                        // Puts the cursor after the restored draft; length() is the length of the
                        // text just set, so an empty draft gives position 0.
                        setSelection(length())
                    }
                    addTextChangedListener(validationWatcher)
                }
            }
            is Sent -> {
                // Sent always reports RESULT_OK, unlike Close, which sets a result only when
                // refresh is true.
                setResult(Activity.RESULT_OK)
                close()
            }
            is Invalid -> {
                // Invalid shows the composer and bottom bar again after Sending or Error hid them,
                // and puts the required-field error on the message box.
                composeContainer.show()
                composerBottomBar.show()
                beaconMessage.hide()
                beaconLoading.hide()
                message.error = getString(R.string.hs_beacon_message_error_required)
            }
            is Sending -> {
                // While sending, only the loading view stays visible and the keyboard is
                // dismissed.
                beaconLoading.show()
                beaconLoading.hideKeyboard()
                beaconMessage.hide()
                composeContainer.hide()
                composerBottomBar.hide()
            }
            is Error -> {
                beaconMessage.show()
                // The retry action resends whatever text is in the message box at the moment it is
                // tapped, together with the current attachments.
                beaconMessage.showError(state) {
                    sendReply(message.text.toString())
                }
                beaconLoading.hide()
                beaconLoading.hideKeyboard()
                composerBottomBar.hide()
            }
            is AttachmentViewState.DeleteAttachmentError -> {
                // The snackbar is attached to the attachments view, so it appears near the list
                // where the delete was requested.
                val deleteErrorMessage = attachmentView.resources.getString(
                    R.string.hs_beacon_message_error_deleting_attachment
                )
                Snackbar.make(attachmentView, deleteErrorMessage, Snackbar.LENGTH_LONG).show()
            }
            // Shown when too many files are attached.
            is IdleAttachment -> {
                val attachmentErrorMessage = attachmentView.resources.getString(
                    R.string.hs_beacon_message_error_too_many_files
                )
                Snackbar.make(attachmentView, attachmentErrorMessage, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The message parameter shadows the message view field. The conversation id comes from the
     * intent, and the attachments are the values currently held by the attachments view.
     */
    private fun sendReply(message: String) {
        viewModel.dispatch(
            SendReply(
                conversationId = getIntentStringExtra(extraConversationIdKey),
                message = message,
                attachments = attachmentView.copyValues()
            )
        )
    }

    public override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled picks and results with no data Uri are ignored. The early return also covers a
        // non-null Intent with a null Uri.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val selectedFile = data.data ?: return

            // These local functions are passed by reference to handleAttachment, which calls one
            // of them depending on whether the file could be handled.
            fun uploadFileUri(handledAttachment: HandledAttachment) {
                viewModel.dispatch(
                    UploadAttachment(
                        totalAttachments = attachmentView.attachmentCount(),
                        attachment = Attachment.create(handledAttachment),
                        email = Beacon.email()
                    )
                )
            }

            fun showAttachmentError(message: String) {
                // Attachment errors are anchored on the compose container, unlike delete errors,
                // which are anchored on the attachments view.
                Snackbar.make(composeContainer, message, Snackbar.LENGTH_LONG).show()
            }

            handleAttachment(
                selectedFile,
                onHandled = ::uploadFileUri,
                onError = ::showAttachmentError
            )
        }
    }

    /**
     * super is not called, so back never finishes the activity by itself; only a Close event or a
     * Sent state does, after the draft is saved.
     */
    override fun onBackPressed() {
        saveDraft()
    }
}
