package com.melvinia.beacon

import android.content.Context
import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.PreFilledForm

/**
 * Entry point of the support SDK. Builder.build() opens the stores with the running application's
 * context; every other call throws [SDKInitException] until build() has run.
 */
object Beacon {

    /**
     * Both stay null until build() runs. While they are null, datastore() and draftsProvider()
     * throw SDKInitException.
     */
    private var beaconDatastore: BeaconDatastore? = null
    private var beaconDraftsProvider: BeaconDraftsProvider? = null

    class Builder {
        private var beaconId = ""

        fun withBeaconId(beaconId: String): Builder {
            this.beaconId = beaconId
            return this
        }

        fun build() {
            // The builder takes no Context; the process's application is the one the stores need.
            val context = Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null) as Context?
                ?: throw SDKInitException("Beacon was built before the application started")
            // Every build() call creates new store objects, so later calls see the beacon id from
            // the most recent build().
            beaconDatastore = BeaconPreferences(context).also {
                it.beaconId = beaconId
                // The application's id, under which its devices register their push tokens.
                it.appId = context.packageName
            }
            beaconDraftsProvider = BeaconDraftsProvider(context)
        }
    }

    @JvmStatic
    fun addAttributeWithKey(key: String, value: String) {
        // Reads the stored attributes and writes back a new collection with this pair added.
        datastore().userAttributes = datastore().userAttributes + (key to value)
    }

    @JvmStatic
    fun login(email: String) {
        datastore().email = email
    }

    @JvmStatic
    fun addPreFilledForm(form: PreFilledForm) {
        datastore().preFilledForm = form
    }

    @JvmStatic
    fun beaconId(): String = datastore().beaconId

    @JvmStatic
    fun installId(): String = datastore().installId

    @JvmStatic
    fun appId(): String = datastore().appId

    @JvmStatic
    fun email(): String = datastore().email

    @JvmStatic
    fun signature(): String = datastore().signature

    @JvmStatic
    fun authType(): BeaconAuthType = datastore().authType

    @JvmStatic
    fun logsEnabled(): Boolean = datastore().logsEnabled

    @JvmStatic
    fun isLoggedIn(): Boolean = datastore().isLoggedIn()

    internal fun datastore(): BeaconDatastore =
        beaconDatastore ?: throw SDKInitException("Beacon.Builder().build() has not run")

    internal fun draftsProvider(): BeaconDraftsProvider =
        beaconDraftsProvider ?: throw SDKInitException("Beacon.Builder().build() has not run")
}
