/*
 * Drives the contact form and the reply sheet as activities. The server from StandInServer.Rule
 * receives what they send, and the tests read its conversations back. Before each test the config
 * view model loads the beacon, which supplies the form's options, and PNG is mapped to its MIME
 * type for picked files. attach() plays the user's part: it clicks attach, answers the captured
 * picker request with a small file, and waits for the attachments view to grow by one, so it can
 * be called several times in a row. Sending is checked on both sides: the screen's state or result
 * code, and the server's stored conversation.
 */
package com.melvinia.beacon.internal.domain.send

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.common.DefaultComponentProvider
import com.melvinia.beacon.internal.common.widget.BeaconAttachmentsView
import com.melvinia.beacon.internal.core.model.PreFilledForm
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory.FactoryType
import com.melvinia.beacon.internal.domain.conversation.reply.BeaconComposeReplyActivity
import com.melvinia.beacon.internal.store.BeaconAction
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.ConfigState
import com.melvinia.beacon.ui.R
import com.selvolio.android.host.waitFor
import com.selvolio.server.StandInServer
import java.io.File
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The contact form and the compose-reply sheet, as a user drives them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class BeaconComposeScreensTest {
    @get:Rule val standIn = StandInServer.Rule()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun build() {
        // The config stores the contact form's options (name, subject, custom fields, attachments).
        val config = DefaultComponentProvider(app).createViewModelFactory(FactoryType.CONFIG).create(BeaconViewModel::class.java)
        // A no-op observer stays registered for the whole test, so the view state is observed
        // while waitFor polls it.
        config.viewState.observeForever { }
        config.dispatch(BeaconAction.GetBeacon())
        // Any ConfigState counts as loaded here; which route it names does not matter to these
        // tests.
        waitFor { config.viewState.value is ConfigState }
        // Picked files are named *.png, and this registers that extension in Robolectric's
        // MimeTypeMap as image/png.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
    }

    private fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!
    /**
     * Finds a button inside the bottom bar with the given id, so the same lookup serves both the
     * form and the reply sheet.
     */
    private fun Activity.bar(id: Int, button: Int) = view<ViewGroup>(id).findViewById<View>(button)!!

    /** Clicks attach, answers the file picker with a file of [name], and waits until it is uploaded. */
    private fun Activity.attach(barId: Int, attachmentsId: Int, name: String) {
        bar(barId, R.id.beacon_composer_attach).performClick()
        // The attach click launches the picker for a result, possibly only after the looper runs,
        // so this waits for it.
        waitFor { shadowOf(this).peekNextStartedActivityForResult() != null }
        val picker = shadowOf(this).nextStartedActivityForResult.intent
        // The file holds two bytes in the app's cache dir; its name is what the server later
        // stores as the filename.
        val file = File(app.cacheDir, name).apply { writeBytes(byteArrayOf(7, 8)) }
        val attachments = view<BeaconAttachmentsView>(attachmentsId)
        // The count is taken before answering the picker, so the wait below sees exactly this
        // attachment added.
        val uploaded = attachments.copyValues().size
        // Returns the file URI as the picker's data, as a file chooser would.
        shadowOf(this).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitFor { attachments.copyValues().size == uploaded + 1 }
    }

    @Test
    fun thePrefilledFormIsSentWithTwoAttachments() {
        // Prefills the name Al Bo, the subject VPN fails, an empty message, and custom field 2 set
        // to 1.
        Beacon.addPreFilledForm(PreFilledForm("Al Bo", "VPN fails", "", mutableMapOf(2 to "1")))
        val form = Robolectric.buildActivity(BeaconSendMessageActivity::class.java).setup().get()
        waitFor { form.view<View>(R.id.beacon_message_form).visibility == View.VISIBLE }

        assertEquals("VPN fails", form.view<EditText>(R.id.message_subject).text.toString())
        form.view<EditText>(R.id.message_message).setText("It won't connect")
        // Two attachments are added one after the other, and each call waits for its own upload.
        form.attach(R.id.beacon_send_message_bottom_bar, R.id.message_attachments, "shot.png")
        form.attach(R.id.beacon_send_message_bottom_bar, R.id.message_attachments, "log.png")
        form.bar(R.id.beacon_send_message_bottom_bar, R.id.beacon_composer_send).performClick()

        waitFor { form.view<View>(R.id.beacon_message_sent).visibility == View.VISIBLE }
        // single() fails unless exactly one conversation was created.
        val conversation = standIn.server.conversations.single()
        assertEquals("VPN fails" to "It won't connect", conversation.subject to conversation.threads.single().body)
        assertEquals(listOf("shot.png", "log.png"), conversation.threads.single().attachments.map { it.filename })
        // The prefilled custom field 2 reaches the server as one id/value object.
        assertEquals("""[{"id":2,"value":"1"}]""", conversation.fields.toString())
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
    }

    @Test
    fun aMissingRequiredFieldIsReportedAndNothingIsSent() {
        val form = Robolectric.buildActivity(BeaconSendMessageActivity::class.java).setup().get()
        waitFor { form.view<View>(R.id.beacon_message_form).visibility == View.VISIBLE }
        // Only the subject is filled; the message stays empty.
        form.view<EditText>(R.id.message_subject).setText("VPN fails")

        form.bar(R.id.beacon_send_message_bottom_bar, R.id.beacon_composer_send).performClick()
        waitFor { form.view<TextInputLayout>(R.id.message_message_input_layout).error != null }

        val required = app.getString(R.string.hs_beacon_message_error_field_required)
        // The empty message gets the field-required error, while the filled subject gets none.
        assertEquals(required, form.view<TextInputLayout>(R.id.message_message_input_layout).error)
        assertEquals(null, form.view<TextInputLayout>(R.id.message_subject_input_layout).error)
        assertEquals(View.VISIBLE, form.view<View>(R.id.beacon_message_form).visibility)
        // Validation stops the send, so the server holds no conversation.
        assertTrue(standIn.server.conversations.isEmpty())
    }

    @Test
    fun aMultilineCustomFieldTakesTextOnSeveralLines() {
        val form = Robolectric.buildActivity(BeaconSendMessageActivity::class.java).setup().get()
        waitFor { form.view<View>(R.id.beacon_message_form).visibility == View.VISIBLE }
        val field = form.view<ViewGroup>(R.id.message_custom_fields).getChildAt(2).findViewById<EditText>(R.id.custom_field_text)!!
        // Masking with TYPE_MASK_CLASS compares only the class bits, ignoring flags such as
        // multi-line.
        assertEquals(InputType.TYPE_CLASS_TEXT, field.inputType and InputType.TYPE_MASK_CLASS)
        assertFalse(field.isSingleLine)
    }

    @Test
    fun aReplyKeepsItsDraftThenIsSentWithAnAttachment() {
        val thread = StandInServer.ConversationThread("t-1", "It won't connect", "Al Bo", emptyList())
        // Seeds conversation c-1 for this beacon and email, with one thread, so the reply screen
        // has something to answer.
        standIn.server.conversations += StandInServer.Conversation("c-1", Beacon.beaconId(), Beacon.email(), "VPN fails", JSONArray(), JSONArray(), mutableListOf(thread))
        val open = Intent(app, BeaconComposeReplyActivity::class.java).putExtra("com.melvinia.beacon.ui.EXTRA_MESSAGE", "c-1")

        val first = Robolectric.buildActivity(BeaconComposeReplyActivity::class.java, open).setup().get()
        first.view<EditText>(R.id.beacon_send_reply_message).setText("Still failing")
        // Backing out with text typed keeps it as the conversation's draft, and the sheet finishes
        // with its own result code.
        first.onBackPressed()
        waitFor { first.isFinishing }
        assertEquals(BeaconComposeReplyActivity.getResultCode(), shadowOf(first).resultCode)

        val reply = Robolectric.buildActivity(BeaconComposeReplyActivity::class.java, open).setup().get()
        val message = reply.view<EditText>(R.id.beacon_send_reply_message)
        // A second sheet for c-1 restores the saved draft, possibly only after the looper runs.
        waitFor { message.text.toString() == "Still failing" }
        // Typing in the middle of the restored draft leaves the cursor where it was.
        message.setSelection(5)
        // Inserting l at index 5 of Still failing gives Stilll failing, and the cursor, at 5
        // before, should end at 6.
        message.text.insert(5, "l")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(6, message.selectionStart)

        reply.attach(R.id.beacon_send_reply_bottom_bar, R.id.beacon_send_reply_attachments, "shot.png")
        reply.bar(R.id.beacon_send_reply_bottom_bar, R.id.beacon_composer_send).performClick()
        waitFor { reply.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(reply).resultCode)
        val sent = standIn.server.conversations.single().threads.last()
        // The new last thread carries the edited draft and the one attachment.
        assertEquals("Stilll failing" to listOf("shot.png"), sent.body to sent.attachments.map { it.filename })
        // A successful send clears the stored draft to an empty string.
        assertEquals("", Beacon.draftsProvider().conversationDraft("c-1"))
    }
}
