/*
 * Turns attachment store actions into view-state events. Each path calls AttachmentService, except
 * opening, which calls nothing, and reports each stage through the reducer callback together with
 * a string key, usually the attachment's file name. Uploads, downloads and thread downloads report
 * through service callbacks, so their events arrive whenever the service invokes them. Deletion
 * runs a suspending call inside a UI coroutine. The only shared state is the attachment limit in
 * the companion object.
 */
package com.melvinia.beacon.internal.domain.attachments

import com.melvinia.beacon.internal.store.AttachmentAction.DeleteAttachment
import com.melvinia.beacon.internal.store.AttachmentAction.DownloadAttachment
import com.melvinia.beacon.internal.store.AttachmentAction.DownloadThreadAttachment
import com.melvinia.beacon.internal.store.AttachmentAction.OpenThreadAttachment
import com.melvinia.beacon.internal.store.AttachmentAction.UploadAttachment
import com.melvinia.beacon.internal.store.AttachmentViewState
import com.melvinia.beacon.internal.store.AttachmentViewState.IdleAttachment
import com.melvinia.beacon.internal.store.AttachmentViewState.DeleteAttachmentError
import com.melvinia.beacon.internal.store.AttachmentViewState.DeletedAttachment
import com.melvinia.beacon.internal.store.AttachmentViewState.DownloadingAttachment
import com.melvinia.beacon.internal.store.AttachmentViewState.DownloadedAttachment
import com.melvinia.beacon.internal.store.AttachmentViewState.DownloadedThreadAttachment
import com.melvinia.beacon.internal.store.AttachmentViewState.DownloadingError
import com.melvinia.beacon.internal.store.AttachmentViewState.DownloadingThreadAttachment
import com.melvinia.beacon.internal.store.AttachmentViewState.UploadingAttachment
import com.melvinia.beacon.internal.store.AttachmentState.Deleted
import com.melvinia.beacon.internal.store.AttachmentState.FailedDownload
import com.melvinia.beacon.internal.store.AttachmentState.FailedUpload
import com.melvinia.beacon.internal.store.AttachmentState.Downloaded
import com.melvinia.beacon.internal.store.AttachmentState.Downloading
import com.melvinia.beacon.internal.store.AttachmentState.Uploaded
import com.melvinia.beacon.internal.store.AttachmentState.Uploading
import com.melvinia.beacon.internal.store.StoreAction
import java.io.File
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

/**
 * Keeps no per-call state beyond the service; every result leaves through the reducer passed to
 * each call, never as a return value.
 */
internal class AttachmentMiddleware(private val service: AttachmentService) {

    /**
     * Dispatches on the action's type; any StoreAction other than these five attachment actions
     * matches no branch and produces no event.
     */
    fun reduce(action: StoreAction, reducer: (AttachmentViewState, String) -> Unit) {
        when (action) {
            is UploadAttachment -> reduceUpload(action, reducer)
            is DownloadAttachment -> reduceDownload(action, reducer)
            is DeleteAttachment -> reduceDelete(action, reducer)
            is OpenThreadAttachment -> reduceOpen(action, reducer)
            is DownloadThreadAttachment -> reduceDownloadThread(action, reducer)
        }
    }

    fun reduceUpload(action: UploadAttachment, reducer: (AttachmentViewState, String) -> Unit) {
        // The upload starts only while fewer than maxAttachments exist. With a limit of 3,
        // a request with 2 existing attachments uploads, and one with 3 gets IdleAttachment
        // instead.
        if (action.totalAttachments < maxAttachments) {
            // Each callback method emits one UploadingAttachment keyed by the file name: Uploading
            // from onComplete, Uploaded with the server id from onSuccess, and FailedUpload with
            // the error's localized message from onError.
            service.upload(action, object : UploadCallback {
                override fun onComplete() {
                    reducer(UploadingAttachment(Uploading(action.attachment)), action.attachment.fileName)
                }

                override fun onSuccess(attachmentId: String) {
                    reducer(
                        UploadingAttachment(Uploaded(action.attachment, attachmentId)),
                        action.attachment.fileName
                    )
                }

                override fun onError(throwable: Throwable) {
                    reducer(
                        UploadingAttachment(FailedUpload(action.attachment.fileName, throwable.localizedMessage)),
                        action.attachment.fileName
                    )
                }
            })
        } else {
            // At the limit nothing is sent to the service; the reducer gets IdleAttachment rather
            // than an error state.
            reducer(
                IdleAttachment,
                action.attachment.fileName
            )
        }
    }

