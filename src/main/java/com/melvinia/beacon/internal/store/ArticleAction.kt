/*
 * Store actions that open an article by its id or follow a link URL.
 */
package com.melvinia.beacon.internal.store

internal sealed class ArticleAction: StoreAction() {

    data class OpenArticle(val articleId: String) : ArticleAction()

    data class OpenArticleLink(val url: String, val linkedArticleIds: Map<String, String>?) :
            ArticleAction()

}
