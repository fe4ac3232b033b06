/*
 * Shows one conversation's threads in a reversed list and reacts to the states a shared view model
 * emits. onCreate wires the views and scroll paging, starts observing viewState, then dispatches
 * the first Load; renderState turns each LoadState into list, title, reply-button and snackbar
 * updates. Scrolling dispatches LoadMore with a page number, and MoreLoaded appends those threads.
 * Attachment taps dispatch a download into the cache directory, and a downloaded file is opened. A
 * finished reply from the compose screen reloads the conversation and reports RESULT_OK to whoever
 * started this activity.
 */
package com.melvinia.beacon.internal.domain.conversation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.internal.common.DataViewActivity
import com.melvinia.beacon.internal.common.ComponentProvider
import com.melvinia.beacon.internal.common.list.EndlessScrollListener
import com.melvinia.beacon.internal.common.widget.refreshlayout.DelegatedSwipeRefreshLayout
import com.melvinia.beacon.internal.common.widget.refreshlayout.RefreshDelegateInterface
import com.melvinia.beacon.internal.core.model.BeaconNotification
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory
import com.melvinia.beacon.internal.domain.conversation.reply.BeaconComposeReplyActivity
import com.melvinia.beacon.internal.extensions.applyBeaconColor
import com.melvinia.beacon.internal.extensions.applyBeaconTextColour
import com.melvinia.beacon.internal.extensions.getIntentStringExtra
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.hideKeyboard
import com.melvinia.beacon.internal.extensions.openFile
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.model.BeaconConversationPreview
import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.AttachmentState
import com.melvinia.beacon.internal.store.AttachmentViewState
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.ConversationState
import com.melvinia.beacon.internal.store.LoadConversationAction
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.ui.R

internal class BeaconConversationActivity : DataViewActivity() {

