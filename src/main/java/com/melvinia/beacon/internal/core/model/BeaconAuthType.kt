package com.melvinia.beacon.internal.core.model

/**
 * basic identifies the user by email and install id; secure by email and signature. The
 * constant names are stored and parsed as they are.
 */
enum class BeaconAuthType {
    /**
     * Renaming a constant stops values stored under the old name from parsing.
     */
    basic,
    secure
}
