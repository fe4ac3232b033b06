/*
 * Shows a paged list of conversation previews backed by a view model, with pull-to-refresh, an
 * email prompt and a button to start a new message. onCreate sets the layout, wires the refresh
 * layout, scroll pager, button and state observer, then calls loadConversations. That call clears
 * the list, resets the pager and dispatches a Load action. Each LoadState the view model emits
 * goes through renderState, which picks between the email prompt, the list, an empty view, a
 * load-more spinner and error display.
 */
package com.melvinia.beacon.internal.domain.conversations

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.internal.common.ComponentProvider
import com.melvinia.beacon.internal.common.DataViewActivity
import com.melvinia.beacon.internal.common.list.EndlessScrollListener
import com.melvinia.beacon.internal.common.widget.BeaconEmailPromptView
import com.melvinia.beacon.internal.common.widget.refreshlayout.DelegatedSwipeRefreshLayout
import com.melvinia.beacon.internal.common.widget.refreshlayout.RefreshDelegateInterface
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory
import com.melvinia.beacon.internal.domain.conversation.BeaconConversationActivity
import com.melvinia.beacon.internal.domain.send.BeaconSendMessageActivity
import com.melvinia.beacon.internal.extensions.handleUpFromSecondary
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.hideKeyboard
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.extensions.tint
import com.melvinia.beacon.internal.model.BeaconConversationPreview
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.ConversationsAction
import com.melvinia.beacon.internal.store.ConversationsState
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.ui.R

internal class BeaconConversationsActivity : DataViewActivity() {

  /**
   * These views are found lazily on first use, so none may be touched before setContentView runs
   * in onCreate.
   */
  private val emailPrompt by lazy { findViewById<BeaconEmailPromptView>(R.id.beacon_email_prompt) }
  private val refreshLayout by lazy { findViewById<DelegatedSwipeRefreshLayout>(R.id.conversation_refresh_layout) }
  private val recyclerView by lazy { findViewById<RecyclerView>(R.id.beacon_data_recycler_view) }
  private val messageFab by lazy { findViewById<FloatingActionButton>(R.id.get_in_touch) }
  private val conversationsAdapter by lazy { ConversationsAdapter(::onConversationPreviewClicked) }

  /**
   * Built on first access from the factory for the conversations type. ViewModelProviders scopes
   * it to this activity, so it outlives configuration changes.
   */
  private val viewModel by lazy {
    val factory = ComponentProvider.getProvider(this)
      .createViewModelFactory(BeaconViewModelFactory.FactoryType.CONVERSATIONS)
    ViewModelProviders.of(this, factory).get(BeaconViewModel::class.java)
  }

