/*
 * Store actions for a search: the first query, or another page of its results.
 */
package com.melvinia.beacon.internal.store

internal sealed class SearchAction : StoreAction() {
    data class InitialSearch(val query: String) : SearchAction()
    data class PagedSearch(val query: String, val page: Int) : SearchAction()
}
