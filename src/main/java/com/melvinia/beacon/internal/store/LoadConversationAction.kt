/*
 * Store actions for one conversation by its id: the first load, or a later page of it.
 */
package com.melvinia.beacon.internal.store

internal sealed class LoadConversationAction : StoreAction() {
    data class Load(val conversationId: String) : LoadConversationAction()
    data class LoadMore(val conversationId: String, val page: Int) : LoadConversationAction()
}
