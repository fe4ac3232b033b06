/*
 * Public enum of four screen identifiers, unlike the internal model classes beside it.
 */
package com.melvinia.beacon.internal.core.model

enum class BeaconScreens {
    DEFAULT,
    SEARCH_SCREEN,
    CONTACT_FORM_SCREEN,
    ARTICLE_SCREEN,
}
