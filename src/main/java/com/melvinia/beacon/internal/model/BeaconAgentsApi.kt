/*
 * Wraps a list of BeaconAgent values under a single items field.
 */
package com.melvinia.beacon.internal.model

internal data class BeaconAgentsApi(val items: List<BeaconAgent>)
