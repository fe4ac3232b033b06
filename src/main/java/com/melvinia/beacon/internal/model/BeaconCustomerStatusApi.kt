/*
 * Wraps one BeaconCustomerStatus in an immutable value compared by content.
 */
package com.melvinia.beacon.internal.model

internal data class BeaconCustomerStatusApi(
    val status: BeaconCustomerStatus
)
