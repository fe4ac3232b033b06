/*
 * Defines the store actions that request a beacon; each falls back to the default screen selector
 * when no selector is given.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconScreenSelector

internal sealed class BeaconAction : StoreAction() {

    /**
     * Requests the beacon for the given screen selector.
     */
    data class GetBeacon(
        val screenSelector: BeaconScreenSelector = BeaconScreenSelector.default()
    ) : BeaconAction()

    /**
     * Same request, but it also carries a signature string.
     */
    data class GetSecureBeacon(
        val signature: String,
        val screenSelector: BeaconScreenSelector = BeaconScreenSelector.default()
    ) : BeaconAction()
}
