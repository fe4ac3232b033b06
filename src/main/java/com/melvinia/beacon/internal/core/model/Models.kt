/*
 * Factories for default and placeholder models; each call builds a new object, and the
 * placeholders use empty strings and false flags.
 */
package com.melvinia.beacon.internal.core.model

internal fun emptyPreFilledForm(): PreFilledForm = PreFilledForm()

/**
 * Hex color string, with powered-by shown by default.
 */
internal fun defaultDisplay(): Display = Display("#3197d6", true)

/**
 * The "no config" value; equal to every other invalidBeacon().
 */
internal fun invalidBeacon(): BeaconConfig = BeaconConfig("", "")

internal fun invalidBeaconContactForm(): BeaconContactForm =
    BeaconContactForm("", false, false, false, false, false)

internal fun invalidBeaconMessaging(): BeaconMessaging =
    BeaconMessaging("", contactForm = invalidBeaconContactForm())
