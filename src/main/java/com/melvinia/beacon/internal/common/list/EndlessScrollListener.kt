/*
 * Requests the next page when the last visible row nears the end, then holds off until
 * finishLoading is called. disableLoadMore stops requests until reset.
 */
package com.melvinia.beacon.internal.common.list

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * For lazy loading the [RecyclerView], requesting the next page
 * when the end of the list is close.
 */
internal abstract class EndlessScrollListener(
    private val layoutManager: LinearLayoutManager
) : RecyclerView.OnScrollListener() {

    private val startingPage: Int = 1
    private var previousTotal = 0
    private var loading = false
    /**
     * Starts at 0, so the first request is page 1. After reset, the next request is page 2.
     */
    private var currentPage: Int = 0
    private val visibleThreshold = 3
    private var hasMore: Boolean = true

    fun reset() {
        currentPage = startingPage
        previousTotal = 0
        loading = false
        hasMore = true
    }

    /**
     * Defines the process for actually loading more data based on page
     */
    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)

    fun finishLoading() {
        loading = false
    }

    fun disableLoadMore() {
        loading = false
        hasMore = false
    }

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val totalItemCount = layoutManager.itemCount
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        if (hasMore) {
            // For example, with 20 items a last visible position of 18 gives 21 > 20 and loads,
            // while 17 does not. Adapters with three or fewer items never trigger a load.
            if (!loading
                && lastVisibleItemPosition + visibleThreshold > totalItemCount
                && view!!.adapter!!.itemCount > visibleThreshold
            ) {
                currentPage++
                onLoadMore(currentPage, totalItemCount, view)
                // Set after onLoadMore returns, so a finishLoading call made synchronously inside
                // it is overwritten.
                loading = true
            }
        }
    }
}
