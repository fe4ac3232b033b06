/*
 * Holds the list of article suggestions, without any paging data.
 */
package com.melvinia.beacon.internal.core.model

internal data class BeaconArticlesSuggestionsApi(
    val items: List<BeaconArticleSuggestion>
)
