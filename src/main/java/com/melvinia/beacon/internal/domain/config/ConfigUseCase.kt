/*
 * Decides which screen the beacon should open with. loadViewState fetches the remote config and
 * first identifies the customer when one is logged in. It then maps the screen selector stored in
 * the datastore, together with the config's docs and messaging flags and the datastore's messaging
 * override, to a ConfigState. Any exception along the way, whether from the repository, the API or
 * the selector arguments, is returned as LoadState.Failure instead of being thrown.
 */
package com.melvinia.beacon.internal.domain.config

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.api.BeaconDataSource
import com.melvinia.beacon.internal.core.model.BeaconScreens
import com.melvinia.beacon.internal.model.BeaconCustomerStatus
import com.melvinia.beacon.internal.repository.BeaconRepository
import com.melvinia.beacon.internal.store.ConfigState
import com.melvinia.beacon.internal.store.LoadState

internal class ConfigUseCase(
    private val datastore: BeaconDatastore,
    private val repository: BeaconRepository,
    private val apiClient: BeaconDataSource
) {

  suspend fun loadViewState(): LoadState =
    try {
      val config = repository.getConfig()
      if (datastore.isLoggedIn()) {
        identifyCustomer()
      }
      when (datastore.beaconSelectedScreen.screen) {
        // args[0] must exist and be a String. An empty list or another type throws, and the catch
        // below turns that into a Failure.
        BeaconScreens.SEARCH_SCREEN -> ConfigState.SearchState(datastore.beaconSelectedScreen.args[0] as String)
        BeaconScreens.CONTACT_FORM_SCREEN ->
          if (config.messagingEnabled && datastore.overrideMessagingEnabled) {
            ConfigState.MessagingState
          } else {
            ConfigState.EmptyState
          }
        BeaconScreens.ARTICLE_SCREEN -> ConfigState.ArticleState(datastore.beaconSelectedScreen.args[0] as String)
        // Docs take precedence over messaging, so with both enabled DEFAULT gives DocsState.
        BeaconScreens.DEFAULT -> when {
          config.docsEnabled -> ConfigState.DocsState
          config.messagingEnabled && datastore.overrideMessagingEnabled -> getCustomerState()
          else -> ConfigState.EmptyState
        }
      }
    } catch (throwable: Throwable) {
      LoadState.Failure(throwable)
    }

  internal suspend fun getCustomerState(): ConfigState {
    return if (!datastore.isLoggedIn()) {
      ConfigState.NotLoggedInState
    } else {
      val count = repository.getUnreadCount()
      // A logged-in customer with, say, 3 unread messages gets UnreadState. With 0 the result is
      // NotLoggedInState, the same as for a logged-out user.
      if (count > 0) ConfigState.UnreadState
      else ConfigState.NotLoggedInState
    }
  }

  internal suspend fun identifyCustomer() {
    val customer = datastore.beaconUser
    val status = apiClient.identifyCustomer(customer)
    // Only a NOT_CREATED status sets the flag to true; any other status clears it.
    datastore.shouldIdentifyCustomer =
        status == BeaconCustomerStatus.NOT_CREATED
  }
}
