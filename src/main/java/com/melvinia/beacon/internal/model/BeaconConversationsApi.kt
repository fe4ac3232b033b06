package com.melvinia.beacon.internal.model

import com.melvinia.beacon.internal.core.model.BeaconPaging

/**
 * One page of the customer's conversations.
 */
internal data class BeaconConversationsApi(
    val items: List<BeaconConversationPreview>,
    val paging: BeaconPaging
)
