package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconContactForm
import com.melvinia.beacon.internal.core.model.PreFilledForm
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.model.BeaconCustomField

internal sealed class FormViewState : LoadState() {

    object Hidden : FormViewState()

    /**
     * Attachments are keyed by string, so each key holds one attachment state; formValid is stored
     * alongside missingFields.
     */
    data class Form(
            val agents: List<BeaconAgent>,
            val customFields: List<BeaconCustomField>,
            val formOptions: BeaconContactForm,
            val attachments: Map<String, AttachmentState>,
            val missingFields: MissingFields,
            val formValid: Boolean,
            val prefill: PreFilledForm
    ) : FormViewState()

    /**
     * Load and submit failures are separate Failure types, so the view can tell a failed form load
     * from a failed send.
     */
    class FormLoadError(error: Throwable) : Failure(error)

    class FormSubmitError(error: Throwable) : Failure(error)
}
