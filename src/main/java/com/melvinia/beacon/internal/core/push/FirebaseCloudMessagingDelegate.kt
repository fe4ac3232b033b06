/*
 * Sends the stored push token to the core API, but only when the user is logged in and a token is
 * present. Outcomes are logged and never returned or thrown to the caller. The request runs in an
 * async block that is awaited inside a coroutine launched on the UI dispatcher, so
 * registerPushToken returns before registration finishes.
 */
package com.melvinia.beacon.internal.core.push

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.api.CoreApiClient
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch
import retrofit2.HttpException
import timber.log.Timber

internal class FirebaseCloudMessagingDelegate(
    private val apiClient: CoreApiClient,
    private val datastore: BeaconDatastore
) : PushNotificationsDelegate {

    override fun registerPushToken() {
        // Both conditions are checked up front, and the log message reports each one so the
        // failing condition can be seen.
        if (!datastore.isLoggedIn() || datastore.pushToken.isEmpty()) {
            Timber.d(
                "Beacon must be logged in and have push token to register for push notifications. " +
                    "Beacon Logged in: ${datastore.isLoggedIn()}, " +
                    "Push Token available: ${datastore.pushToken.isNotEmpty()}"
            )
            return
        }

        launch(UI) {
            // The token is read again inside the coroutine, so the value sent is the one stored
            // when the coroutine runs.
            val token = datastore.pushToken
            async {
                try {
                    val registered = apiClient.registerPushToken(token)
                    // A false result is only logged as a warning and is not retried.
                    if (!registered) {
                        Timber.w(
                            "Push Token registration failed." +
                                " Is your App ID registered with Help Scout?"
                        )
                    }
                } catch (throwable: Throwable) {
                    // Every failure is caught here and never rethrown. A 401 HttpException is
                    // logged as an auth warning, while other HTTP errors and all other throwables
                    // are logged as errors.
                    if (throwable is HttpException && throwable.code() == 401) {
                        Timber.w(
                            "Push Token registration failed with Auth Error." +
                                " Is the user Logged in to the Beacon"
                        )
                    } else if (throwable is HttpException) {
                        Timber.e(throwable, "Http Error when registering the Push Token")
                    } else {
                        Timber.e(throwable, "Error when registering the Push Token")
                    }
                }
            }.await()
        }
    }
}
