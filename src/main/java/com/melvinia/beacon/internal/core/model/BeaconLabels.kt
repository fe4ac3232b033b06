/*
 * Carries two display strings, one for search and one shown when nothing matches.
 */
package com.melvinia.beacon.internal.core.model

data class BeaconLabels(
    val searchLabel: String,
    val noResultsLabel: String
)
