/*
 * Hosts the send-message form screen and keeps it in step with a BeaconViewModel. The activity
 * observes two LiveData streams from the model: viewState decides which of the loading, form, sent
 * and error views is visible, and effects triggers one-off actions such as opening the file picker
 * or a downloaded file. User input flows back the other way as dispatched actions: form edits,
 * attachment taps, attach, send and retry. Files picked in the chooser come back through
 * onActivityResult and are dispatched as uploads.
 */
package com.melvinia.beacon.internal.domain.send

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.LOLLIPOP
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.common.BeaconToolbarActivity
import com.melvinia.beacon.internal.common.ComponentProvider
import com.melvinia.beacon.internal.common.widget.BeaconAgentsView
import com.melvinia.beacon.internal.common.widget.BeaconComposerBottomBar
import com.melvinia.beacon.internal.common.widget.BeaconFormView
import com.melvinia.beacon.internal.common.widget.BeaconLoadingView
import com.melvinia.beacon.internal.common.widget.BeaconMessageView
import com.melvinia.beacon.internal.core.extensions.isValidForEmail
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory
import com.melvinia.beacon.internal.domain.conversations.BeaconConversationsActivity
import com.melvinia.beacon.internal.extensions.applyBeaconColor
import com.melvinia.beacon.internal.extensions.applyBeaconTextColour
import com.melvinia.beacon.internal.extensions.collapse
import com.melvinia.beacon.internal.extensions.expand
import com.melvinia.beacon.internal.extensions.handleAttachment
import com.melvinia.beacon.internal.extensions.handleUpFromSecondary
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.hideKeyboard
import com.melvinia.beacon.internal.extensions.openFile
import com.melvinia.beacon.internal.extensions.openFileSelector
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.AttachmentState
import com.melvinia.beacon.internal.store.AttachmentViewState
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.FormAction
import com.melvinia.beacon.internal.store.FormViewState
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.internal.store.ViewEvent
import com.melvinia.beacon.internal.store.initialScreenState
import com.melvinia.beacon.ui.R
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

internal class BeaconSendMessageActivity : BeaconToolbarActivity() {

    /**
     * Guards the first Form state only, so later Form states (for example after each validation)
     * do not reopen a toolbar that the keyboard has collapsed.
     */
    private var toolbarExpanded: Boolean = false
    /**
     * Created on first use in onCreate. ViewModelProviders keeps the same instance across
     * configuration changes, so form state survives rotation.
     */
    private val viewModel: BeaconViewModel by lazy {
        val beaconViewModelFactory = ComponentProvider.getProvider(this)
            .createViewModelFactory(BeaconViewModelFactory.FactoryType.SEND_MESSAGE)
        ViewModelProviders.of(this, beaconViewModelFactory)
            .get(BeaconViewModel::class.java)
    }

    /**
     * Each lookup runs once and caches its result, so none of these views may be read before
     * setContentView in onCreate.
     */
    private val beaconBottomBar: BeaconComposerBottomBar by lazy {
        findViewById<BeaconComposerBottomBar>(R.id.beacon_send_message_bottom_bar)
    }

    private val beaconAgents: BeaconAgentsView by lazy {
        findViewById<BeaconAgentsView>(R.id.beacon_messages_agents)
    }

    private val beaconForm: BeaconFormView by lazy {
        findViewById<BeaconFormView>(R.id.beacon_message_form)
    }

    private val beaconSent: View by lazy {
        findViewById<View>(R.id.beacon_message_sent)
    }

    private val goToPreviousMessagesButton: Button by lazy {
        findViewById<Button>(R.id.message_action_sent_previous_messages)
    }

    private val beaconLoading: BeaconLoadingView by lazy {
        findViewById<BeaconLoadingView>(R.id.beacon_message_loading)
    }

    private val beaconMessage: BeaconMessageView by lazy {
        findViewById<BeaconMessageView>(R.id.beacon_message_error_view)
    }

    private val appBarLayout: AppBarLayout by lazy {
        findViewById<AppBarLayout>(R.id.appbar_layout)
    }

    private val collapsingToolbar: CollapsingToolbarLayout by lazy {
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
    }

    private val toolbarExpandedContent: View by lazy {
        findViewById<View>(R.id.toolbar_expanded_content)
    }

    private val expandedTitle: TextView by lazy {
        findViewById<TextView>(R.id.toolbar_expanded_title)
    }

    private val toolbarHeader: TextView by lazy {
        findViewById<TextView>(R.id.beacon_message_toolbar_header)
    }

    private val toolbarSubtitle: TextView by lazy {
        findViewById<TextView>(R.id.beacon_message_toolbar_subtitle)
    }

