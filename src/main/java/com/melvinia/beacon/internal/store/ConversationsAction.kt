/*
 * Store actions for the conversation list: the first load, or one given page.
 */
package com.melvinia.beacon.internal.store

internal sealed class ConversationsAction : StoreAction() {
    object Load : ConversationsAction()
    data class LoadMore(val page: Int) : ConversationsAction()
}
