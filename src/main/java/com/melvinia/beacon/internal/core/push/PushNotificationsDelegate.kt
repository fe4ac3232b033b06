/*
 * Contract for registering the device's push token with the backend.
 */
package com.melvinia.beacon.internal.core.push

internal interface PushNotificationsDelegate {
    fun registerPushToken()
}
