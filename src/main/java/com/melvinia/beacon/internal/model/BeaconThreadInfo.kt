/*
 * Immutable conversation id and title pair, compared by value.
 */
package com.melvinia.beacon.internal.model

internal data class BeaconThreadInfo(val conversationId: String, val title: String)