    private val conversationTitle: TextView by lazy { findViewById<TextView>(R.id.conversation_title) }
    private val openReplyButton by lazy { findViewById<Button>(R.id.beacon_open_reply) }
    private val refreshLayout by lazy { findViewById<DelegatedSwipeRefreshLayout>(R.id.conversation_refresh_layout) }
    private val recyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.beacon_data_recycler_view) }
    /**
     * Built on first access with the conversation id from the intent; the adapter's attachment
     * callback dispatches a download of that attachment into the app cache directory.
     */
    private val conversationAdapter by lazy {
        ConversationAdapter(getConversationId(this)) { attachment, conversationId ->
            val downloadDirectory = applicationContext.cacheDir
            viewModel.dispatch(AttachmentAction.DownloadThreadAttachment(conversationId, attachment, downloadDirectory))
        }
    }
    /**
     * Created lazily from the conversation-type factory; ViewModelProviders scopes it to this
     * activity, so the same instance keeps its state across configuration changes.
     */
    private val viewModel: BeaconViewModel by lazy {
        val factory = ComponentProvider.getProvider(this).createViewModelFactory(BeaconViewModelFactory.FactoryType.CONVERSATION)
        ViewModelProviders.of(this, factory).get(BeaconViewModel::class.java)
    }

    /**
     * Assigned in onCreate before loadConversation runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var moreItemsScrollListener: EndlessScrollListener

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.hs_beacon_activity_conversation)

        refreshLayout.setOnRefreshListener { refreshConversation(this) }
        // Lets the refresh layout ask the data view whether its content can still scroll up, which
        // decides whether a pull gesture starts a refresh.
        refreshLayout.setViewDelegate(object : RefreshDelegateInterface {
            override fun canChildScrollUp(): Boolean {
                return dataView.canScrollUp()
            }
        })

        setAdapter(conversationAdapter)

        with(recyclerView) {
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            isClickable = false
            scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        }

        // Assumes setAdapter left a LinearLayoutManager on the list; any other manager makes this
        // cast throw.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        moreItemsScrollListener = object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                loadMore(this@BeaconConversationActivity, page)
            }
        }
        recyclerView.addOnScrollListener(moreItemsScrollListener)
        // With reverseLayout, position 0 is drawn at the bottom and the list fills from the bottom
        // edge, so scrollToPosition(0) in renderState lands on the bottom of the list.
        with(recyclerView.layoutManager as LinearLayoutManager) {
            stackFromEnd = true
            reverseLayout = true
        }

        // Clears any layout animation so items appear without the layout's entry animation.
        recyclerView.layoutAnimation = null
        refreshLayout.setColorSchemeColors(primaryColor)
        findViewById<ImageView>(R.id.conversation_close).setOnClickListener { finish() }
        openReplyButton.setOnClickListener { openReply(this) }

        viewModel.viewState.observe(this, Observer<LoadState> { state ->
            state?.let { renderState(it) }
        })

        loadConversation()
    }

    private fun loadConversation() {
        // Resetting the paging listener and clearing the adapter first makes a refresh replace the
        // threads, because the Loaded branch only appends with addThreads.
        moreItemsScrollListener.reset()
        conversationAdapter.clear()

        viewModel.dispatch(LoadConversationAction.Load(getConversationId(this)))
    }

    /**
     * Called by the viewState observer for every non-null state; each branch handles one state
     * type, and the attachment states share this stream with the conversation states.
     */
    fun renderState(state: LoadState) {
        when (state) {
            is ConversationState.Loaded -> {
                refreshLayout.setRefreshing(false)

                conversationTitle.text = state.conversation.subject
                // Without this, scrolling to the end would keep dispatching LoadMore for pages
                // that do not exist.
                if (!state.conversation.hasMoreThreads) {
                    moreItemsScrollListener.disableLoadMore()
                }
                conversationAdapter.addThreads(state.conversation.threads)
                dataView.showContent()
                // Only scrolls when at least one item exists, so an empty conversation skips the
                // call.
                if (conversationAdapter.getItemCount() > 0) {
                    recyclerView.scrollToPosition(0)
                }

                // A saved draft switches the button to the continue-writing text and its fixed
                // colours and background; otherwise it gets the reply text and the beacon colours.
                if (state.conversation.hasDraft) {
                    openReplyButton.text = resources.getString(R.string.hs_beacon_message_action_continue_writing)
                    openReplyButton.setTextColor(ContextCompat.getColor(baseContext, R.color.hs_beacon_conversation_continue_writing_text_color))
                    openReplyButton.setBackgroundResource(R.drawable.hs_beacon_continue_writing_bg)
                } else {
                    openReplyButton.text = resources.getString(R.string.hs_beacon_message_action_reply)
                    openReplyButton.applyBeaconColor()
                    openReplyButton.applyBeaconTextColour()
                }
                openReplyButton.show()
            }
            is ConversationState.MoreLoaded -> {
                // finishLoading lets the scroll listener fire the next page request; the load-more
                // flag is then switched off if the model reports no further threads.
                conversationAdapter.hideLoadingMore()
                moreItemsScrollListener.finishLoading()
                if (!state.hasMoreThreads) {
                    moreItemsScrollListener.disableLoadMore()
                }
                conversationAdapter.addThreads(state.threads)
            }
            is ConversationState.Failed -> {
                // Stops the refresh spinner, shows the error with a retry that reloads from
                // scratch, and hides the reply button so no reply starts on a conversation that
                // failed to load.
                refreshLayout.setRefreshing(false)
                dataView.showError(state) {
                    refreshConversation(this)
                }
                dataView.hideKeyboard()
                openReplyButton.hide()
            }
            is AttachmentViewState.DownloadingThreadAttachment -> {
                Snackbar.make(recyclerView, getString(R.string.hs_beacon_attachment_downloading_please_wait, state.attachment.filename), Snackbar.LENGTH_LONG).show()
            }
            is AttachmentViewState.DownloadThreadAttachment -> {
                // Dispatches the attachment from this state back to the view model as a download
                // action, again with the cache directory as destination.
                viewModel.dispatch(AttachmentAction.DownloadThreadAttachment(state.conversationId, state.attachment, applicationContext.cacheDir))
            }
            is AttachmentViewState.DownloadedThreadAttachment -> {
                // The error callback tells apart the case where no installed activity can open the
                // file from any other failure and shows a matching message.
                openFile(state.downloadedFile, { error ->
                    val errorMessage = when (error) {
                        is ActivityNotFoundException -> {
                            getString(R.string.hs_beacon_error_open_activity_not_found)
                        }
                        else -> {
                            getString(R.string.hs_beacon_error_open_unknown)
                        }
                    }
                    Snackbar.make(dataView, errorMessage, Snackbar.LENGTH_LONG).show()
                })
            }
            is AttachmentViewState.DownloadingError -> {
                Snackbar.make(dataView, state.throwable.localizedMessage, Snackbar.LENGTH_LONG).show()

            }

            is LoadState.Loaded -> {
                // The loading view shows only when no pull-to-refresh is in progress.
                if (!refreshLayout.isRefreshing()) {
                    dataView.showLoading()
                }
            }

            is LoadState.Empty -> conversationAdapter.showLoadingMore()

            is LoadState.GenericFailure -> {
                // Treats the failure as a failed page load: hides the footer and calls
                // finishLoading so a later scroll can request the page again.
                conversationAdapter.hideLoadingMore()
                moreItemsScrollListener.finishLoading()
                Snackbar.make(recyclerView, getString(R.string.hs_beacon_error_loading_more), Snackbar.LENGTH_LONG).show()
            }
        }
    }

    private fun refreshAfterReply() {
        // RESULT_OK goes back to the activity that used startForReply, so it knows a reply was
        // made here.
        setResult(Activity.RESULT_OK)
        loadConversation()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A sent reply shows a confirmation before reloading; the compose screen's own result code
        // at the next check reloads without the message.
        if (requestCode == BeaconComposeReplyActivity.getRequestCode() && resultCode == Activity.RESULT_OK) {
            Snackbar.make(dataView, R.string.hs_beacon_conversations_reply_sent, Snackbar.LENGTH_LONG).show()
            refreshAfterReply()
        }
        if (requestCode == BeaconComposeReplyActivity.getRequestCode() && resultCode == BeaconComposeReplyActivity.getResultCode()) {
            refreshAfterReply()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Both launch paths store the conversation id under the same extra key that getConversationId
     * reads back.
     */
    companion object ActivityLauncher {

        /**
         * Returned by getRequestCode so the launching activity can match this screen's result in
         * its own onActivityResult.
         */
        private val REQUEST_CODE = 100
        private val EXTRA_CONVERSATION_ID = "com.melvinia.beacon.EXTRA_MESSAGE"

        fun startForReply(context: Activity, message: BeaconConversationPreview) {
            val intent = Intent(context, BeaconConversationActivity::class.java)
            intent.putExtra(EXTRA_CONVERSATION_ID, message.id)
            // Started for a result so refreshAfterReply's RESULT_OK reaches the caller.
            context.startActivityForResult(intent, REQUEST_CODE)
        }

        fun createIntent(context: Context, notification: BeaconNotification): Intent {
            val intent = Intent(context, BeaconConversationActivity::class.java)
            // CLEAR_TOP brings an existing instance of this activity to the front and finishes any
            // activities above it in the task, instead of stacking a second copy when opened from
            // a notification.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(EXTRA_CONVERSATION_ID, notification.conversationId)
            return intent
        }

        fun getRequestCode(): Int {
            return REQUEST_CODE
        }

        private fun getConversationId(activity: BeaconConversationActivity): String {
            return activity.getIntentStringExtra(EXTRA_CONVERSATION_ID)
        }

        /**
         * A refresh is a full reload: the listener is reset, the list is cleared and Load is
         * dispatched again.
         */
        private fun refreshConversation(activity: BeaconConversationActivity) {
            activity.loadConversation()
        }

        /**
         * The page number comes straight from the endless scroll listener.
         */
        private fun loadMore(activity: BeaconConversationActivity, page: Int) {
            activity.viewModel.dispatch(LoadConversationAction.LoadMore(getConversationId(activity), page))
        }

        private fun openReply(activity: BeaconConversationActivity) {
            BeaconComposeReplyActivity
                    .start(activity, getConversationId(activity))

            // Must follow the start call so the compose screen slides in with these animations
            // instead of the default transition.
            activity.overridePendingTransition(R.anim.hs_beacon_slide_in_up, R.anim.hs_beacon_slide_out_up)
        }
    }
}
