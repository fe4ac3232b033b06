package com.melvinia.beacon

/**
 * Thrown when the SDK is used before Beacon.Builder().build().
 */
class SDKInitException(message: String) : IllegalStateException(message)
