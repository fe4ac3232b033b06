/*
 * A RecyclerView adapter shows article search results as rows on top of LoadMoreAdapter. The base
 * class asks it for a content view type and a view holder. Each holder displays an article's name
 * and its cleaned preview, and it forwards row taps to the itemClick callback.
 */
package com.melvinia.beacon.internal.domain.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melvinia.beacon.internal.common.list.LoadMoreAdapter
import com.melvinia.beacon.internal.common.list.LoadMoreAdapter.BaseViewHolder
import com.melvinia.beacon.internal.core.extensions.cleanUpPreview
import com.melvinia.beacon.internal.core.model.BeaconArticleSearch
import com.melvinia.beacon.ui.R

internal class SearchResultsAdapter(
    itemClick: (BeaconArticleSearch) -> Unit
) : LoadMoreAdapter<BeaconArticleSearch>(itemClick, false) {

    /**
     * The row's layout resource id doubles as the content view type.
     */
    override fun getContentViewType(): Int = R.layout.hs_beacon_view_search_item

    override fun createContentViewHolder(parent: ViewGroup): BaseViewHolder<BeaconArticleSearch> {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(getContentViewType(), parent, false)

        return SearchResultViewHolder(view)
    }

    class SearchResultViewHolder(private val view: View) : BaseViewHolder<BeaconArticleSearch>(view) {
        /**
         * The views are looked up once per holder and reused across rebinds.
         */
        private val articleTitle = view.findViewById<TextView>(R.id.article_title)
        private val articlePreview = view.findViewById<TextView>(R.id.article_preview)

        override fun bind(
            articleSearch: BeaconArticleSearch,
            itemClick: (BeaconArticleSearch) -> Unit
        ) {
            articleTitle.text = articleSearch.name
            articlePreview.text = articleSearch.preview.cleanUpPreview()

            // The listener is replaced on every bind, so a recycled row reports its current
            // article.
            view.setOnClickListener { itemClick(articleSearch) }
        }
    }

}
