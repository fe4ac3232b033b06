package com.melvinia.beacon.internal.model

import com.melvinia.beacon.internal.core.model.BeaconPaging

/**
 * One page of a conversation's threads.
 */
internal data class BeaconConversationThreadsApi(
    val items: List<BeaconConversationThread>,
    val paging: BeaconPaging
)