    fun reduceDelete(action: DeleteAttachment, reducer: (AttachmentViewState, String) -> Unit) {
        // Deleted is reported only once the DELETE succeeded; a cast or HTTP failure becomes
        // DeleteAttachmentError, so the reducer always gets exactly one event.
        launch(UI) {
            // launch(UI) gives the suspending service.delete a coroutine on the UI dispatcher, so
            // the reducer also runs there.
            try {
                // Only an Uploaded state carries the server id to delete; any other state makes
                // this cast throw ClassCastException, which the catch below turns into an error
                // event.
                val uploaded = action.attachment as Uploaded
                service.delete(uploaded.attachmentId)
                val deleted = Deleted(uploaded.attachment, uploaded.attachmentId)
                reducer(DeletedAttachment(deleted), uploaded.attachment.fileName)
            } catch (t: Exception) {
                // The key falls back to the attachment's toString() because the cast that would
                // expose its file name may be what failed.
                reducer(DeleteAttachmentError(t), action.attachment.toString())
            }
        }
    }

    /**
     * Precondition: action.attachment must be Uploaded, since every callback casts it to read the
     * file name and to build Downloading or Downloaded; the attachment id is passed to the service
     * separately.
     */
    fun reduceDownload(action: DownloadAttachment, reducer: (AttachmentViewState, String) -> Unit) {
        service.downloadAttachment(
            action.fileDir, action.attachmentId, action.attachment,
            object : DownloadCallback {
                override fun onComplete() {
                    reducer(
                        DownloadingAttachment(Downloading(action.attachment as Uploaded)),
                        (action.attachment as Uploaded).attachment.fileName
                    )
                }

                override fun onSuccess(downloadedFile: File) {
                    reducer(
                        DownloadedAttachment(Downloaded(action.attachment as Uploaded), downloadedFile),
                        (action.attachment as Uploaded).attachment.fileName
                    )
                }

                // A failure still arrives as DownloadingAttachment, wrapping FailedDownload with
                // the file name and the error's localized message instead of the throwable.
                override fun onError(throwable: Throwable) {
                    reducer(
                        DownloadingAttachment(
                            FailedDownload((action.attachment as Uploaded).attachment.fileName, throwable.localizedMessage)
                        ),
                        (action.attachment as Uploaded).attachment.fileName
                    )
                }
            }
        )
    }

    /**
     * Follows the same callback pattern as reduceDownload for a conversation's BeaconAttachment,
     * keyed by its filename; no cast is needed, and errors become DownloadingError carrying the
     * whole throwable.
     */
    fun reduceDownloadThread(action: DownloadThreadAttachment, reducer: (AttachmentViewState, String) -> Unit) {
        service.downloadThreadAttachment(
            action.cacheDir, action.conversationId, action.attachment,
            object : DownloadCallback {
                override fun onComplete() {
                    reducer(
                        DownloadingThreadAttachment(action.attachment),
                        action.attachment.filename
                    )
                }

                override fun onSuccess(downloadedFile: File) {
                    reducer(
                        DownloadedThreadAttachment(action.attachment, downloadedFile),
                        action.attachment.filename
                    )
                }

                override fun onError(throwable: Throwable) {
                    reducer(
                        DownloadingError(throwable),
                        action.attachment.filename
                    )
                }
            }
        )
    }

    /**
     * Makes no service call: it only emits a DownloadThreadAttachment view state with the
     * conversation id and attachment.
     */
    fun reduceOpen(action: OpenThreadAttachment, reducer: (AttachmentViewState, String) -> Unit) {
        reducer(
            AttachmentViewState.DownloadThreadAttachment(action.conversationId, action.attachment),
            action.attachment.filename
        )
    }

    companion object {
        private const val maxFileSize = 10 * 1024 * 1024L // 10 MB
        /**
         * The limit that reduceUpload compares totalAttachments against; as a companion var it is
         * shared by every instance.
         */
        private var maxAttachments = 3
    }
}
