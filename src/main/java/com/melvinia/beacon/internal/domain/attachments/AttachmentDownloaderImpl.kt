package com.melvinia.beacon.internal.domain.attachments

import com.melvinia.beacon.internal.ParameterizedLazy
import com.melvinia.beacon.internal.api.BeaconDataSource
import com.melvinia.beacon.internal.extensions.cleanUpBeaconFolder
import com.melvinia.beacon.internal.model.BeaconAttachment
import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.AttachmentState
import java.io.File
import java.io.IOException
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch
import okhttp3.ResponseBody
import okio.Okio

/**
 * Implements AttachmentService by handing network work to BeaconApiClient and writing any
 * downloaded body into the beacon folder.
 */
internal class AttachmentDownloaderImpl(
    val apiClient: BeaconDataSource
) : AttachmentService {

    override fun upload(
        action: AttachmentAction.UploadAttachment,
        callback: UploadCallback
    ) {
        apiClient.observeState(action, callback)
    }

    override fun download(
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
    override fun uploadFile(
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
                // The cast throws ClassCastException unless the caller passes an Uploaded state.
                val uploadedAttachment = attachment as AttachmentState.Uploaded

                saveToFile(downloadFile, uploadedAttachment.attachment.filename, body, callback)
            }
        })
    }

    fun saveToFile(
        fileDir: File,
        filename: String,
        body: ResponseBody,
        callback: DownloadCallback
    ) {
        val file = fileDir.cleanUpBeaconFolder()
        // Splitting on every dot keeps only the first two pieces, so "a.b.c" becomes prefix "a"
        // and suffix ".b"; a name without a dot gets a bare "." suffix.
        val filenameParts = if (filename.contains(".")) filename.split(".") else listOf(filename, "")
        // createTempFile adds a unique middle part, so repeated downloads of one name never
        // overwrite each other, and it throws if the prefix is under three characters.
        val downloadedFile = File.createTempFile(filenameParts[0], ".${filenameParts[1]}", file)

        try {
            val source = body.source()
            val sink = Okio.buffer(Okio.sink(downloadedFile))
            val sinkBuffer = sink.buffer()

            val bufferSize = 8 * 1024L

            // Each read moves up to 8 KiB into the sink's own buffer and emit writes it out, so
            // memory stays bounded; read returns -1 at end of stream, which ends the loop.
            do {
                val bytesRead = source.read(sinkBuffer, bufferSize)
                sink.emit()
            } while (bytesRead > -1)

            sink.flush()
            sink.close()
            source.close()

            // Only reached when every write and close succeeded.
            callback.onSuccess(downloadedFile)
        } catch (e: IOException) {
            callback.onError(e)
        }
    }

    override fun delete(attachmentId: String) {
        // The async result is awaited only to finish the coroutine; nothing is returned to the
        // caller.
        launch(UI) {
            val action = async {
                apiClient.unsubscribe(attachmentId)
            }

            action.await()
        }
    }

    companion object : ParameterizedLazy<AttachmentDownloaderImpl, BeaconDataSource>(
        ::AttachmentDownloaderImpl
    )
}
