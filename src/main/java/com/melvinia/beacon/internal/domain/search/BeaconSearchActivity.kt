/*
 * Shows article search results in a paged list, driven by a view model that receives search
 * actions and sends back load states. A search term comes from the launching intent or from the
 * keyboard. performSearch resets the scroll listener, clears the adapter and dispatches an initial
 * search. Scrolling near the end of the list then dispatches paged searches for the same term.
 * render turns each state into list content, a loading row, an error view or a snackbar, and shows
 * or hides the message button.
 */
package com.melvinia.beacon.internal.domain.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.internal.common.BeaconToolbarActivity
import com.melvinia.beacon.internal.common.ComponentProvider
import com.melvinia.beacon.internal.common.DataViewActivity
import com.melvinia.beacon.internal.common.list.EndlessScrollListener
import com.melvinia.beacon.internal.common.widget.ClearableEditText
import com.melvinia.beacon.internal.core.model.BeaconArticleSearch
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory
import com.melvinia.beacon.internal.domain.article.BeaconArticleActivity
import com.melvinia.beacon.internal.domain.send.BeaconSendMessageActivity
import com.melvinia.beacon.internal.extensions.handleUpFromSecondary
import com.melvinia.beacon.internal.extensions.hideKeyboard
import com.melvinia.beacon.internal.extensions.setTextAndSelect
import com.melvinia.beacon.internal.extensions.tint
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.internal.store.SearchAction
import com.melvinia.beacon.internal.store.SearchState
import com.melvinia.beacon.ui.R

