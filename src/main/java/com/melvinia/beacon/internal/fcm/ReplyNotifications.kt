/*
 * Builds and posts the notification for an incoming BeaconNotification, with a tap action that
 * opens the conversation screen. On Android N and later it also adds an inline reply action, whose
 * broadcast goes to BeaconPushReplyReceiver carrying the conversation id and this notification's
 * id. On Android O and later it creates the notification channel before posting, because a
 * notification on a missing channel is not shown. The constants here are the contract between this
 * builder and the receiver.
 */
package com.melvinia.beacon.internal.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import com.melvinia.beacon.internal.common.ComponentProvider
import com.melvinia.beacon.internal.core.model.BeaconNotification
import com.melvinia.beacon.internal.domain.conversation.BeaconConversationActivity
import com.melvinia.beacon.ui.R

internal class ReplyNotifications {

    companion object {
        /**
         * The receiver reads the typed text by REPLY_KEY, accepts only REPLY_ACTION broadcasts and
         * reads the conversation by CONVERSATION_ID, so changing one side alone breaks replies.
         */
        val REPLY_KEY = "com.melvinia.beacon.NOTIFICATION_KEY_REPLY"
        val REPLY_ACTION = "com.melvinia.beacon.ACTION_REPLY"
        val CONVERSATION_ID = "com.melvinia.beacon.EXTRA_CONVERSATION_ID"

        fun showReplyNotification(context: Context, notification: BeaconNotification) {

            // The id is the current time in whole seconds, e.g. 5250 ms gives 5. Two notifications
            // posted within the same second share an id, so the later one replaces the earlier.
            val notificationId = (System.currentTimeMillis() / 1000).toInt()
            val notificationChannelId = context.getString(R.string.hs_beacon_notification_channel_id)
            val notificationChannelName = context.getString(R.string.hs_beacon_notification_channel_name)

            val resultIntent = BeaconConversationActivity.createIntent(context, notification)
            // FLAG_ONE_SHOT lets the tap intent fire only once, and FLAG_IMMUTABLE keeps it from
            // being altered by other apps.
            val resultPendingIntent =
                    PendingIntent.getActivity(
                        context,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

            val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // The accent color comes from the Beacon color scheme's primary color.
            val notificationColor = ComponentProvider.getProvider(context).colorScheme.primaryColor

            val builder =
                    NotificationCompat.Builder(context, notificationChannelId)
                        .setColor(notificationColor)
                        .setSmallIcon(R.drawable.hs_beacon_ic_notification)
                        .setContentTitle(notification.title)
                        .setContentText(notification.body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(resultPendingIntent)

            // Inline reply through RemoteInput is added only from N onward, so older versions get
            // the plain tap-to-open notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val conversationId = notification.conversationId
                val replyLabel = context.getString(R.string.hs_beacon_notification_reply)

                val remoteInput =
                        RemoteInput.Builder(REPLY_KEY).setLabel(replyLabel).build()

                val replyIntent = Intent(context, BeaconPushReplyReceiver::class.java)
                replyIntent.action = REPLY_ACTION
                replyIntent.putExtra(CONVERSATION_ID, conversationId)
                // The receiver reads this same extra name and posts its confirmation under this
                // id, replacing this notification after the reply is sent.
                replyIntent.putExtra("android.intent.extra.NOTIFICATION_ID", notificationId)

                // The request code is the conversation id's hash, so each conversation gets its own
                // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras, so a reply targets the
                // latest notification id; it is mutable so the system can add the typed text.
                val wearablePendingIntent =
                        PendingIntent.getBroadcast(
                            context,
                            conversationId.hashCode(),
                            replyIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)

                val action =
                        NotificationCompat.Action.Builder(
                            R.drawable.hs_beacon_notif_action_reply,
                            replyLabel,
                            wearablePendingIntent)
                            .addRemoteInput(remoteInput)
                            .build()

                builder.addAction(action)
            }

            val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Creating a channel whose id already exists does not add a duplicate, so this can run
            // on every post.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val notificationChannel =
                        NotificationChannel(notificationChannelId, notificationChannelName, importance)
                notificationManager.createNotificationChannel(notificationChannel)
            }

            // Posted under the same id that the reply intent carries.
            notificationManager.notify(notificationId, builder.build())
        }
    }
}
