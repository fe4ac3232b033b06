/*
 * Builds the form state used before anything loads: no agents, custom fields or attachments,
 * formValid false, and a MissingFields with all four flags false and an empty list.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.emptyPreFilledForm
import com.melvinia.beacon.internal.core.model.invalidBeaconContactForm

internal fun initialScreenState() =
    FormViewState.Form(
        emptyList(),
        emptyList(),
        invalidBeaconContactForm(),
        emptyMap(),
        noMissingFields(),
        false,
        emptyPreFilledForm()
    )

internal fun noMissingFields() = MissingFields(false, false, false, false, emptyList())
