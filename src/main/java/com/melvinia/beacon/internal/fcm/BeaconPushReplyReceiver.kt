/*
 * Handles the broadcast fired when the user types into the reply field of a Beacon notification.
 * It ignores other actions and reads the typed text, the notification id and the conversation id
 * from the intent. It sends the text through the reply repository on a background pool, then
 * replaces the original notification with a short confirmation under the same id. The action,
 * input key and extra names must match the ones ReplyNotifications puts into the reply intent.
 */
package com.melvinia.beacon.internal.fcm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput
import com.melvinia.beacon.internal.common.ComponentProvider
import com.melvinia.beacon.internal.domain.conversation.reply.ReplyRepository
import com.melvinia.beacon.ui.R
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch
import kotlin.collections.emptyList

internal class BeaconPushReplyReceiver : BroadcastReceiver() {

    private lateinit var service: ReplyRepository

    override fun onReceive(context: Context, intent: Intent) {
        if (ReplyNotifications.REPLY_ACTION != intent.action) return

        // The repository is fetched per broadcast and stored before the coroutine below reads it.
        service = ComponentProvider.getProvider(context).replyRepository

        val remoteInput = RemoteInput.getResultsFromIntent(intent)
        // Without typed text there is nothing to send.
        val replyMessage: CharSequence = remoteInput?.getCharSequence(ReplyNotifications.REPLY_KEY) ?: return

        // Missing extras yield 0, so the confirmation would be posted under id 0.
        val notificationId = intent.getIntExtra("android.intent.extra.NOTIFICATION_ID", 0)

        val conversationId = intent.getStringExtra(ReplyNotifications.CONVERSATION_ID)

        val notificationChannelId = context.getString(R.string.hs_beacon_notification_channel_id)

        // The UI coroutine suspends while the send runs on CommonPool; if sendReply throws, await
        // rethrows it and no confirmation is posted.
        launch(UI) {
            val requestAsync =
                async(CommonPool) {
                    service.sendReply(conversationId, replyMessage.toString(), emptyList())
                }
            requestAsync.await()
            val repliedNotification = NotificationCompat.Builder(context, notificationChannelId)
                    .setSmallIcon(R.drawable.hs_beacon_ic_notification)
                    .setContentText(context.getString(R.string.hs_beacon_notification_replied))
                    .build()
            val notificationManager = NotificationManagerCompat.from(context)
            // Reusing the original id replaces the notification that held the reply field instead
            // of adding a second one.
            notificationManager.notify(notificationId, repliedNotification)
        }
    }
}
