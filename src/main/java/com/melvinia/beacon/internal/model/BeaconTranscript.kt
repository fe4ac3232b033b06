/*
 * Immutable bundle of transcript events alongside the participating agents.
 */
package com.melvinia.beacon.internal.model

internal data class BeaconTranscript(
    val events: List<BeaconTranscriptEvent>,
    val agents: List<BeaconAgent>
)
