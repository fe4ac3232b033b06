/*
 * Holds a file chosen for upload: its name, its size, its source URI as text and the multipart
 * body part that carries it in a request.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.extensions.HandledAttachment
import okhttp3.MultipartBody

internal data class Attachment(
        val fileName: String,
        val fileSize: Long,
        val originalUri: String,
        val part: MultipartBody.Part
) {
    companion object {
        /**
         * Copies the handled attachment's name and file part as they are, and stores its original
         * URI as a string.
         */
        fun create(handledAttachment: HandledAttachment): Attachment {
            return Attachment(
                    handledAttachment.fileName,
                    // size taken from the attachment's document file
                    handledAttachment.docFile.getSize(),
                    handledAttachment.originalUri.toString(),
                    handledAttachment.filePart
            )
        }
    }
}
