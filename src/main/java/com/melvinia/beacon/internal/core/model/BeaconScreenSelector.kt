package com.melvinia.beacon.internal.core.model

import java.io.Serializable

/**
 * The screen Beacon opens first, with its arguments (the query for search, the id for an
 * article).
 */
data class BeaconScreenSelector(
    val screen: BeaconScreens,
    val args: List<String>
) : Serializable {
    companion object {
        /**
         * The default screen, with no arguments.
         */
        fun default() = BeaconScreenSelector(BeaconScreens.DEFAULT, emptyList())
    }
}
