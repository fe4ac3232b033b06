/*
 * Works as a routing screen that asks the view model for configuration and, based on the resulting
 * state, either forwards to another screen or shows an error in place. The intent extras decide
 * which action is dispatched. onCreate starts observing viewState before any request is made. It
 * requests only when there is no saved state, so a recreated activity relies on the view model's
 * retained value. The companion launch overloads build intents carrying those same extras.
 */
package com.melvinia.beacon.internal.domain.config

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.melvinia.beacon.internal.common.BeaconToolbarActivity
import com.melvinia.beacon.internal.common.ComponentProvider
import com.melvinia.beacon.internal.common.widget.BeaconLoadingView
import com.melvinia.beacon.internal.common.widget.BeaconMessageView
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import com.melvinia.beacon.internal.core.model.BeaconSuggestionArticle
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory
import com.melvinia.beacon.internal.domain.article.BeaconArticleActivity
import com.melvinia.beacon.internal.domain.conversations.BeaconConversationsActivity
import com.melvinia.beacon.internal.domain.search.BeaconSearchActivity
import com.melvinia.beacon.internal.domain.send.BeaconSendMessageActivity
import com.melvinia.beacon.internal.domain.suggestions.BeaconSuggestionsActivity
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.BeaconAction
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.ConfigState
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.ui.BeaconActivity
import com.melvinia.beacon.ui.R

internal class BeaconConfigActivity : BeaconToolbarActivity() {

    private val errorView by lazy {
        findViewById<BeaconMessageView>(R.id.beacon_config_error_view)
    }

    private val loadingView by lazy {
        findViewById<BeaconLoadingView>(R.id.beacon_config_loading_view)
    }

    private val viewModel: BeaconViewModel by lazy {
        val factory = ComponentProvider.getProvider(this)
                .createViewModelFactory(BeaconViewModelFactory.FactoryType.CONFIG)
        ViewModelProviders.of(this, factory).get(BeaconViewModel::class.java)
    }

    /**
     * Each forwarding branch turns off the transition animation and finishes, so this screen does
     * not stay in the back stack. Only EmptyState and Failure keep it visible.
     */
    fun renderState(state: LoadState) {
        when (state) {
            is ConfigState.UnreadState -> {
                BeaconConversationsActivity.launch(this)
                overridePendingTransition(0, 0)
                finish()
            }
            is ConfigState.NotLoggedInState -> {
                BeaconSendMessageActivity.start(this)
                overridePendingTransition(0, 0)
                finish()
            }
            is ConfigState.DocsState -> {
                BeaconSuggestionsActivity.launch(this)
                overridePendingTransition(0, 0)
                finish()
            }
            is ConfigState.EmptyState -> {
                loadingView.hide()
                // The message has an empty title, with only the body text and the icon.
                errorView.setup("",
                        getString(R.string.hs_beacon_error_config),
                        R.drawable.hs_beacon_ic_config_error)
                // requestConfig hid the toolbar. Showing it again with a title gives the user the
                // close menu item, because this state offers no retry.
                title = getString(R.string.hs_beacon_suggestions_activity_title)
                toolbar.show()
            }
            is ConfigState.SearchState -> {
                startActivity(BeaconSearchActivity.createIntent(this, state.query))
                overridePendingTransition(0, 0)
                finish()
            }
            is ConfigState.ArticleState -> {
                // Only the article id is known at this point, so the other fields are passed as
                // empty strings.
                val article = BeaconSuggestionArticle(state.articleId, "", "", "")
                startActivity(BeaconArticleActivity.createIntent(this@BeaconConfigActivity, article))
                overridePendingTransition(0, 0)
                finish()
            }
            is ConfigState.MessagingState -> {
                BeaconSendMessageActivity.start(this)
                overridePendingTransition(0, 0)
                finish()
            }
            is LoadState.Failure -> {
                loadingView.hide()
                // The retry callback calls requestConfig again, which shows the loader and hides
                // the toolbar before dispatching.
                errorView.showError(state) { requestConfig() }
            }

        }
    }

    /**
     * Two extras select one of four actions. With both a signature and a screen, it dispatches
     * GetSecureBeacon(signature, selector). With neither, it dispatches GetBeacon().
     */
    private fun requestConfig() {
        loadingView.show()
        toolbar.hide()
        if (intent.hasExtra(BeaconActivity.KEY_SIGNATURE)) {
            val signature = intent.getStringExtra(BeaconActivity.KEY_SIGNATURE)
            if (intent.hasExtra(BeaconActivity.BEACON_SCREEN_KEY)) {
                val selector = readScreenSelector()
                viewModel.dispatch(BeaconAction.GetSecureBeacon(signature, selector))
            } else {
                viewModel.dispatch(BeaconAction.GetSecureBeacon(signature))
            }
        } else {
            if (intent.hasExtra(BeaconActivity.BEACON_SCREEN_KEY)) {
                val selector = readScreenSelector()
                viewModel.dispatch(BeaconAction.GetBeacon(selector))
            } else {
                viewModel.dispatch(BeaconAction.GetBeacon())
            }
        }
    }

    /**
     * Both callers check BEACON_SCREEN_KEY first, so the default selector is never reached from
     * this class.
     */
    private fun readScreenSelector(): BeaconScreenSelector {
        return if (intent.hasExtra(BeaconActivity.BEACON_SCREEN_KEY)) {
            intent.getSerializableExtra(BeaconActivity.BEACON_SCREEN_KEY) as BeaconScreenSelector
        } else {
            BeaconScreenSelector.default()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_config)

        setupToolbar()

        // Null values are skipped by the safe call, so renderState only receives non-null states.
        viewModel.viewState.observe(this, Observer {
           it?.run {
               renderState(it)
           }
        })

        // After recreation, the view model survives and LiveData delivers its last value to the
        // new observer, so a second request is not needed.
        if (savedInstanceState == null) {
            requestConfig()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The close item finishes the activity, and the event is still passed to super.
        if (item.itemId == R.id.menu_close) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Each overload sets only the extras that requestConfig checks with hasExtra. Leaving out an
     * extra therefore selects the plain variant of the action.
     */
    internal companion object Launcher {
        fun launch(context: Context) {
            val intent = Intent(context, BeaconConfigActivity::class.java)
            context.startActivity(intent)
        }

        fun launch(context: Context, screen: BeaconScreenSelector) {
            val intent = Intent(context, BeaconConfigActivity::class.java)
            intent.putExtra(BeaconActivity.BEACON_SCREEN_KEY, screen)
            context.startActivity(intent)
        }

        fun launch(context: Context, signature: String) {
            val intent = Intent(context, BeaconConfigActivity::class.java)
            intent.putExtra(BeaconActivity.KEY_SIGNATURE, signature)
            context.startActivity(intent)
        }

        fun launch(context: Context, signature: String, screen: BeaconScreenSelector) {
            val intent = Intent(context, BeaconConfigActivity::class.java)
            intent.putExtra(BeaconActivity.KEY_SIGNATURE, signature)
            intent.putExtra(BeaconActivity.BEACON_SCREEN_KEY, screen)
            context.startActivity(intent)
        }
    }
}
