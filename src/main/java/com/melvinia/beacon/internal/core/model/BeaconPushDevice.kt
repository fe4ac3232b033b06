/*
 * Wraps one device id string, visible only inside this module.
 */
package com.melvinia.beacon.internal.core.model

internal data class BeaconPushDevice(
    val deviceId: String
)
