/*
 * Groups, for one attachment, its file name, original and local URIs, request body,
 * AttachmentDocFile and multipart form part.
 */
package com.melvinia.beacon.internal.extensions

import android.net.Uri
import com.melvinia.beacon.internal.attachments.AttachmentDocFile
import okhttp3.MultipartBody
import okhttp3.RequestBody

internal data class HandledAttachment(
    val fileName: String,
    val originalUri: Uri,
    val localUri: Uri,
    val requestBody: RequestBody,
    val docFile: AttachmentDocFile,
    val filePart: MultipartBody.Part
)
