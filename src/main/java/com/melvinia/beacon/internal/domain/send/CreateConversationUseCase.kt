/*
 * Sends a form submission as a new conversation with its non-empty custom field values and
 * recently tracked timeline events, then saves the name and runs follow-up calls. The result is
 * Hidden once the conversation exists, or FormSubmitError with whatever was thrown before then.
 */
package com.melvinia.beacon.internal.domain.send

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.api.BeaconDataSource
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.domain.timeline.TimelineEventHistory
import com.melvinia.beacon.internal.model.BeaconCustomerStatus
import com.melvinia.beacon.internal.model.emptyCustomFieldValue
import com.melvinia.beacon.internal.store.FormAction
import com.melvinia.beacon.internal.store.FormViewState
import com.melvinia.beacon.internal.store.LoadState
import timber.log.Timber

internal class CreateConversationUseCase(
    private val apiClient: BeaconDataSource,
    private val datastore: BeaconDatastore,
    private val tracker: TimelineEventHistory
) {
    suspend fun create(request: FormAction.SendMessage): LoadState {
        return try {
            val customFields = mutableListOf<BeaconCustomFieldValue>()

            // Entries equal to emptyCustomFieldValue() are dropped, so an untouched field sends
            // nothing.
            request.formFieldValues.customFields.forEach { (_, field) ->
                if (field != emptyCustomFieldValue()) {
                    customFields.add(field!!)
                }
            }

            val initialEvents = tracker.recentEvents()
            val conversationId = apiClient.createConversation(
                request,
                customFields,
                initialEvents
            )
            // Events are cleared only after createConversation returns; if it throws, they stay
            // for the next attempt.
            tracker.clear()

            datastore.name = request.formFieldValues.name

            // The conversation exists now: a failure from here on is not a send error, or Retry
            // would create it again.
            try {
                // Subscribing needs both a non-blank push token and an id from the API; otherwise
                // it is skipped.
                if (datastore.pushToken.isNotBlank() && conversationId != null) {
                    apiClient.subscribeToConversation(conversationId)
                }

                //Identify customer
                val customerStatus = apiClient.identifyCustomer(datastore.beaconUser)
                // True only when the API reports NOT_CREATED; any other status clears the flag.
                datastore.shouldIdentifyCustomer = customerStatus == BeaconCustomerStatus.NOT_CREATED
            } catch (e: Exception) {
                Timber.w(e, "Conversation created; subscribing or identifying failed")
            }

            FormViewState.Hidden
        } catch (e: Throwable) {
            // Catches Throwable, so any failure up to and including saving the name becomes a
            // submit error.
            FormViewState.FormSubmitError(e)
        }
    }
}
