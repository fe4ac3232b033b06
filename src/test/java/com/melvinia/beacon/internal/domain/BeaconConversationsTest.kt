/*
 * Exercises BeaconViewModel instances built by DefaultComponentProvider's factory for each screen
 * type, against the rule's server. Screen records every view state and effect. send clears the
 * states, dispatches one action, waits until some state maps to a non-null value through until,
 * and returns the first such value. build loads the config first. sent then cancels to get the
 * form, uploads an attachment, sends a message and returns the id of the one conversation on the
 * server. The other tests open, list and reply to that conversation.
 */
package com.melvinia.beacon.internal.domain

import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.common.DefaultComponentProvider
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory.FactoryType
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.AttachmentState
import com.melvinia.beacon.internal.store.AttachmentViewState
import com.melvinia.beacon.internal.store.BeaconAction
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.ConfigState
import com.melvinia.beacon.internal.store.ComposeStates
import com.melvinia.beacon.internal.store.ContactFormData
import com.melvinia.beacon.internal.store.ConversationState
import com.melvinia.beacon.internal.store.ConversationsAction
import com.melvinia.beacon.internal.store.ConversationsState
import com.melvinia.beacon.internal.store.FormAction
import com.melvinia.beacon.internal.store.ReplyFormAction
import com.melvinia.beacon.internal.store.FormViewState
import com.melvinia.beacon.internal.store.LoadConversationAction
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewEvent
import com.selvolio.android.host.waitFor
import com.selvolio.server.StandInServer
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Messaging's stores as the screens' factory builds them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class BeaconConversationsTest {
    @get:Rule val standIn = StandInServer.Rule()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the provider is built in the test body, when the rule is already applied.
     */
    private val provider by lazy { DefaultComponentProvider(app) }

    private class Screen(val model: BeaconViewModel) {
        val states = mutableListOf<LoadState>()
        val events = mutableListOf<ViewEvent>()

        init {
            // observeForever needs no lifecycle owner, so every value posted during the test is
            // collected.
            model.viewState.observeForever { states += it }
            model.effects.observeForever { events += it }
        }

        fun <T : Any> send(action: StoreAction, until: (LoadState) -> T?): T {
            // Clearing first means a matching state left over from an earlier action is not
            // returned.
            states.clear()
            model.dispatch(action)
            waitFor { states.any { until(it) != null } }
            // Returns the first matching state in arrival order, even if later states also match.
            return states.mapNotNull(until).first()
        }
    }

    private fun screen(type: FactoryType) = Screen(provider.createViewModelFactory(type).create(BeaconViewModel::class.java))

    @Before
    fun build() {
        // The config stores the contact form's options (name, subject, custom fields, attachments).
        screen(FactoryType.CONFIG).send(BeaconAction.GetBeacon()) { it as? ConfigState }
    }

    /**
     * The required custom field gets BeaconCustomFieldValue(2, problem). When problem is null the
     * value is null, which leaves the field empty.
     */
    private fun form(message: String, problem: String?, attachments: List<String> = emptyList()) = ContactFormData(
            "Al Bo", "VPN fails", message, "", mapOf(customField() to problem?.let { BeaconCustomFieldValue(2, it) }), attachments)

    /**
     * lateinit: set by sent or by the test before customField reads it.
     */
    private lateinit var sendScreen: Screen
    /**
     * Takes the one required custom field from the latest form state of sendScreen, so a form must
     * have been shown first.
     */
    private fun customField() = (sendScreen.states.last { it is FormViewState.Form } as FormViewState.Form).customFields.single { it.required }

    /** Sends a message with one uploaded attachment through the contact form and returns the conversation's id. */
    private fun sent(): String {
        sendScreen = screen(FactoryType.SEND_MESSAGE)
        // Relies on Cancel producing a FormViewState.Form with the custom fields that customField
        // reads.
        sendScreen.send(FormAction.Cancel) { it as? FormViewState.Form }
        val part = MultipartBody.Part.createFormData("file", "shot.v2.png", RequestBody.create(MediaType.parse("image/png"), byteArrayOf(7, 8)))
        // until reaches through the form's attachments map into the upload state. It matches only
        // once that state is Uploaded, which carries the server's attachment id.
        val uploaded = sendScreen.send(AttachmentAction.UploadAttachment(0, Attachment("shot.v2.png", 2, "", part), Beacon.email())) {
            ((it as? FormViewState.Form)?.attachments?.get("shot.v2.png") as? AttachmentViewState.UploadingAttachment)?.attachmentState as? AttachmentState.Uploaded
        }
        // Sent with problem "1" and the uploaded id. The wait ends when the form turns Hidden.
        sendScreen.send(FormAction.SendMessage(form("It won't connect", "1", listOf(uploaded.attachmentId)))) { it as? FormViewState.Hidden }
        // single() fails if the server holds anything other than exactly one conversation.
        return standIn.server.conversations.single().id
    }

    @Test
    fun aMessageIsSentAndAnEmptyRequiredFieldIsRefused() {
        sendScreen = screen(FactoryType.SEND_MESSAGE)
        sendScreen.send(FormAction.Cancel) { it as? FormViewState.Form }
        // An empty message and no problem value are sent. The first state with non-null
        // missingFields says which parts are missing.
        val refused = sendScreen.send(FormAction.SendMessage(form("", null))) { (it as? FormViewState.Form)?.missingFields }
        // message is true because the message text was empty.
        assertTrue(refused.message)
        assertEquals(listOf("Problem"), refused.customFields.map { it.name })
        // A refused form must not reach the server.
        assertTrue(standIn.server.conversations.isEmpty())

        sent()
        val conversation = standIn.server.conversations.single()
        assertEquals("VPN fails", conversation.subject)
        assertEquals("It won't connect" to listOf("shot.v2.png"), conversation.threads.single().let { it.body to it.attachments.map { a -> a.filename } })
    }

    @Test
    fun theConversationsListShowsTheSentMessage() {
        sent()
        val list = screen(FactoryType.CONVERSATIONS).send(ConversationsAction.Load) { it as? ConversationsState.Conversations }
        assertEquals(listOf("VPN fails"), list.conversations.map { it.subject })
    }

    @Test
    fun openingAConversationShowsItsThreadAndDownloadsItsAttachment() {
        val id = sent()
        val conversation = screen(FactoryType.CONVERSATION)
        val loaded = conversation.send(LoadConversationAction.Load(id)) { (it as? ConversationState.Loaded)?.conversation }
        assertEquals("VPN fails", loaded.subject)
        val attachment = loaded.threads.single().attachments.single()
        // Downloaded into the app's cache dir. The check below expects the file to keep the png
        // extension of the uploaded filename.
        val file = conversation.send(AttachmentAction.DownloadThreadAttachment(id, attachment, app.cacheDir)) {
            (it as? AttachmentViewState.DownloadedThreadAttachment)?.downloadedFile
        }
        assertEquals(listOf<Byte>(7, 8) to "png", file.readBytes().toList() to file.extension)
    }

    @Test
    fun aReplyKeepsItsDraftAndIsSentToTheThread() {
        val id = sent()
        val first = screen(FactoryType.COMPOSE_REPLY)
        first.send(ReplyFormAction.LoadForm(id)) { it as? ComposeStates.Form }
        first.send(ReplyFormAction.ValidateForm("Still failing")) { it as? ComposeStates.Form }
        // SaveDraft is dispatched directly because the test waits for an effect,
        // ViewEvent.Close(true), not a state.
        first.model.dispatch(ReplyFormAction.SaveDraft(id, "Still failing"))
        waitFor { first.events.isNotEmpty() }
        assertEquals(ViewEvent.Close(true), first.events.single())

        val reply = screen(FactoryType.COMPOSE_REPLY)
        // A second model for the same id must load the draft saved by the first.
        assertEquals("Still failing", reply.send(ReplyFormAction.LoadForm(id)) { it as? ComposeStates.Form }.draft)
        reply.send(ReplyFormAction.SendReply(id, "Still failing", emptyList())) { it as? ComposeStates.Sent }
        assertEquals(listOf("It won't connect", "Still failing"), standIn.server.conversations.single().threads.map { it.body })
        // After the reply is sent, the draft for the conversation reads as empty.
        assertEquals("", Beacon.draftsProvider().conversationDraft(id))
    }
}