    /**
     * Replaced with every Form state that handleViewState receives.
     */
    private var lastViewState: FormViewState.Form = initialScreenState()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_send_message)

        // Captured as a resource id so the offset listener resolves the string only when the bar
        // is fully collapsed.
        val toolbarTitle = R.string.hs_beacon_message_toolbar_title

        // Shows the title only while the toolbar is fully collapsed
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // -1 means the range has not been measured yet; it is read once on the first offset
            // callback. showToolbar makes sure the blank title is set only once per change, not on
            // every scroll step.
            private var scrollRange = -1
            private var showToolbar = false

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                // verticalOffset runs from 0 down to minus the range. With a range of 200, an
                // offset of -200 gives 0, meaning the bar is fully collapsed.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.title = getString(toolbarTitle)
                    showToolbar = true
                } else if (showToolbar) {
                    collapsingToolbar.title = " "
                    showToolbar = false
                }
            }
        })

        // Starts blank because the expanded header has its own title views; the listener shows the
        // real title only once the bar is fully collapsed.
        collapsingToolbar.title = " "
        setSupportActionBar(toolbar)
        enableHomeUp()
        expandedTitle.applyBeaconTextColour()
        toolbarHeader.applyBeaconTextColour()
        toolbarSubtitle.applyBeaconTextColour()
        collapsingToolbar.setCollapsedTitleTextColor(primaryTextColor)
        collapsingToolbar.setBackgroundColor(primaryColor)
        appBarLayout.setBackgroundColor(primaryColor)
        collapsingToolbar.setContentScrimColor(primaryColor)
        goToPreviousMessagesButton.applyBeaconColor()
        goToPreviousMessagesButton.applyBeaconTextColour()
        // statusBarColor exists only from Lollipop onward.
        if (SDK_INT >= LOLLIPOP) {
            window.statusBarColor = primaryColor
        }

        // An open keyboard collapses the app bar so the form keeps room on screen.
        KeyboardVisibilityEvent.setEventListener(this, KeyboardVisibilityEventListener { isOpen ->
            if (isOpen) setToolbarExpanded(false)
        })

        beaconAgents.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER)

        // Finishes after launching, so going back does not return to the sent screen.
        goToPreviousMessagesButton.setOnClickListener {
            BeaconConversationsActivity.launch(this)
            finish()
        }

        // Null states and events are ignored; each non-null value is routed to the matching
        // handler.
        viewModel.viewState.observe(this, Observer { viewState: LoadState? ->
            viewState?.let { handleViewState(it) }
        })

        viewModel.effects.observe(this, Observer { viewEvent ->
            viewEvent?.let { handleViewEvent(it) }
        })

        // Runs only on a fresh start. After recreation, the retained model already holds its
        // state, and LiveData redelivers the latest value to the new observer.
        if (savedInstanceState == null) {
            viewModel.dispatch(FormAction.Cancel)
        }
    }

    /**
     * Expanding shows the expanded content before animating. Collapsing leaves that content's
     * visibility as it is.
     */
    private fun setToolbarExpanded(expanded: Boolean) {
        if (expanded) {
            toolbarExpandedContent.show()
            expandedTitle.show()
            appBarLayout.expand()
        } else {
            appBarLayout.collapse()
        }
    }

    /**
     * Dismissed opens the file selector. AttachmentDownloaded tries to open the file, and a
     * failure shows a snackbar that singles out the case where no app can handle it.
     */
    fun handleViewEvent(event: ViewEvent) {
        when (event) {
            is ViewEvent.Dismissed -> {
                openFileSelector()
            }
            is ViewEvent.AttachmentDownloaded -> {
                openFile(event.downloadedFile) { exception ->
                    val message = if (exception is ActivityNotFoundException) {
                        getString(R.string.hs_beacon_error_open_activity_not_found)
                    } else {
                        getString(R.string.hs_beacon_error_open_unknown)
                    }

                    Snackbar.make(beaconForm, message, Snackbar.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Branches are tested in order and the first match wins. FormSubmitError and FormLoadError are
     * LoadState.Failure values, as showError's parameter shows, so they must come before the
     * generic Failure branch or they would lose their retry action.
     */
    fun handleViewState(state: LoadState) {
        when {
            // Loaded shows only the loading view, hiding the keyboard first.
            state is LoadState.Loaded -> {

                beaconLoading.hideKeyboard()

                beaconSent.hide()
                beaconForm.hide()
                beaconMessage.hide()
                beaconLoading.show()
                beaconBottomBar.hide()
            }
            state is FormViewState.Form -> {
                lastViewState = state

                beaconSent.hide()
                beaconLoading.hide()
                beaconMessage.hide()
                beaconForm.show()
                beaconBottomBar.show()

                if (!toolbarExpanded) {
                    toolbarExpanded = true
                    setToolbarExpanded(true)
                }

                beaconAgents.showAgents(state.agents)
                // Each data change re-validates the whole form by dispatching ValidateForm with a
                // fresh copy of all fields. Tapping an attachment downloads it into the app's
                // filesDir. The email field is requested only when no user is logged in.
                beaconForm.bindState(
                        state = state,
                        itemClick = { attachmentState ->
                            viewModel.dispatch(
                                    AttachmentAction.DownloadAttachment(
                                            attachmentState,
                                            attachmentState.attachmentId,
                                            applicationContext.filesDir
                                    )
                            )
                        },
                        deleteClick = { attachment ->
                            viewModel.dispatch(AttachmentAction.DeleteAttachment(attachment))
                        },
                        dataValueChanged = {
                            viewModel.dispatch(FormAction.ValidateForm(beaconForm.collectFormData()))
                        },
                        shouldFetchEmail = !Beacon.isLoggedIn()
                )

                // Attach requires a valid email from users who are not logged in. For example, an
                // anonymous user who typed "abc" sees the error snackbar and nothing is
                // dispatched; otherwise Submit is dispatched.
                beaconBottomBar.bindState(
                        allowAttachment = state.formOptions.allowAttachments,
                        formValid = state.formValid,
                        attachFile = {
                            if (!Beacon.isLoggedIn() && !beaconForm.collectFormData().email.isValidForEmail()) {
                                showInvalidEmailError()
                            } else viewModel.dispatch(FormAction.Submit)
                        },
                        sendMessage = { sendMessage() }
                )

                // Missing fields are marked again on every Form state, so the marks follow the
                // latest validation.
                state.missingFields.let {
                    beaconForm.showMissingFields(it)
                }

            }
            // Hidden shows the sent screen. It sets RESULT_OK so a caller that used startForResult
            // receives that code when this activity finishes.
            state is FormViewState.Hidden -> {
                appBarLayout.collapse()
                beaconSent.hideKeyboard()

                beaconSent.show()
                beaconLoading.hide()
                beaconForm.hide()
                beaconMessage.hide()
                beaconBottomBar.hide()

                setResult(Activity.RESULT_OK)
            }
            // Retry after a submit error sends whatever the form holds at that moment. Retry after
            // a load error dispatches Clear.
            state is FormViewState.FormSubmitError -> {
                showError(
                        state,
                        onRetryAction = { sendMessage() }
                )
            }
            state is FormViewState.FormLoadError -> {
                showError(
                        state,
                        onRetryAction = { viewModel.dispatch(FormAction.Clear) }
                )
            }
            state is AttachmentViewState.DeleteAttachmentError -> {
                Snackbar.make(beaconForm, beaconForm.resources.getString(
                        R.string.hs_beacon_message_error_deleting_attachment),
                        Snackbar.LENGTH_LONG)
                        .show()
            }
            // IdleAttachment is reported with the too-many-files message.
            state is AttachmentViewState.IdleAttachment -> {
                Snackbar.make(beaconForm, beaconForm.resources.getString(
                        R.string.hs_beacon_message_error_too_many_files),
                        Snackbar.LENGTH_LONG)
                        .show()
            }
            // Any other failure shows the error view with no retry button.
            state is LoadState.Failure -> {
                showError(state, null)
            }
        }
    }

    /**
     * Form data is collected at call time, so a retry sends the current field values, not those of
     * the first attempt.
     */
    private fun sendMessage() {
        viewModel.dispatch(FormAction.SendMessage(beaconForm.collectFormData()))
    }

    /**
     * Uses the window's content root as the snackbar anchor, so the error can show even while the
     * form is hidden.
     */
    private fun showInvalidEmailError() {
        val rootView =
                window.decorView.findViewById<ViewGroup>(android.R.id.content)
        Snackbar.make(rootView, rootView.resources.getString(R.string.hs_beacon_message_error_attachment_email_not_valid), Snackbar.LENGTH_LONG)
                .show()
    }

    /**
     * Hides every other view and the keyboard; a null onRetryAction is passed through to
     * BeaconMessageView as is.
     */
    fun showError(error: LoadState.Failure, onRetryAction: (() -> Unit)?) {
        beaconForm.hideKeyboard()

        beaconSent.hide()
        beaconLoading.hide()
        beaconForm.hide()
        beaconBottomBar.hide()

        beaconMessage.showError(error, onRetryAction)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful pick that carries a URI is uploaded. totalAttachments is counted
        // before the new file is added.
        if (resultCode == Activity.RESULT_OK && data?.data != null) {
            handleAttachment(
                    originalUri = data.data!!,
                    onHandled = {
                        viewModel.dispatch(
                                AttachmentAction.UploadAttachment(
                                        totalAttachments = beaconForm.getAttachmentCount(),
                                        attachment = Attachment.create(it),
                                        email = beaconForm.collectFormData().email
                                )
                        )
                    },
                    onError = { errorMessage ->
                        Snackbar.make(beaconForm, errorMessage, Snackbar.LENGTH_LONG)
                                .show()
                    }
            )
        }
        // Dispatched for every result, including cancelled picks and other request codes.
        viewModel.dispatch(FormAction.Reset)
    }

    /**
     * Adds the quit menu; its close item is handled in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // Up and close are consumed here and return true, so the superclass never sees them.
        if (id == android.R.id.home) {
            handleUpFromSecondary()
            return true
        }

        if (id == R.id.menu_close) {
            closeWithResult()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Uses requestCodeSendMessage so the calling activity can tell this result apart from
         * others.
         */
        fun startForResult(context: Activity) {
            context.startActivityForResult(Intent(context, BeaconSendMessageActivity::class.java), BeaconToolbarActivity.requestCodeSendMessage)
        }

        /**
         * Starts without a request code, so no result reaches the caller.
         */
        fun start(context: Context) {
            val launchIntent = Intent(context, BeaconSendMessageActivity::class.java)
            context.startActivity(launchIntent)
        }
    }
}
