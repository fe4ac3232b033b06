package com.melvinia.beacon.internal.store

internal sealed class FormAction2 : StoreAction() {

    /** Load the form for a conversation. */
    data class LoadForm(
        val conversationId: String
    ) : FormAction2()

    /** Save a draft message */
    data class SaveDraft(
        val conversationId: String,
        val draft: String
    ) : FormAction2()

    /** Clear form */
    object ClearForm : FormAction2()

    /** Send a reply with its attachments */
    data class SendReply(
        val conversationId: String,
        val message: String,
        val attachments: List<String>
    ) : FormAction2()

    /**
     * Carries only the message text; attachments are left out of validation.
     */
    data class ValidateForm(
        val message: String
    ) : FormAction2()
}
