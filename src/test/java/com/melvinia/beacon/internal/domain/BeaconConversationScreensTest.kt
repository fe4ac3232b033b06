/*
 * Drives the conversation list, the conversation screen and the push reply through real activities
 * and VpnMessagingService under Robolectric. build puts conversation c1 on the rule's server. c1
 * holds one thread with a two-byte text attachment, so each screen finds exactly one row. row
 * waits until the adapter has that row bound. The tests then click views and check three things:
 * the intents that are started, the bytes behind the opened content URI, and the server's threads
 * after a reply.
 */
package com.melvinia.beacon.internal.domain

import android.app.NotificationManager
import android.app.RemoteInput
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.domain.conversation.BeaconConversationActivity
import com.melvinia.beacon.internal.domain.conversations.BeaconConversationsActivity
import com.melvinia.beacon.internal.fcm.ReplyNotifications
import com.melvinia.beacon.ui.R
import com.google.firebase.messaging.RemoteMessage
import com.selvolio.android.host.waitFor
import com.selvolio.android.service.VpnMessagingService
import com.selvolio.server.StandInServer
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The conversation screens and the push reply, as the user reaches them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class BeaconConversationScreensTest {
    @get:Rule val standIn = StandInServer.Rule()
    private val app = RuntimeEnvironment.getApplication()
    private val email = Beacon.email()

    @Before
    fun build() {
        val log = StandInServer.Attachment("a1", email, "log.v2.txt", "text/plain", byteArrayOf(7, 8))
        standIn.server.conversations += StandInServer.Conversation("c1", Beacon.beaconId(), email, "VPN fails", JSONArray(), JSONArray(),
                mutableListOf(StandInServer.ConversationThread("t1", "It won't connect", "Al Bo", listOf(log))))
    }

    private fun RecyclerView.row(): android.view.View {
        // Both the count and a bound view holder are awaited, because the data arrives
        // asynchronously and layout runs after it.
        waitFor { adapter!!.itemCount == 1 && findViewHolderForAdapterPosition(0) != null }
        return findViewHolderForAdapterPosition(0)!!.itemView
    }

    @Test
    fun theListShowsTheServersConversationsAndATapOpensOne() {
        val list = Robolectric.buildActivity(BeaconConversationsActivity::class.java).setup().visible().get()
        val row = list.findViewById<RecyclerView>(R.id.beacon_data_recycler_view)!!.row()
        assertEquals("VPN fails", row.findViewById<TextView>(R.id.conversations_item_first_thread)!!.text.toString())
        row.performClick()
        // The tap starts the conversation screen for a result, with the conversation id in
        // EXTRA_MESSAGE.
        val opened = shadowOf(list).nextStartedActivityForResult.intent
        assertEquals(BeaconConversationActivity::class.java.name to "c1",
                opened.component!!.className to opened.getStringExtra("com.melvinia.beacon.EXTRA_MESSAGE"))
    }

    @Test
    fun theConversationShowsItsThreadAndAnAttachmentDownloadsAndOpens() {
        val intent = Intent(app, BeaconConversationActivity::class.java).putExtra("com.melvinia.beacon.EXTRA_MESSAGE", "c1")
        val screen = Robolectric.buildActivity(BeaconConversationActivity::class.java, intent).setup().visible().get()
        val row = screen.findViewById<RecyclerView>(R.id.beacon_data_recycler_view)!!.row()
        // The title comes from the conversation's subject, and the row shows the thread body.
        assertEquals("VPN fails", screen.findViewById<TextView>(R.id.conversation_title)!!.text.toString())
        assertEquals("It won't connect", row.findViewById<TextView>(R.id.conversation_thread_body)!!.text.toString())
        val file = row.findViewById<LinearLayout>(R.id.conversation_thread_attachments)!!.getChildAt(0) as TextView
        assertEquals("log.v2.txt", file.text.toString())
        // The click leads to a download before anything opens, so the ACTION_VIEW start is awaited
        // instead of read at once.
        file.performClick()
        waitFor { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val open = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_VIEW to "text/plain", open.action to open.type)
        // The opened URI is read through the content resolver and must give the seeded bytes 7 and
        // 8.
        assertEquals(listOf<Byte>(7, 8), app.contentResolver.openInputStream(open.data!!)!!.readBytes().toList())
    }

    @Test
    fun aReplyTypedIntoThePushNotificationIsSent() {
        // A data message with twi_action reply is expected to post exactly one notification with
        // exactly one action.
        Robolectric.setupService(VpnMessagingService::class.java).onMessageReceived(RemoteMessage("support", mapOf("twi_action" to "reply",
                "conversationId" to "c1", "twi_title" to "Support", "mailboxId" to "m1", "twi_message_id" to "t2", "twi_body" to "Try again?")))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val reply = notifications.allNotifications.single().actions.single()
        val typed = Intent()
        // The typed text is added to the intent as remote-input results under
        // ReplyNotifications.REPLY_KEY, as the system adds them.
        RemoteInput.addResultsToIntent(reply.remoteInputs, typed, Bundle().apply { putCharSequence(ReplyNotifications.REPLY_KEY, "Now it works") })
        reply.actionIntent.send(app, 0, typed)
        // The reply becomes the conversation's second thread on the server.
        waitFor { standIn.server.conversations.single().threads.size == 2 }
        assertEquals("Now it works", standIn.server.conversations.single().threads.last().body)
        // The same single notification is then updated to read Reply sent.
        waitFor { notifications.allNotifications.single().extras.getCharSequence("android.text") == "Reply sent" }
    }
}
