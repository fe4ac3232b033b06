package com.melvinia.beacon.internal.store

/**
 * LoadForm, SaveDraft and SendReply name their conversation, but ClearForm and ValidateForm do
 * not.
 */
internal sealed class ReplyFormAction : StoreAction() {

    /** Load the form for a conversation. */
    data class LoadForm(
        val conversationId: String
    ) : ReplyFormAction()

    /** Save a draft message */
    data class SaveDraft(
        val conversationId: String,
        val draft: String
    ) : ReplyFormAction()

    /** Clear form */
    object ClearForm : ReplyFormAction()

    /** Send a reply with its attachments */
    data class SendReply(
        val conversationId: String,
        val message: String,
        val attachments: List<String>
    ) : ReplyFormAction()

    /**
     * Carries only the message text; attachments are left out of validation.
     */
    data class ValidateForm(
        val message: String
    ) : ReplyFormAction()
}
