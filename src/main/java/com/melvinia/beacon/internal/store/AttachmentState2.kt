package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.model.BeaconAttachment
import java.io.File

/**
 * Attachment states extend LoadState, so they travel through the same Store state stream as
 * ordinary load results.
 */
internal sealed class AttachmentState2 : LoadState() {
    object IdleAttachment : AttachmentState2()

    data class DownloadingAttachment(
        val attachmentState: AttachmentState
    ) : AttachmentState2()

    data class DeletedAttachment(
        val attachmentState: AttachmentState
    ) : AttachmentState2()

    data class UploadingAttachment(
        val attachmentState: AttachmentState
    ) : AttachmentState2()

    data class DownloadedAttachment(
        val attachmentState: AttachmentState,
        val downloadedFile: File
    ) : AttachmentState2()

    data class DownloadedThreadAttachment(
        private val attachment: BeaconAttachment,
        val downloadedFile: File
    ) : AttachmentState2()

    /**
     * Wraps the cause of a failed download for the observer to report.
     */
    data class DownloadingError(
        val throwable: Throwable
    ) : AttachmentState2()

    data class DownloadThreadAttachment(
        val conversationId: String,
        val attachment: BeaconAttachment
    ) : AttachmentState2()

    data class DownloadingThreadAttachment(
        val attachment: BeaconAttachment
    ) : AttachmentState2()

    data class DeleteAttachmentError(
        private val error: Throwable
    ) : AttachmentState2()
}
