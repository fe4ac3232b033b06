package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconArticle

internal sealed class ArticleViewState : LoadState() {

    /**
     * A plain class, not an object, so every Loading instance is distinct and never equal to
     * another.
     */
    class Loading : ArticleViewState()

    data class Article(val articles: BeaconArticle) : ArticleViewState()

    class ArticleLoadError(error: Throwable) : Failure(error)

    data class ExternalLink(val url: String) : ArticleViewState()
}
