/*
 * Declares the backend operations the attachment middleware calls: upload and both downloads
 * report stages through callbacks, while delete is a suspending call whose failure surfaces as a
 * thrown exception.
 */
package com.melvinia.beacon.internal.domain.attachments

import com.melvinia.beacon.internal.model.BeaconAttachment
import com.melvinia.beacon.internal.store.AttachmentAction.UploadAttachment
import com.melvinia.beacon.internal.store.AttachmentState
import java.io.File
import java.io.IOException

internal interface AttachmentService {
    @Throws(IOException::class)
    fun upload(action: UploadAttachment, callback: UploadCallback)

    @Throws(IOException::class)
    fun downloadThreadAttachment(fileDir: File, conversationId: String, attachment: BeaconAttachment, callback: DownloadCallback)

    /**
     * The attachment id is passed apart from the AttachmentState it identifies.
     */
    @Throws(IOException::class)
    fun downloadAttachment(fileDir: File, attachmentId: String, attachment: AttachmentState, callback: DownloadCallback)

    @Throws(IOException::class)
    suspend fun delete(attachmentId: String)
}
