/*
 * Moves attachments between the app and BeaconDataSource. Uploads and deletes are passed straight
 * to the data source. Both download methods wrap the caller's DownloadCallback in a
 * BeaconDataSource.DownloadCallback: completion and errors are forwarded unchanged, and a response
 * body goes to saveToFile. saveToFile streams the body into a new, uniquely named file under a
 * beacon folder in the given directory, then reports that file through onSuccess. The two
 * downloads differ only in which endpoint is called and where the file name comes from.
 */
package com.melvinia.beacon.internal.domain.attachments

import com.melvinia.beacon.internal.ParameterizedLazy
import com.melvinia.beacon.internal.api.BeaconDataSource
import com.melvinia.beacon.internal.model.BeaconAttachment
import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.AttachmentState
import java.io.File
import java.io.IOException
import okhttp3.ResponseBody
import okio.Okio

internal class AttachmentServiceImpl(
    val apiClient: BeaconDataSource
) : AttachmentService {

    override fun upload(
        action: AttachmentAction.UploadAttachment,
        callback: UploadCallback
    ) {
        apiClient.uploadAttachment(action, callback)
    }

    override fun downloadThreadAttachment(
        downloadFile: File,
        conversationId: String,
        attachment: BeaconAttachment,
        callback: DownloadCallback
    ) {
        apiClient.downloadThreadAttachment(conversationId, attachment.id, object : BeaconDataSource.DownloadCallback {
            override fun onComplete() {
                callback.onComplete()
            }

            override fun onError(throwable: Throwable) {
                callback.onError(throwable)
            }

            override fun onResponse(body: ResponseBody) {
                saveToFile(downloadFile, attachment.filename, body, callback)
            }
        })
    }

    // Downloads an attachment that has already been uploaded
    override fun downloadAttachment(
        downloadFile: File,
        attachmentId: String,
        attachment: AttachmentState,
        callback: DownloadCallback
    ) {
        apiClient.downloadAttachment(attachmentId, object : BeaconDataSource.DownloadCallback {
            override fun onComplete() {
                callback.onComplete()
            }

            override fun onError(throwable: Throwable) {
                callback.onError(throwable)
            }

            override fun onResponse(body: ResponseBody) {
                // The caller must pass an AttachmentState.Uploaded; any other state makes this
                // cast throw ClassCastException.
                val uploadedAttachment = attachment as AttachmentState.Uploaded

                saveToFile(downloadFile, uploadedAttachment.attachment.fileName, body, callback)
            }
        })
    }

    fun saveToFile(
        fileDir: File,
        filename: String,
        body: ResponseBody,
        callback: DownloadCallback
    ) {
        // The folder is not emptied: uploads still read their local copies from filesDir/beacon.
        val file = File(fileDir, "beacon").apply { mkdirs() }
        // The suffix is the text after the last dot; createTempFile adds a unique middle part, so
        // repeated downloads of one name never overwrite each other, and needs a 3-character prefix.
        val prefix = filename.substringBeforeLast(".").padEnd(3, '_')
        // For "scan.pdf" this gives prefix "scan" and suffix ".pdf"; for "ab" it gives prefix
        // "ab_" and no suffix, since substringBeforeLast returns the whole name when there is no
        // dot.
        val suffix = if (filename.contains(".")) ".${filename.substringAfterLast(".")}" else ""
        val downloadedFile = File.createTempFile(prefix, suffix, file)

        try {
            val source = body.source()
            val sink = Okio.buffer(Okio.sink(downloadedFile))
            val sinkBuffer = sink.buffer()

            val bufferSize = 8 * 1024L

            do {
                // Each read moves up to 8 KiB into the sink's buffer, and emit writes it to the
                // file; read returns -1 at the end of the body, which ends the loop.
                val bytesRead = source.read(sinkBuffer, bufferSize)
                sink.emit()
            } while (bytesRead > -1)

            sink.flush()
            sink.close()
            source.close()

            // Reached only after every byte is written and both streams are closed; onComplete is
            // relayed separately, from the data source.
            callback.onSuccess(downloadedFile)
        } catch (e: IOException) {
            callback.onError(e)
        }
    }

    override suspend fun delete(attachmentId: String) {
        apiClient.deleteAttachment(attachmentId)
    }

    /**
     * The companion inherits ParameterizedLazy and is given the constructor reference, so
     * instances are built from a BeaconDataSource.
     */
    companion object : ParameterizedLazy<AttachmentServiceImpl, BeaconDataSource>(
        ::AttachmentServiceImpl
    )
}
