/*
 * A single conversation count parsed from an API response.
 */
package com.melvinia.beacon.internal.model

internal data class BeaconConversationsCountApi(val count: Int)
