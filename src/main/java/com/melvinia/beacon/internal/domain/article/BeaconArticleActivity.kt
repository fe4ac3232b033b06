/*
 * Shows help articles as a stack of cards and redraws them from view states sent by a view model.
 * onCreate builds an adapter whose callbacks close cards, open links or load related articles, and
 * the link and related-article callbacks send actions to the view model. The view model's state is
 * observed and passed to render, which updates the loading view, the stack, snackbars or the
 * activity's result. The first article id is read from the launching intent only on a fresh start,
 * so no load is sent when the activity is recreated.
 */
package com.melvinia.beacon.internal.domain.article

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.internal.common.BeaconToolbarActivity
import com.melvinia.beacon.internal.common.ComponentProvider
import com.melvinia.beacon.internal.common.CustomTabsLauncher
import com.melvinia.beacon.internal.common.widget.BeaconLoadingView
import com.melvinia.beacon.internal.common.widget.stack.CardStackView
import com.melvinia.beacon.internal.core.model.BeaconArticleSearch
import com.melvinia.beacon.internal.core.model.BeaconSuggestionArticle
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory
import com.melvinia.beacon.internal.extensions.finishWithResult
import com.melvinia.beacon.internal.extensions.handleUpFromSecondary
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.ArticleAction
import com.melvinia.beacon.internal.store.ArticleViewState
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.ui.R

internal class BeaconArticleActivity : BeaconToolbarActivity() {
    private val externalLinkHandler by lazy { CustomTabsLauncher(this, primaryColor) }
    /**
     * These views are found on first use, so they must not be read before setContentView runs in
     * onCreate.
     */
    private val articleStack by lazy { findViewById<CardStackView>(R.id.article_card_stack_view) }
    private val loading by lazy { findViewById<BeaconLoadingView>(R.id.article_loading_view) }

    private lateinit var articleAdapter: ArticleAdapter
    /**
     * The view model is scoped to this activity through the ARTICLE factory, so ViewModelProviders
     * hands back the same instance across configuration changes.
     */
    private val viewModel by lazy {
        ViewModelProviders
            .of(
                this,
                ComponentProvider.getProvider(this).createViewModelFactory(
                    BeaconViewModelFactory.FactoryType.ARTICLE
                )
            )
            .get(
                BeaconViewModel::class
                    .java
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.hs_beacon_activity_article)

        // Observing starts before the first dispatch so the states it produces reach render, and
        // null states are skipped.
        viewModel.viewState.observe(
            this,
            Observer {
                it?.let { render(it) }
            }
        )

        // Closing a card removes it from the adapter, and once the last card is gone the activity
        // finishes with no exit animation.
        articleAdapter =
                ArticleAdapter(
                    context = this,
                    onCloseButtonPressed = {
                        articleAdapter.remove(it)
                        if (articleAdapter.isEmpty) finishWithoutAnimation()
                    },
                    onArticleLinkClicked = { url ->
                        openLinkedArticle(url)
                    },
                    onRelatedArticleClicked = { id ->
                        loadArticle(id)
                    })

        articleStack.setAdapter(articleAdapter)

        // This is skipped when restoring from saved state, which avoids sending a second
        // OpenArticle for the same screen.
        if (savedInstanceState == null) {
            val articleId = intent.getStringExtra(ARTICLE_ID_EXTRA)
            loadArticle(articleId)
        }
    }

    /**
     * Each state maps to view changes. Loading only shows the spinner, and an Article state hides
     * it and hands the article to the adapter.
     */
    fun render(state: LoadState) {
        when (state) {
            is LoadState.Loading -> {
                loading.show()
            }
            is ArticleViewState.Article -> {
                val article = state.article
                loading.hide()
                articleStack.show()
                articleAdapter.setArticle(article)
            }
            is ArticleViewState.ArticleNotFound -> {
                loading.hide()
                val rootView = window.decorView.findViewById<ViewGroup>(android.R.id.content)
                Snackbar.make(
                    rootView,
                    rootView.resources.getString(R.string.hs_beacon_article_not_found),
                    Snackbar.LENGTH_LONG
                ).show()
                // Finishing waits 2000 ms so the not-found snackbar can be seen before the
                // activity closes with resultArticle.
                Handler().postDelayed({
                    finishWithResult(resultArticle)
                }, 2000)
            }
            is ArticleViewState.ExternalLink ->
                externalLinkHandler.openLink(state.url)
            is ArticleViewState.ArticleLoadError -> {
                loading.hide()

                // If no card is shown, a load error closes the activity. Otherwise the cards
                // already shown stay and a snackbar reports the error.
                if (articleAdapter.isEmpty) {
                    finishWithResult(resultArticle)
                } else {
                    Snackbar
                            .make(
                                articleStack,
                                articleStack.resources.getString(R.string.hs_beacon_article_load_error),
                                Snackbar.LENGTH_LONG
                            )
                            .show()
                }
            }
        }
    }

    fun finishWithoutAnimation() {
        finish()
        // Passing 0 for both transitions turns off the exit animation.
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }

    fun loadArticle(articleId: String) =
            viewModel.dispatch(ArticleAction.OpenArticle(articleId))

    private fun openLinkedArticle(url: String) {
        // The linked article ids of the article the adapter currently holds are sent with the url,
        // so the view model gets both.
        val allowedArticles = articleAdapter.article.linkedArticleIds
        viewModel.dispatch(
                ArticleAction.OpenArticleLink(
                        url,
                        allowedArticles
                )
        )
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                handleUpFromSecondary()
                return true
            }
            // The close item ends the activity through closeWithResult, while home goes through
            // handleUpFromSecondary.
            R.id.menu_close -> {
                closeWithResult()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private val ARTICLE_ID_EXTRA = "com.melvinia.beacon.ARTICLE_ID"

        /**
         * Both overloads put only the article id under ARTICLE_ID_EXTRA, and onCreate reads it
         * back from there.
         */
        fun createIntent(
            context: Context,
            article: BeaconArticleSearch
        ): Intent {
            return Intent(
                    context,
                    BeaconArticleActivity::class.java
            )
                .also {
                    it.putExtra(ARTICLE_ID_EXTRA, article.id)
                }
        }

        fun createIntent(
            context: Context,
            article: BeaconSuggestionArticle
        ): Intent {
            return Intent(
                    context,
                    BeaconArticleActivity::class.java
            )
                .also {
                    it.putExtra(ARTICLE_ID_EXTRA, article.id)
                }
        }
    }
}
