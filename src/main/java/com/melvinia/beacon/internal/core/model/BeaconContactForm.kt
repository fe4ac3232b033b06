/*
 * Holds contact form settings: five on/off switches plus a name, which may be omitted and then
 * defaults to empty.
 */
package com.melvinia.beacon.internal.core.model

data class BeaconContactForm(
    val name: String = "",
    val showName:Boolean,
    val showSubject:Boolean,
    val allowAttachments: Boolean,
    val customFieldsEnabled:Boolean,
    val showGetInTouch: Boolean
)
