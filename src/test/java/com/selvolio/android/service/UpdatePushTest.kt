/*
 * Checks that an update-available push makes VpnMessagingService post a notification in an
 * existing channel. Tapping it must open the pushed URL and remove the notification. The message
 * is handed straight to onMessageReceived, and the tap is played by sending the content intent and
 * idling the main looper.
 */
package com.selvolio.android.service

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.selvolio.android.receiver.DownloadUpdateReceiver
import com.selvolio.android.util.notification.NotificationChannelCreator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdatePushTest {
    @Test fun updatePushShowsANotificationThatOpensTheLink() {
        val app = RuntimeEnvironment.getApplication()
        val url = "https://vpn-app.example/update.apk"
        // The channels are created first, since the test asserts that the notification's channel
        // exists.
        NotificationChannelCreator(app).createChannels()
        Robolectric.setupService(VpnMessagingService::class.java)
                .onMessageReceived(RemoteMessage("/topics/update-available", mapOf("url" to url)))

        val system = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val manager = shadowOf(system)
        val notification = manager.getNotification(DownloadUpdateReceiver.NOTIFICATION_ID)
        assertNotNull(system.getNotificationChannel(notification.channelId))
        notification.contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()

        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse(url), opened.data)
        // Opening the link also cancels the notification.
        assertNull(manager.getNotification(DownloadUpdateReceiver.NOTIFICATION_ID))
    }
}
