/*
 * Store actions that close the view or open a link by URL.
 */
package com.melvinia.beacon.internal.store

internal sealed class NavigationAction : StoreAction() {

    object Close : NavigationAction()

    data class OpenArticleLink(val url: String) : NavigationAction()

}
