/*
 * Tests the stores behind the help screens by dispatching actions and reading their LiveData
 * state, except the article screen, which is built as an activity. The HTTP client, repository and
 * config store are built lazily on first use within a test and share one ToolbarColorScheme, so
 * the assertions can see what the config load writes into it. Store.after clears the state,
 * dispatches, and waits for a state other than Loading, so each call returns the outcome of its
 * own action. TimelineEventHistory is a shared object, cleared before each test so that recorded
 * events come from that test alone.
 */
package com.melvinia.beacon.internal.domain

import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.MutableLiveData
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.api.BeaconApiClient
import com.melvinia.beacon.internal.api.BeaconUiApiService
import com.melvinia.beacon.internal.common.ToolbarColorScheme
import com.melvinia.beacon.internal.common.cookies.CookiePersister
import com.melvinia.beacon.internal.common.cookies.SharedPrefsCookieDatastore
import com.melvinia.beacon.internal.core.api.BeaconApiService
import com.melvinia.beacon.internal.core.api.BeaconOkHttpClientBuilder
import com.melvinia.beacon.internal.core.api.cookies.DocsCookieInterceptor
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import com.melvinia.beacon.internal.core.model.BeaconScreens
import com.melvinia.beacon.internal.core.model.BeaconSuggestionArticle
import com.melvinia.beacon.internal.domain.article.ArticleViewModel
import com.melvinia.beacon.internal.domain.article.BeaconArticleActivity
import com.melvinia.beacon.internal.domain.config.ConfigStore
import com.melvinia.beacon.internal.domain.config.ConfigUseCase
import com.melvinia.beacon.internal.domain.search.SearchReducer
import com.melvinia.beacon.internal.domain.suggestions.SuggestionsUseCase
import com.melvinia.beacon.internal.domain.suggestions.SuggestionsViewModel
import com.melvinia.beacon.internal.domain.timeline.TimelineEventHistory
import com.melvinia.beacon.internal.model.TimelineEvent
import com.melvinia.beacon.internal.repository.BeaconRepositoryImpl
import com.melvinia.beacon.internal.store.ArticleAction
import com.melvinia.beacon.internal.store.ArticleViewState
import com.melvinia.beacon.internal.store.BeaconAction
import com.melvinia.beacon.internal.store.ConfigState
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.internal.store.NavigationAction
import com.melvinia.beacon.internal.store.SearchAction
import com.melvinia.beacon.internal.store.SearchState
import com.melvinia.beacon.internal.store.Store
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.SuggestionViewState
import com.melvinia.beacon.ui.R
import com.selvolio.android.host.waitFor
import com.selvolio.server.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The docs stores (config routing, suggestions, search) and the article screen against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DocsStoresTest {
    @get:Rule val standIn = StandInServer.Rule()
    private val app = RuntimeEnvironment.getApplication()
    private val colours = ToolbarColorScheme(app)
    /**
     * Requests go through one OkHttp client carrying the docs cookie interceptor, and the API
     * client persists cookies to the same shared-preferences store.
     */
    private val client by lazy {
        val cookies = SharedPrefsCookieDatastore(app)
        val http = BeaconOkHttpClientBuilder().withCookieInterceptor(DocsCookieInterceptor(cookies)).build()
        BeaconApiClient(BeaconUiApiService.create(http), BeaconApiService.create(http), CookiePersister(cookies))
    }
    private val repository by lazy { BeaconRepositoryImpl(client, Beacon.datastore(), colours) }
    /**
     * The config store reads and writes Beacon's datastore, which the suggestions and search
     * stores also read.
     */
    private val configStore by lazy { ConfigStore(ConfigUseCase(Beacon.datastore(), repository, client), Beacon.datastore()) }

    @Before
    fun build() {
        TimelineEventHistory.clear()
    }

    @Test
    fun configLoadsAndRoutes() {
        // With no selector the config routes to the docs home, and loading it also sets the
        // primary colour in the shared colour scheme.
        assertEquals(ConfigState.DocsState, configStore.after(BeaconAction.GetBeacon()))
        assertEquals(0xff1f6feb.toInt(), colours.primaryColor)
        val search = BeaconScreenSelector(BeaconScreens.SEARCH_SCREEN, arrayListOf("region"))
        // A search selector routes to search, with the selector's argument, here region, as the
        // term.
        assertEquals(ConfigState.SearchState("region"), configStore.after(BeaconAction.GetBeacon(search)))
    }

    @Test
    fun suggestionsShowWithGetInTouch() {
        // The config is loaded first, as the help entry does before showing suggestions.
        configStore.after(BeaconAction.GetBeacon())
        val state = SuggestionsViewModel(SuggestionsUseCase(Beacon.datastore(), repository))
                .after(NavigationAction.Close) as SuggestionViewState.Suggestions
        // Two articles and one entry with id l1 come back in this order, and the get-in-touch link
        // is offered.
        assertEquals(listOf("a1", "a2", "l1"), state.suggestions.map { it.suggestion.id })
        assertTrue(state.showGetInTouch)
    }

    @Test
    fun searchListsPagesAndEmpty() {
        val reducer = SearchReducer(Beacon.datastore(), repository, TimelineEventHistory)
        // The first search returns articles a1 and a3 and records a single Search event in the
        // history.
        val first = reducer.after(SearchAction.InitialSearch("vpn")) as SearchState.ArticlesLoaded
        assertEquals(listOf("a1", "a3"), first.articles.map { it.id })
        assertEquals(listOf(TimelineEvent.Search::class.java), TimelineEventHistory.recentEvents().map { it.javaClass })
        // A term with no matches still gives ArticlesLoaded, with an empty list rather than an
        // error state.
        val empty = reducer.after(SearchAction.InitialSearch("zebra")) as SearchState.ArticlesLoaded
        assertEquals(0, empty.articles.size)
    }

    @Test
    fun articleOpensAndALinkedArticleOpensInTheApp() {
        val intent = BeaconArticleActivity.createIntent(app, BeaconSuggestionArticle("a1", "", "", ""))
        val stack = Robolectric.buildActivity(BeaconArticleActivity::class.java, intent).setup().get()
                .findViewById<ViewGroup>(R.id.article_card_stack_view)!!
        waitFor { stack.childCount == 1 }
        val page = stack.getChildAt(0).findViewById<WebView>(R.id.article_web_view)!!
        // Calls the page's WebViewClient directly with a link to article a3 on the docs site, as a
        // tapped link would.
        page.webViewClient.shouldOverrideUrlLoading(page, "https://docs.example/article/a3")
        // The linked article opens as a second card on the stack instead of leaving the app.
        waitFor { stack.childCount == 2 }
        // Each card records an ArticleViewed event, so the history lists both titles in the order
        // they were opened.
        assertEquals(listOf("The VPN won't connect", "Sending your logs"),
                TimelineEventHistory.recentEvents().map { (it as TimelineEvent.ArticleViewed).name })
    }

    @Test
    fun anOutsideLinkGoesOutAndAMissingArticleIsNotFound() {
        val store = ArticleViewModel(repository, TimelineEventHistory)
        // A link off the docs site becomes an ExternalLink state carrying the same URL.
        assertEquals(ArticleViewState.ExternalLink("https://example.org/"),
                store.after(ArticleAction.OpenArticleLink("https://example.org/", emptyMap())))
        // An id the server does not know gives ArticleNotFound.
        assertEquals(ArticleViewState.ArticleNotFound, store.after(ArticleAction.OpenArticle("a9")))
    }

    /** Dispatches the action and waits for the store's first state past Loading. */
    private fun Store.after(action: StoreAction): LoadState {
        (state as MutableLiveData).value = null
        // The value was set to null just above, so the wait cannot return a state left over from
        // an earlier action.
        dispatch(action, LoadState.NotLoaded)
        // Loading is skipped so the result is the action's outcome; null means the store has not
        // answered yet.
        waitFor { state.value.let { it != null && it != LoadState.Loading } }
        return state.value!!
    }
}
