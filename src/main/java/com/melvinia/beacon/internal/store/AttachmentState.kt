/*
 * Models the stages an attachment moves through. Downloaded and Downloading wrap an Uploaded
 * state, so they keep its attachment and server id.
 */
package com.melvinia.beacon.internal.store

internal sealed class AttachmentState {
    data class Downloaded(val attachment: Uploaded) : AttachmentState()
    data class Downloading(val attachment: Uploaded) : AttachmentState()
    data class Uploading(val attachment: Attachment) : AttachmentState()
    data class Uploaded(val attachment: Attachment, val attachmentId: String) : AttachmentState()
    data class Deleted(val attachment: Attachment, val attachmentId: String) : AttachmentState()
    /**
     * Failure states keep only a file name and message, so the attachment object is gone.
     */
    data class FailedUpload(val fileName: String, val errorMessage: String) : AttachmentState()
    data class FailedDownload(val fileName: String, val errorMessage: String) : AttachmentState()
}
