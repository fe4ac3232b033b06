/*
 * Pairs a suggested article with the type string it came with.
 */
package com.melvinia.beacon.internal.core.model

internal data class BeaconArticleSuggestion(
    val type: String,
    val suggestion: BeaconSuggestionArticle
) {
    /**
     * Exact, case-sensitive match, so any other type gives false.
     */
    val isLink: Boolean
        get() = type == "link"
}
