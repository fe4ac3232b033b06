package com.melvinia.beacon.internal.domain.suggestions

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.repository.BeaconRepository
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.internal.store.SuggestionViewState

internal class SuggestionsUseCase(
    private val datastore: BeaconDatastore,
    private val repository: BeaconRepository
) {

    /**
     * Any exception from the suggestions fetch becomes a Failure state. With no suggestions and
     * messaging on, the view goes straight to the contact form.
     */
    suspend fun loadSuggestions(): LoadState =
        try {
            val suggestions = repository.getArticleSuggestions()
            // Messaging counts as on only when both flags are set, so overrideMessagingEnabled
            // alone can turn it off.
            val messaging = datastore.messagingEnabled && datastore.overrideMessagingEnabled
            if (suggestions.isEmpty() && messaging) {
                SuggestionViewState.Empty
            } else {
                // With messaging off, an empty list still lands here, and showGetInTouch and
                // previousMessages are then both false.
                SuggestionViewState.Suggestions(
                    suggestions,
                    showGetInTouch = messaging && datastore.contactFormOptions.showGetInTouch,
                    previousMessages = messaging && datastore.isLoggedIn()
                )
            }
        } catch (throwable: Throwable) {
            LoadState.Failure(throwable)
        }
}
