/*
 * Turns article actions into LoadState values on a LiveData. Opening an article posts Loading,
 * fetches the article through the repository on the IO context, records a viewed event and then
 * posts the article or an error state. A clicked link either restarts that flow with a linked
 * article's id or is posted as an external link for the view to handle.
 */
package com.melvinia.beacon.internal.domain.article

import androidx.lifecycle.MutableLiveData

import com.melvinia.beacon.internal.domain.timeline.TimelineEventHistory
import com.melvinia.beacon.internal.extensions.is404
import com.melvinia.beacon.internal.model.TimelineEvent
import com.melvinia.beacon.internal.repository.BeaconRepository
import com.melvinia.beacon.internal.store.ArticleAction
import com.melvinia.beacon.internal.store.ArticleViewState
import com.melvinia.beacon.internal.store.EventQueue
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.internal.store.Store
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewEvent

import kotlin.coroutines.experimental.CoroutineContext

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

import retrofit2.HttpException

internal class ArticleViewModel(
    private val repository: BeaconRepository,
    private val tracker: TimelineEventHistory,
    private val uiContext: CoroutineContext = UI,
    private val ioContext: CoroutineContext = CommonPool) : Store {

    override val state: MutableLiveData<LoadState>
        get() = viewState

    override val events: EventQueue<ViewEvent>
        get() = actions

    private val viewState = MutableLiveData<LoadState>()
    private val actions = EventQueue<ViewEvent>()

    override fun dispatch(action: StoreAction, loadState: LoadState) {
        when (action) {
            is ArticleAction.OpenArticle -> loadArticle(action)
            is ArticleAction.OpenArticleLink -> {
                // Links are matched by exact URL in the optional map. A missing map or an
                // unmatched URL goes to the external-link branch, while a key mapped to null posts
                // nothing.
                if (action.linkedArticleIds?.containsKey(action.url) == true) {
                    val articleId = action.linkedArticleIds[action.url]
                    articleId?.let { loadArticle(ArticleAction.OpenArticle(articleId)) }
                } else {
                    postViewState(ArticleViewState.ExternalLink(action.url))
                }
            }
            else -> postViewState(LoadState.NotLoaded)
        }
    }

    private fun loadArticle(action: ArticleAction.OpenArticle) {
        launch(uiContext) {
            try {
                postViewState(LoadState.Loading)
                // The fetch runs on ioContext while this coroutine stays on uiContext. Any
                // exception thrown there is rethrown by await and caught below.
                val asyncGetArticle = async(ioContext) { repository.getArticle(action.articleId) }
                val article = asyncGetArticle.await()
                // The event is added before the article state is posted, so a tracker failure also
                // ends in ArticleLoadError.
                tracker.add(TimelineEvent.ArticleViewed(name = article.name))
                postViewState(ArticleViewState.Article(article))
            } catch (error: Throwable) {
                // Only an HTTP 404 maps to ArticleNotFound; any other throwable is passed on
                // inside ArticleLoadError.
                if (error is HttpException && error.is404()) {
                    postViewState(ArticleViewState.ArticleNotFound)
                } else {
                    postViewState(ArticleViewState.ArticleLoadError(error))
                }
            }
        }
    }

    /**
     * postValue may be called off the main thread, and several posts made before it runs collapse
     * into the last one.
     */
    fun postViewState(viewState: LoadState) {
        this.viewState.postValue(viewState)
    }
}
