/*
 * Defines the storage contract for beacon settings and user identity: typed properties for flags,
 * identifiers, user details and JSON-backed models, plus calls that seed defaults, apply a server
 * config, log out or clear everything. The getters for displayOptions and preFilledForm may throw
 * IOException when stored data cannot be read.
 */
package com.melvinia.beacon

import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.core.model.BeaconContactForm
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import com.melvinia.beacon.internal.core.model.Display
import com.melvinia.beacon.internal.core.model.PreFilledForm
import java.io.IOException

interface BeaconDatastore {
    var appId: String
    var authType: BeaconAuthType
    var beaconId: String
    var beaconSelectedScreen: BeaconScreenSelector
    val beaconUser: BeaconUser
    var chatEnabled: Boolean
    var contactFormOptions: BeaconContactForm
    @get:Throws(IOException::class)
    var displayOptions: Display
    var docsEnabled: Boolean
    var email: String
    var installId: String
    var logsEnabled: Boolean
    var messagingEnabled: Boolean
    var name: String
    var overrideChatEnabled: Boolean
    var overrideMessagingEnabled: Boolean
    @get:Throws(IOException::class)
    var preFilledForm: PreFilledForm
    var pushToken: String
    var sdkVersion: String
    var shouldIdentifyCustomer: Boolean
    var signature: String
    var userAttributes: Map<String, String>

    /**
     * Expected order of use: setInitialValues seeds defaults, setBeaconConfig applies config, and
     * logout or clear resets state.
     */
    fun clear()
    fun isLoggedIn(): Boolean
    fun logout()
    fun setBeaconConfig(config: BeaconConfig)
    fun setInitialValues()
}