internal class BeaconSearchActivity : DataViewActivity() {
    private val searchView: ClearableEditText by lazy { findViewById<ClearableEditText>(R.id.search_view) }
    private val messageFab: FloatingActionButton by lazy { findViewById<FloatingActionButton>(R.id.get_in_touch) }
    private val recyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.beacon_data_recycler_view) }
    /**
     * Built through the search-type factory; ViewModelProviders ties it to this activity, so the
     * same view model is returned after a configuration change.
     */
    private val viewModel: BeaconViewModel by lazy {
        ViewModelProviders
            .of(
                this,
                ComponentProvider.getProvider(this).createViewModelFactory(BeaconViewModelFactory.FactoryType.SEARCH)
            )
            .get(BeaconViewModel::class.java)
    }
    private val searchAdapter = SearchResultsAdapter {
        openArticle(it)
    }
    /**
     * Assigned in onCreate. LiveData delivers states only once the activity is started, so render
     * never runs before this is set.
     */
    private lateinit var moreItemsScrollListener: EndlessScrollListener
    /**
     * The term that every page request uses. While it is empty, performSearch does nothing.
     */
    private var searchTerm: String = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_search)
        setupToolbarWithColors()

        // Null states are skipped; every other state goes to render.
        viewModel.viewState.observe(this, Observer { newState -> newState?.let { render(it) } })

        searchView.setOnEditorActionListener(EditorActionListener(this))
        messageFab.setOnClickListener(SendMessageClickListener(this))

        messageFab.contentBackground?.tint(primaryColor)

        setAdapter(searchAdapter)

        // The page number comes from the listener's own count, which performSearch restarts, and
        // is paired with the current searchTerm.
        moreItemsScrollListener = object : EndlessScrollListener(recyclerView.layoutManager as LinearLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                viewModel.dispatch(SearchAction.PagedSearch(searchTerm, page))
            }
        }

        recyclerView.addOnScrollListener(moreItemsScrollListener)

        // A null or empty extra skips the search, so the screen opens with an empty search box.
        val currentTerm = intent.getStringExtra(SEARCH_TERM_INTENT_KEY)
        if (!currentTerm.isNullOrEmpty()) {
            searchView.setTextAndSelect(currentTerm)
            searchTerm = currentTerm
            performSearch()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When the article screen finishes with resultArticle, a load error snackbar appears here.
        // Any other result goes to the superclass.
        if (requestCode == BeaconToolbarActivity.requestCodeArticle && resultCode == BeaconToolbarActivity.resultArticle) {
            Snackbar.make(searchView, searchView.resources.getString(R.string.hs_beacon_article_load_error), Snackbar.LENGTH_LONG).show()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    internal fun render(loadState: LoadState) {
        when (loadState) {
            is SearchState.ArticlesLoaded -> {
                // An empty first page shows the empty view and leaves the scroll listener as it
                // is. The message button below is still updated.
                if (loadState.articles.isEmpty()) {
                    showEmpty()
                } else {
                    // For example, a first page of three articles with hasMorePages false disables
                    // the listener, so scrolling to the end dispatches no PagedSearch.
                    if (!loadState.hasMorePages) {
                        moreItemsScrollListener.disableLoadMore()
                    }
                    searchAdapter.addItems(loadState.articles)
                    recyclerView.scheduleLayoutAnimation()
                    showContent()
                }

                if (loadState.messagingEnabled) {
                    messageFab.show()
                } else {
                    messageFab.hide()
                }
            }
            is SearchState.MoreArticlesLoaded -> {
                searchAdapter.hideLoadingMore()
                // finishLoading lets the listener request the next page again. When this was the
                // last page, it is disabled right after.
                moreItemsScrollListener.finishLoading()
                if (!loadState.hasMorePages) {
                    moreItemsScrollListener.disableLoadMore()
                }

                searchAdapter.addItems(loadState.articles)
            }
            // A next page is on its way: the loading row shows below the results so far.
            is LoadState.Empty -> {
                searchAdapter.showLoadingMore()
            }
            is LoadState.GenericFailure -> {
                // Treated as a failed later page: the results shown so far stay, the loading row
                // goes away and the listener is released, so scrolling can ask again.
                searchAdapter.hideLoadingMore()
                moreItemsScrollListener.finishLoading()
                Snackbar.make(recyclerView, getString(R.string.hs_beacon_search_error_more), Snackbar.LENGTH_LONG).show()
            }
            is LoadState.Loading -> {
                showLoading()
            }
            is LoadState.Failure -> {
                // The retry action runs performSearch again with the same searchTerm.
                showError(loadState) { performSearch() }
            }
        }
    }

    private fun openArticle(article: BeaconArticleSearch) {
        // The request code lets onActivityResult recognise the article screen's result.
        startActivityForResult(BeaconArticleActivity.createIntent(baseContext, article), BeaconToolbarActivity.requestCodeArticle)
    }

    internal fun performSearch() {
        if (searchTerm.isNotEmpty()) {
            searchView.setTextAndSelect(searchTerm)
            // Resetting before clearing makes page counting start over for the new term, so older
            // pages are not appended to its results.
            moreItemsScrollListener.reset()
            searchAdapter.clearItems()
            viewModel.dispatch(SearchAction.InitialSearch(searchTerm))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Detaches the listener so the recycler view stops calling into this activity once it is
        // destroyed.
        recyclerView.removeOnScrollListener(moreItemsScrollListener)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                handleUpFromSecondary()
                true
            }
            R.id.menu_close -> {
                // closeWithResult is used here instead of up navigation.
                closeWithResult()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private class EditorActionListener(private val activity: BeaconSearchActivity) : TextView.OnEditorActionListener {
        /**
         * Returns true when the action is consumed; false lets the system handle it.
         */
        override fun onEditorAction(view: TextView?, actionCode: Int, event: KeyEvent?): Boolean {
            return when (actionCode) {
                EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_UNSPECIFIED -> {
                    // Search on the keyboard's search action or on the enter key; the enter key
                    // reports its down and its up, and the up was handled with the down.
                    if (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                        true
                    } else if (actionCode == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                        // The term is read from the field at this moment; edits made after it take
                        // effect only on the next search action.
                        activity.searchTerm = activity.searchView.text.toString()
                        activity.searchView.hideKeyboard()
                        activity.performSearch()
                        true
                    } else {
                        false
                    }
                }
                else -> false
            }
        }
    }

    internal class SendMessageClickListener(private val activity: BeaconSearchActivity) : View.OnClickListener {
        override fun onClick(view: View?) {
            // Starts the message screen without a request code, so onActivityResult gets no result
            // from it.
            activity.startActivity(Intent(activity, BeaconSendMessageActivity::class.java))
        }
    }

    companion object {
        /**
         * Intent extra that carries the initial term into onCreate.
         */
        private const val SEARCH_TERM_INTENT_KEY = "com.melvinia.beacon.SEARCH_TERM"

        fun createIntent(context: Context, query: String): Intent {
            val intent = Intent(context, BeaconSearchActivity::class.java)
            intent.putExtra(SEARCH_TERM_INTENT_KEY, query)
            // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing search screen in the
            // task instead of stacking a second one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return intent
        }
    }
}
