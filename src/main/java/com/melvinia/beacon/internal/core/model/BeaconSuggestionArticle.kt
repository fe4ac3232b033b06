/*
 * Like the related article model, but carries text instead of a preview.
 */
package com.melvinia.beacon.internal.core.model

internal data class BeaconSuggestionArticle(
    val id: String,
    val name: String,
    val url: String,
    val text: String
)
