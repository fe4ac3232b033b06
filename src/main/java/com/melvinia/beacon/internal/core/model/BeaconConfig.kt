/*
 * Holds an id, name, display and messaging settings; docs and messaging stay disabled unless set.
 */
package com.melvinia.beacon.internal.core.model

data class BeaconConfig(
    val id: String,
    val name: String,
    val display: Display = defaultDisplay(),
    val docsEnabled: Boolean = false,
    val messagingEnabled: Boolean = false,
    val messaging: BeaconMessaging = invalidBeaconMessaging()
)