  /**
   * Assigned in onCreate before the observer is registered and before loadConversations runs,
   * since both reach renderState or reset(), which use it.
   */
  private lateinit var moreItemsScrollListener: EndlessScrollListener

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.hs_beacon_activity_conversations)
    setupToolbar()

    refreshLayout.setOnRefreshListener {
      loadConversations()
    }
    refreshLayout.setViewDelegate(object : RefreshDelegateInterface {
      // Lets the swipe gesture start a refresh only once the data view can no longer scroll
      // upward.
      override fun canChildScrollUp() = dataView.canScrollUp()
    })
    refreshLayout.setColorSchemeColors(primaryColor)

    setAdapter(conversationsAdapter)
    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
    // Requests the next page when the list is scrolled near its end
    moreItemsScrollListener = object : EndlessScrollListener(layoutManager) {
      override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
        viewModel.dispatch(ConversationsAction.LoadMore(page))
      }
    }
    recyclerView.addOnScrollListener(moreItemsScrollListener)

    messageFab.setOnClickListener {
      BeaconSendMessageActivity.start(this)
    }
    messageFab.getContentBackground()?.tint(primaryColor)

    // Null emissions are skipped, so renderState always receives a state.
    viewModel.viewState.observe(this, androidx.lifecycle.Observer<LoadState> { it?.let(::renderState) })
    // Actions from the email prompt go straight to the view model.
    emailPrompt.setListener(viewModel::dispatch)

    loadConversations()
  }

  fun renderState(state: LoadState) {
    when (state) {
      is ConversationsState.MissingEmail -> {
        emailPrompt.show()
        dataView.hide()
      }
      is ConversationsState.EmailRequired -> emailPrompt.showEmailRequiredError()
      is ConversationsState.InvalidEmail -> emailPrompt.showInvalidEmailError()
      is ConversationsState.Conversations -> {
        refreshLayout.isRefreshing = false
        emailPrompt.hide()
        // This local shadows the lazy recyclerView property, hence the explicit this on the layout
        // animation call below.
        val recyclerView = dataView.recyclerView
        recyclerView.show()
        // An empty first page shows the empty view instead of the list. Button visibility is still
        // applied below either way.
        if (state.conversations.isEmpty()) {
          showEmpty()
        } else {
          // With no further pages, the listener stops asking for more, so scrolling to the end
          // dispatches nothing.
          if (!state.hasMore) {
            moreItemsScrollListener.disableLoadMore()
          }
          val padding = recyclerView.getResources().getDimensionPixelSize(R.dimen.hs_beacon_material_spacing_big)
          recyclerView.setPadding(padding, padding, padding, padding)
          conversationsAdapter.addItems(state.conversations)
          dataView.showContent()
          this.recyclerView.scheduleLayoutAnimation()
        }

        if (state.hideMessageFab) {
          messageFab.hide()
        } else {
          messageFab.show()
        }
      }
      is ConversationsState.MoreConversations -> {
        // Clearing the spinner and calling finishLoading lets the listener request the next page
        // on a later scroll. New items are appended to the ones already shown.
        conversationsAdapter.hideLoadingMore()
        moreItemsScrollListener.finishLoading()
        if (!state.hasMore) {
          moreItemsScrollListener.disableLoadMore()
        }
        conversationsAdapter.addItems(state.conversations)
      }
      is LoadState.Loaded -> {
        // While a pull-to-refresh is running, showContent is not called and the current view stays
        // as it is.
        if (!refreshLayout.isRefreshing) {
          showContent()
        }
      }
      is LoadState.Empty -> {
        // Empty here shows the load-more spinner at the list's end. An empty first page is handled
        // by the Conversations branch instead.
        conversationsAdapter.showLoadingMore()
      }
      is LoadState.GenericFailure -> {
        // A failed page load keeps the items already shown. It re-arms the listener so a later
        // scroll retries, and reports the error in a snackbar.
        conversationsAdapter.hideLoadingMore()
        moreItemsScrollListener.finishLoading()
        val msg = getString(R.string.hs_beacon_error_loading_more)
        Snackbar.make(recyclerView, msg, Snackbar.LENGTH_LONG).show()
      }
      is LoadState.Failure -> {
        // A full load failure replaces the screen with the error view. Its retry restarts loading
        // from the first page.
        refreshLayout.isRefreshing = false
        emailPrompt.hideKeyboard()
        emailPrompt.hide()
        showError(state) { loadConversations() }
      }
    }
  }

  private fun loadConversations() {
    // Clearing and resetting before dispatch makes the reply start a fresh list with page counting
    // restarted, rather than adding to old items.
    conversationsAdapter.clearItems()
    moreItemsScrollListener.reset()
    viewModel.dispatch(ConversationsAction.Load)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Only an OK result from the conversation screen triggers a full reload. Other results keep
    // the current list.
    if (requestCode == BeaconConversationActivity.getRequestCode() && resultCode == Activity.RESULT_OK) {
      loadConversations()
    }
    super.onActivityResult(requestCode, resultCode, data)
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.hs_beacon_quit, menu)
    return super.onCreateOptionsMenu(menu)
  }

  override fun onDestroy() {
    // Detaches the scroll listener added in onCreate.
    recyclerView.removeOnScrollListener(moreItemsScrollListener)
    super.onDestroy()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      android.R.id.home -> {
        handleUpFromSecondary()
        return true
      }
      R.id.menu_close -> {
        // The close menu item ends the flow through closeWithResult, while up navigation goes
        // through handleUpFromSecondary.
        closeWithResult()
        return true
      }
    }
    return super.onOptionsItemSelected(item)
  }

  private fun onConversationPreviewClicked(conversationPreview: BeaconConversationPreview) {
    BeaconConversationActivity.startForReply(this, conversationPreview)
  }

  companion object Launcher {
    /**
     * Starts the screen with a plain intent carrying no extras.
     */
    fun launch(context: Context) {
      context.startActivity(Intent(context, BeaconConversationsActivity::class.java))
    }
  }
}
