/*
 * Holds one search result: id, name, preview text and URL.
 */
package com.melvinia.beacon.internal.core.model

internal data class BeaconArticleSearch(
    val id: String,
    val name: String,
    val preview: String,
    val url: String
)
