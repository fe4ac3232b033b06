/*
 * Holds the opened articles in an ArrayAdapter that CardStackView renders as stacked cards. Each
 * card's web page, related list and close button are built on demand.
 */
package com.melvinia.beacon.internal.domain.article

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.ui.R

/**
 * One card per opened article for the CardStackView, the newest on top: the article's page, its
 * related articles and a close button.
 */
internal class ArticleAdapter(
    context: Context,
    private val onCloseButtonPressed: (BeaconArticle) -> Unit,
    private val onArticleLinkClicked: (String) -> Unit,
    private val onRelatedArticleClicked: (String) -> Unit
) : ArrayAdapter<BeaconArticle>(context, 0) {

    /** The article on the top card. */
    val article: BeaconArticle
        get() = getItem(count - 1)!!

    /**
     * Appends, so the new article becomes the last item and the top card. ArrayAdapter notifies
     * its observers, which makes CardStackView rebuild every card.
     */
    fun setArticle(article: BeaconArticle) = add(article)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val article = getItem(position)!!
        // Reuses convertView when given; CardStackView always passes null, so there each call
        // inflates a new card.
        val card = convertView ?: LayoutInflater.from(context).inflate(R.layout.hs_beacon_view_article_card, parent, false)
        // The close callback receives this card's article, not necessarily the top one.
        card.findViewById<View>(R.id.article_close).setOnClickListener { onCloseButtonPressed(article) }
        card.findViewById<BeaconArticleWebView>(R.id.article_web_view).loadArticle(article, onArticleLinkClicked) {}
        card.findViewById<View>(R.id.article_related_label).visibility =
            if (article.related.isEmpty()) View.GONE else View.VISIBLE
        val related = card.findViewById<LinearLayout>(R.id.article_related_container)
        // Cleared first so that a reused card does not keep another article's related rows.
        related.removeAllViews()
        article.related.forEach { relatedArticle ->
            val row = LayoutInflater.from(context).inflate(R.layout.hs_beacon_view_search_item, related, false)
            row.findViewById<TextView>(R.id.article_title).text = relatedArticle.name
            row.findViewById<TextView>(R.id.article_preview).text = relatedArticle.preview
            row.setOnClickListener { onRelatedArticleClicked(relatedArticle.id) }
            related.addView(row)
        }
        return card
    }
}
