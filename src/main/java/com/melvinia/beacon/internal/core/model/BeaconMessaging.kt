/*
 * Groups messaging settings with a nested contact form; unless given, the auth type is basic and
 * chat is off.
 */
package com.melvinia.beacon.internal.core.model

data class BeaconMessaging(
    val expectedResponseTime: String,
    val authType: BeaconAuthType = BeaconAuthType.basic,
    val chatEnabled: Boolean = false,
    val contactForm: BeaconContactForm
)
