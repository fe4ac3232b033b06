/*
 * Shows a screen with a search field, a list of suggested items and footer buttons for previous
 * messages or a new message, all driven by BeaconViewModel. On each start the activity dispatches
 * an action to the view model, whose viewState emissions are rendered by handleState. A LoadState
 * may be Loading, Failure with a retry, a list of suggestions, an external link to open, or Empty,
 * which switches to the send-message screen and closes this one. Typing a query and pressing
 * search or enter opens BeaconSearchActivity, and results from child screens come back through
 * onActivityResult.
 */
package com.melvinia.beacon.internal.domain.suggestions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.internal.common.BeaconToolbarActivity
import com.melvinia.beacon.internal.common.ComponentProvider
import com.melvinia.beacon.internal.common.CustomTabsLauncher
import com.melvinia.beacon.internal.common.widget.BeaconLoadingView
import com.melvinia.beacon.internal.common.widget.BeaconMessageView
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory
import com.melvinia.beacon.internal.domain.article.BeaconArticleActivity
import com.melvinia.beacon.internal.domain.conversations.BeaconConversationsActivity
import com.melvinia.beacon.internal.domain.search.BeaconSearchActivity
import com.melvinia.beacon.internal.domain.send.BeaconSendMessageActivity
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.hideKeyboard
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.internal.store.NavigationAction
import com.melvinia.beacon.internal.store.SuggestionViewState
import com.melvinia.beacon.ui.R

internal class BeaconSuggestionsActivity : BeaconToolbarActivity() {

    /**
     * Created on first use, so the launcher is only built once a suggestion link is actually
     * opened.
     */
    private val externalLinkHandler: CustomTabsLauncher by lazy {
        CustomTabsLauncher(this, primaryColor)
    }

    private val searchView: EditText by lazy {
        findViewById<EditText>(R.id.search_view)
    }

    /**
     * These lazy view lookups must first run after setContentView in onCreate; reading them
     * earlier would make findViewById return null and throw.
     */
    val messageView: BeaconMessageView by lazy {
        findViewById<BeaconMessageView>(R.id.beacon_suggestions_message_view)
    }

    val loadingView: BeaconLoadingView by lazy {
        findViewById<BeaconLoadingView>(R.id.beacon_suggestions_loading_view)
    }

    val content: ScrollView by lazy {
        findViewById<ScrollView>(R.id.beacon_suggestions_content_container)
    }

    val suggestionsListheader: TextView by lazy {
        findViewById<TextView>(R.id.suggestion_header_label)
    }

