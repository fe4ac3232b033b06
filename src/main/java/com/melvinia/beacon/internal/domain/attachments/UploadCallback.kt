/*
 * Receives upload results: an attachment id, completion, or the failure.
 */
package com.melvinia.beacon.internal.domain.attachments

internal interface UploadCallback {
    fun onComplete()
    fun onSuccess(attachmentId: String)
    fun onError(throwable: Throwable)
}
