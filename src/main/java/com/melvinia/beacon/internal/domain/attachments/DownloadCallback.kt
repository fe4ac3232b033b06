/*
 * Receives download results: the saved file, completion, or the failure.
 */
package com.melvinia.beacon.internal.domain.attachments

import java.io.File

internal interface DownloadCallback {
    fun onComplete()
    fun onSuccess(file: File)
    fun onError(throwable: Throwable)
}
