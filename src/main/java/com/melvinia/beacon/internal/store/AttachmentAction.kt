/*
 * Defines the store actions for attachments, each carrying the data for one operation: upload,
 * download, downloading a conversation thread's attachment, opening one, or deleting one. Every
 * subclass compares by value.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.model.BeaconAttachment
import java.io.File

internal sealed class AttachmentAction : StoreAction() {
    data class UploadAttachment(
        val totalAttachments: Int,
        val attachment: Attachment,
        val email: String
    ) : AttachmentAction()

    /**
     * The attachment is typed as any AttachmentState, not just Uploaded, so the action itself does
     * not restrict which state may be downloaded.
     */
    data class DownloadAttachment(
        val attachment: AttachmentState,
        val attachmentId: String,
        val fileDir: File
    ) : AttachmentAction()

    data class DownloadThreadAttachment(
        val conversationId: String,
        val attachment: BeaconAttachment,
        val cacheDir: File
    ) : AttachmentAction()

    /**
     * This is a plain class, so value equality comes only from the hand-written members below; a
     * new property must be added to all three.
     */
    class OpenThreadAttachment(
        val conversationId: String,
        val attachment: BeaconAttachment
    ) : AttachmentAction() {

        /** Equality and hashing read both properties. */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OpenThreadAttachment) return false
            return conversationId == other.conversationId && attachment == other.attachment
        }

        /**
         * Multiplying by 31 before adding keeps swapped hash values from colliding.
         */
        override fun hashCode(): Int = conversationId.hashCode() * 31 + attachment.hashCode()

        override fun toString(): String =
            "OpenThreadAttachment(conversationId=$conversationId, attachment=$attachment)"
    }

    data class DeleteAttachment(
        val attachment: AttachmentState
    ) : AttachmentAction()
}
