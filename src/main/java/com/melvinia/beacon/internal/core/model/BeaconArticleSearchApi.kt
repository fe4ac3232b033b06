/*
 * Pairs a list of search results with their paging data.
 */
package com.melvinia.beacon.internal.core.model

internal data class BeaconArticleSearchApi(
    val items: List<BeaconArticleSearch>,
    val paging: BeaconPaging
)
