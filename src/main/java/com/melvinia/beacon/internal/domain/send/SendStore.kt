/*
 * Holds the contact form's view state for sending a message. dispatch routes form, attachment and
 * login actions, posting view states to a LiveData and one-off view events to an EventQueue.
 * loadForm builds the cached form once from agents and custom fields fetched on the I/O context.
 * After that, the form is copied and reposted whenever attachments change or validation runs.
 * validateFields, putAttachment and ValidateForm all read that form, so a Cancel or Clear must
 * have finished loading it first, or the lateinit access throws. Sending validates first, logs in
 * by email when needed, then posts the created result or a submit error.
 */
package com.melvinia.beacon.internal.domain.send

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.extensions.isValidForEmail
import com.melvinia.beacon.internal.domain.attachments.AttachmentMiddleware
import com.melvinia.beacon.internal.model.emptyCustomFieldValue
import com.melvinia.beacon.internal.repository.BeaconRepository
import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.AttachmentState
import com.melvinia.beacon.internal.store.AttachmentViewState
import com.melvinia.beacon.internal.store.AuthAction
import com.melvinia.beacon.internal.store.ContactFormData
import com.melvinia.beacon.internal.store.EventQueue
import com.melvinia.beacon.internal.store.FormAction
import com.melvinia.beacon.internal.store.FormViewState
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.internal.store.MissingFields
import com.melvinia.beacon.internal.store.Store
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewEvent
import com.melvinia.beacon.internal.store.noMissingFields
import kotlin.coroutines.experimental.CoroutineContext
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch

/**
 * Both coroutine contexts are constructor parameters with defaults, so callers choose where
 * launched UI work and background fetches run.
 */
