package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion

internal sealed class SuggestionViewState : LoadState() {

    /**
     * showGetInTouch and previousMessages are separate flags that the view reads alongside the
     * suggestion list.
     */
    data class Suggestions(
            val suggestions: List<BeaconArticleSuggestion>,
            val showGetInTouch: Boolean,
            val previousMessages: Boolean
    ) : SuggestionViewState()

    data class ExternalLink(val url: String) : SuggestionViewState()

    object Empty : SuggestionViewState()
}