    val suggestionsListContainer: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.beacon_suggestions_container)
    }

    val footerContainerView: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.suggestion_footer_container)
    }

    /**
     * The factory comes from ComponentProvider with the SUGGESTIONS type, and ViewModelProviders
     * scopes the instance to this activity, so it survives configuration changes and is shared by
     * every later access.
     */
    private val viewModel: BeaconViewModel by lazy {
        val factory = ComponentProvider.getProvider(this)
            .createViewModelFactory(BeaconViewModelFactory.FactoryType.SUGGESTIONS)
        ViewModelProviders.of(
            this, factory
        )[BeaconViewModel::class.java]
    }

    companion object Launcher {
        fun launch(context: Context) {
            context.startActivity(Intent(context, BeaconSuggestionsActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_suggestions)
        setupToolbar()
        // Two editor events trigger a search: the IME search action, and IME_NULL carrying the
        // Enter key, which some keyboards send instead of an action. Returning true consumes the
        // event and returning false lets the field handle it normally.
        searchView.setOnEditorActionListener { _, actionId, keyEvent ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    val query = searchView.text.toString()
                    // An empty query opens nothing, but the keyboard is still hidden and the event
                    // is still consumed.
                    if (query.isNotEmpty()) {
                        val intent = BeaconSearchActivity.createIntent(
                            this, query
                        )
                        startActivity(intent)
                    }

                    searchView.hideKeyboard()
                    true
                }
                EditorInfo.IME_NULL -> when {
                    keyEvent.keyCode == KeyEvent.KEYCODE_ENTER -> {
                        val query = searchView.text.toString()
                        if (query.isNotEmpty()) {
                            val intent = BeaconSearchActivity.createIntent(
                                this, query
                            )
                            startActivity(intent)
                        }

                        searchView.hideKeyboard()
                        true
                    }
                    else -> false
                }
                else -> false
            }
        }
        // Null emissions are skipped, so handleState only ever receives a real state.
        viewModel.viewState.observe(this, Observer {
            it?.let(this::handleState)
        })
    }

    /**
     * Each state branch sets which of content, messageView and loadingView is visible, so only one
     * of them shows at a time. Suggestions rebuilds the list and footer, ExternalLink and Empty
     * start other screens, and Failure shows an error whose retry calls loadSuggestions.
     */
    fun handleState(state: LoadState) {
        when (state) {
            is SuggestionViewState.Suggestions -> {
                val suggestions = state.suggestions
                if (suggestions.isNotEmpty()) {
                    suggestionsListheader.show()
                    // Clearing first lets a repeated Suggestions state replace the rows instead of
                    // appending duplicates. With three suggestions, the container holds exactly
                    // three rows after each emission.
                    suggestionsListContainer.removeAllViews()
                    suggestions.forEach { suggestion ->
                        val parent = suggestionsListContainer
                        // Inflating with the parent but without attaching gives the row its layout
                        // params from the container, and the row is attached later by addView.
                        val view = LayoutInflater.from(parent.context)
                            .inflate(R.layout.hs_beacon_view_suggestion_item, parent, false)
                        val suggestionLabel = view.findViewById<TextView>(
                            R.id.suggestion_item_label
                        )
                        val suggestionIcon = view.findViewById<AppCompatImageView>(
                            R.id.suggestion_item_icon
                        )
                        // Link suggestions show their text with a link icon, while others show
                        // their name with a document icon. The click handler below branches on the
                        // same flag.
                        if (suggestion.isLink) {
                            suggestionLabel.text = suggestion.suggestion.text
                            suggestionIcon.setImageResource(R.drawable.hs_beacon_ic_suggestion_link)
                        } else {
                            suggestionLabel.text = suggestion.suggestion.name
                            suggestionIcon.setImageResource(R.drawable.hs_beacon_ic_suggestion_doc)
                        }
                        view.setOnClickListener {
                            if (suggestion.isLink) {
                                // Links are not opened here: the view model receives the URL and
                                // later emits ExternalLink, which handleState opens.
                                viewModel.dispatch(
                                    NavigationAction.OpenArticleLink(
                                        suggestion.suggestion.url
                                    )
                                )
                            } else {
                                // The request code lets onActivityResult recognise this article
                                // screen and show a snackbar if it reports an error.
                                startActivityForResult(
                                    BeaconArticleActivity.createIntent(
                                        this.baseContext,
                                        suggestion.suggestion
                                    ), requestCodeArticle
                                )
                                // Passing 0 for both animations suppresses the transition into the
                                // article screen.
                                overridePendingTransition(0, 0)
                            }
                        }
                        parent.addView(view)
                    }
                    suggestionsListContainer.show()
                } else {
                    suggestionsListheader.hide()
                    suggestionsListContainer.hide()
                }
                // The footer is hidden only when both flags are false. For example, with
                // previousMessages true and showGetInTouch false, the footer shows the messages
                // button and hides the get-in-touch button.
                if (!state.previousMessages && !state.showGetInTouch) {
                    footerContainerView.hide()
                } else {
                    footerContainerView.show()

                    val getInTouchButton = footerContainerView.findViewById<TextView>(
                        R.id.suggestion_get_in_touch
                    )
                    val messagesButton = footerContainerView.findViewById<TextView>(
                        R.id.suggestion_previous_messages
                    )

                    if (state.previousMessages) {
                        messagesButton.show()
                        // Click listeners are set again on every Suggestions state; each new
                        // listener replaces the previous one.
                        messagesButton.setOnClickListener {
                            startActivityForResult(
                                Intent(
                                    baseContext, BeaconConversationsActivity::class.java
                                ), requestCodeConversations
                            )
                        }
                    } else {
                        messagesButton.hide()
                    }

                    if (state.showGetInTouch) {
                        getInTouchButton.show()
                        getInTouchButton.setOnClickListener { openSendMessage() }
                    } else {
                        getInTouchButton.hide()
                    }
                }
                content.show()
                messageView.hide()
                loadingView.hide()
            }
            is SuggestionViewState.ExternalLink -> {
                externalLinkHandler.openLink(state.url)
            }
            is SuggestionViewState.Empty -> {
                // With nothing to suggest, the user goes straight to the send-message screen, and
                // finishing keeps this screen out of the back stack.
                openSendMessage()
                finish()
            }
            is LoadState.Loading -> {
                loadingView.show()
                messageView.hide()
                content.hide()
            }
            is LoadState.Failure -> {
                // The retry lambda dispatches through loadSuggestions, so a retry goes down the
                // same path as onStart.
                messageView.showError(state) { loadSuggestions() }
                content.hide()
                loadingView.hide()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A settings result counts only with RESULT_OK. An article result with resultCodeError
        // shows a long snackbar anchored on the search field, and every other result goes to the
        // superclass.
        if (requestCode == requestCodeSettings && Activity.RESULT_OK == resultCode) {
            loadSuggestions()
        } else if (requestCode == requestCodeArticle) {
            if (resultCodeError == resultCode) {
                Snackbar.make(
                    searchView, searchView.resources.getString(R.string.hs_beacon_article_load_error),
                    Snackbar.LENGTH_LONG
                ).show()
            } else {
                super.onActivityResult(requestCode, resultCode, data)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Dispatches NavigationAction.Close to the view model; both onStart and the failure retry go
     * through this method.
     */
    private fun loadSuggestions() {
        viewModel.dispatch(NavigationAction.Close)
    }

    private fun openSendMessage() {
        BeaconSendMessageActivity.start(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * menu_close finishes only this activity, while the toolbar home button acts like the back
     * button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.menu_close -> {
                finish()
                true
            }
            android.R.id.home -> {
                super.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    /**
     * Runs on every start, including a return from the search, article or conversations screens,
     * so the view model gets the action again each time the screen becomes visible.
     */
    override fun onStart() {
        super.onStart()
        loadSuggestions()
    }
}