internal class SendStore(
    private val datastore: BeaconDatastore,
    private val attachmentReducer: AttachmentMiddleware,
    private val repository: BeaconRepository,
    private val createConversation: CreateConversationUseCase,
    private val uiContext: CoroutineContext = UI,
    private val ioContext: CoroutineContext = CommonPool
) : Store {

    companion object {
        private const val RETRY_COUNT = 3

        /**
         * True only when some entry is an UploadingAttachment whose attachmentState is Uploading;
         * an UploadingAttachment in any other attachment state does not block sending.
         */
        private fun Map<String, AttachmentViewState>.hasUploadingAttachment() =
            this.values.find { it is AttachmentViewState.UploadingAttachment && it.attachmentState is AttachmentState.Uploading } != null

        /**
         * An invalid address is ignored silently, so a Login action with a bad email changes
         * nothing.
         */
        private fun loginWithEmail(email: String) {
            if (email.isValidForEmail()) {
                Beacon.login(email)
            }
        }
    }

    val viewStateLiveData = MutableLiveData<LoadState>()

    private val effects = EventQueue<ViewEvent>()

    /**
     * Assigned only inside loadForm's coroutine; every later action replaces it with a copy, never
     * mutates it.
     */
    private lateinit var form: FormViewState.Form
    /**
     * Field-only result of the last ValidateForm, without the attachment check; starts false, so
     * attachment updates before any validation keep formValid false.
     */
    private var fieldsValid = false

    override fun dispatch(action: StoreAction, previousState: LoadState) {
        when (action) {
            is FormAction.Reset -> postEffect(ViewEvent.Opened)
            is FormAction.Submit -> postEffect(ViewEvent.Dismissed)
            is AttachmentAction -> attachmentReducer.reduce(action) { state: AttachmentViewState, filename: String ->
                when (state) {
                    is AttachmentViewState.IdleAttachment,
                    is AttachmentViewState.DownloadingError,
                    is AttachmentViewState.DeleteAttachmentError -> postViewState(state)
                    else -> {
                        // A downloaded attachment both raises a one-off event and is stored in the
                        // form like the other non-error states.
                        if (state is AttachmentViewState.DownloadedAttachment) {
                            postEffect(ViewEvent.AttachmentDownloaded(state.downloadedFile))
                        }
                        putAttachment(filename, state)
                    }
                }
            }
            is FormAction.Cancel, is FormAction.Clear -> loadForm()

            is FormAction.SendMessage -> launch(uiContext) {
                postViewState(LoadState.Loaded)
                // On failure only the missing-field markers are posted; nothing is sent and no
                // login happens.
                val (valid, missingFields) = validateFields(action.formFieldValues)
                if (!valid) {
                    applyValidation(missingFields)
                    return@launch
                }

                try {
                    // !missingFields.email holds when the email is valid or the user is already
                    // logged in; loginIfNeeded rechecks the login state.
                    loginIfNeeded(action.formFieldValues.email, !missingFields.email)
                    val result = createConversation.create(action)
                    postViewState(result)
                } catch (e: Throwable) {
                    // Any throwable from login or conversation creation becomes a FormSubmitError
                    // view state instead of escaping the coroutine.
                    postViewState(FormViewState.FormSubmitError(e))
                }
            }

            is FormAction.ValidateForm -> {
                // The missing fields are not copied into the form here, so the markers shown only
                // change on SendMessage.
                val (formValid, missingFields) = validateFields(action.formFieldValues)
                // Kept apart from formValid so putAttachment can recombine it with the current
                // upload status.
                fieldsValid = missingFields.isValid
                form = form.copy(formValid = formValid)
                postViewState(form)
            }
            is AuthAction.Login -> loginWithEmail(action.email)
            else -> postViewState(LoadState.NotLoaded)
        }
    }

    fun postEffect(event: ViewEvent) {
        effects.postValue(event)
    }

    fun postViewState(viewState: LoadState) {
        viewStateLiveData.postValue(viewState)
    }

    override val state: LiveData<LoadState>
        get() = viewStateLiveData

    override val events: EventQueue<ViewEvent>
        get() = effects

    private fun loadForm() {
        // A form that already exists is reposted unchanged, keeping its attachments and markers;
        // the repository is queried only once per store.
        if (::form.isInitialized) {
            postViewState(form)
        } else {
            launch(uiContext) {
                try {
                    postViewState(LoadState.Loaded)
                    // Each async is awaited before the next starts, so the two fetches run one
                    // after the other.
                    val agents = async(ioContext) { repository.getAgents() }.await()
                    val customFields = async(ioContext) { repository.getCustomFields() }.await()
                    form = FormViewState.Form(
                        agents,
                        customFields,
                        datastore.contactFormOptions,
                        emptyMap(),
                        noMissingFields(),
                        false,
                        prefill = datastore.preFilledForm
                    )
                    postViewState(form)
                } catch (e: Throwable) {
                    // The form stays uninitialized on failure, so the next Cancel or Clear fetches
                    // again.
                    postViewState(FormViewState.FormLoadError(e))
                }
            }
        }
    }

    private fun validateFields(formFieldValues: ContactFormData): Pair<Boolean, MissingFields> {
        val customFieldsMissing = formFieldValues.customFields
            .keys
            .filter {
                val value = formFieldValues.customFields[it]
                // A custom field is missing only if required and its value is the empty custom
                // value or blank text; a required field holding "  " is missing, an optional blank
                // one is not.
                val isEmpty = value == emptyCustomFieldValue() || value?.value.isNullOrBlank()
                isEmpty && it.required
            }

        // Name and subject count only when the form options show them; the message is always
        // required.
        val nameMissing =
            (form.formOptions.showName && formFieldValues.name.isBlank())
        val subjectMissing =
            (form.formOptions.showSubject && formFieldValues.subject.isBlank())
        val messageMissing =
            (formFieldValues.message.isBlank())
        // A logged-in user passes with an empty email; otherwise the email must be valid.
        val emailMissing =
            (!datastore.isLoggedIn() && !formFieldValues.email.isValidForEmail())
        val missingFields =
            MissingFields(nameMissing, subjectMissing, messageMissing, emailMissing, customFieldsMissing)
        // The form can only be sent once the fields pass and no attachment is still uploading
        val formValid = missingFields.isValid && !form.attachments.hasUploadingAttachment()
        return formValid to missingFields
    }

    private fun putAttachment(filename: String, state: AttachmentViewState) {
        // Writing into a copy leaves the previous form's map untouched; a repeated filename
        // replaces its earlier state.
        val attachments = form.attachments.toMutableMap()
        attachments[filename] = state

        // The fields' last validation still counts, so a finished upload leaves Send disabled
        // while required fields are missing.
        form = form.copy(attachments = attachments, formValid = fieldsValid && !attachments.hasUploadingAttachment())
        postViewState(form)
    }

    private fun applyValidation(missingFields: MissingFields) {
        // This formValid ignores uploads and does not update fieldsValid, unlike ValidateForm.
        form = form.copy(missingFields = missingFields, formValid = missingFields.isValid)
        postViewState(form)
    }

    private fun loginIfNeeded(email: String, shouldLogin: Boolean) {
        // Logs in only when not already logged in and the caller saw a usable email.
        if (!datastore.isLoggedIn() && shouldLogin) {
            loginWithEmail(email)
        }
    }
}
