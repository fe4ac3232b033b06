/*
 * Handles Firebase messages and token changes. A message from the update topic that carries a url
 * raises an update notification. Any other message holding a conversationId is shown by the
 * support SDK as a reply notification, and all other messages are ignored. A new token is stored
 * in Config, set in the support SDK's datastore, and then registered through the SDK's push
 * delegate.
 */
package com.selvolio.android.service

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.common.ComponentProvider
import com.melvinia.beacon.internal.core.model.BeaconNotification
import com.melvinia.beacon.internal.fcm.ReplyNotifications
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.receiver.DownloadUpdateReceiver
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.notification.NotificationChannelCreator

/**
 * Receives the "update-available" topic that VpnApplication subscribes to, the support SDK's
 * replies, and its push token.
 */
class VpnMessagingService : FirebaseMessagingService() {

    companion object {
        const val UPDATE_TOPIC = "/topics/update-available"
        const val KEY_URL = "url"
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val url = message.data[KEY_URL]
        // Both the topic and a url are required. An update-topic message without a url falls
        // through to the conversationId check.
        if (message.from == UPDATE_TOPIC && url != null) notifyUpdate(url)
        // A support reply carries its conversation's id; the SDK shows it with an inline reply.
        else if (message.data.containsKey("conversationId")) ReplyNotifications.showReplyNotification(this, BeaconNotification.from(message.data))
    }

    override fun onNewToken(token: String) {
        // The token is saved in Config and the datastore before registerPushToken is called.
        Config.getInstance(this).write(this, Config.KEY_FCM_TOKEN, token)
        Beacon.datastore().pushToken = token
        ComponentProvider.getProvider(this).pushNotificationsDelegate.registerPushToken()
    }

    /**
     * A tap goes to DownloadUpdateReceiver, which opens the link and cancels this notification.
     */
    private fun notifyUpdate(url: String) {
        val intent = Intent(this, DownloadUpdateReceiver::class.java)
            .putExtra(DownloadUpdateReceiver.EXTRA_URL, url)
        // NOTIFICATION_ID is also the request code, and FLAG_UPDATE_CURRENT replaces the url extra
        // of an earlier pending update, so a tap opens the newest link. FLAG_IMMUTABLE is required
        // for PendingIntents on Android 12 and later.
        val pendingIntent = PendingIntent.getBroadcast(
            this, DownloadUpdateReceiver.NOTIFICATION_ID, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification =
            NotificationCompat.Builder(this, NotificationChannelCreator.UPDATE_CHANNEL_ID)
                .setSmallIcon(R.drawable.core_stat_fire)
                .setContentTitle(getString(R.string.core_update_available_title))
                .setContentText(getString(R.string.core_update_available_text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build()
        // The fixed id means a newer update notification replaces an older one instead of
        // stacking.
        NotificationManagerCompat.from(this).notify(DownloadUpdateReceiver.NOTIFICATION_ID, notification)
        AnalyticsHelper.updateNotification(this)
    }
}
