/*
 * Validates, copies and packages a user-picked file for upload as a multipart part.
 * handleAttachment checks size and extension, then makeLocalCopy takes a persistable grant and
 * copies the content into a freshly emptied beacon folder under the app's files directory.
 * createRequestBody then wraps that copy with its MIME type. Content URIs and plain file paths are
 * both resolved through buildDocFileForUri.
 */
package com.melvinia.beacon.internal.extensions

import android.annotation.TargetApi
import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.webkit.MimeTypeMap
import com.melvinia.beacon.internal.attachments.AttachmentDocFile
import com.melvinia.beacon.internal.common.BeaconToolbarActivity
import com.melvinia.beacon.internal.domain.attachments.FileIntentFactory
import com.melvinia.beacon.internal.domain.attachments.FileSizeFormatter
import com.melvinia.beacon.ui.R
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import timber.log.Timber

/**
 * 10 × 1024 × 1024 = 10,485,760 bytes, and a larger file is rejected before any copy is made.
 */
internal const val MAX_ATTACHMENT_SIZE = 10 * 1024 * 1024L

/**
 * Matching ignores case, so "EXE" is rejected, while an empty extension is not in the list and
 * passes.
 */
internal fun String.isValidAttachmentExtension() = !invalidExtensions.contains(toLowerCase())

@TargetApi(Build.VERSION_CODES.KITKAT)
internal fun Activity.openFile(file: File, ifFails: (e: Exception) -> Unit) {
    // Any failure, including the case where no app can open the file, goes to ifFails instead of
    // propagating.
    try {
        val fileIntent = FileIntentFactory.create(this.applicationContext, file)
        startActivityForResult(fileIntent, BeaconToolbarActivity.REQUEST_CODE_OPEN_FILE)
    } catch (ex: Exception) {
        ifFails(ex)
    }
}

@TargetApi(Build.VERSION_CODES.KITKAT)
internal fun Activity.handleAttachment(originalUri: Uri, onHandled: (handledAttachment: HandledAttachment) -> Unit, onError: (message: String) -> Unit) {
    val docFile = buildDocFileForUri(originalUri, this)
    val errorMessage: String

    // The checks run in the order size, extension, copy, so an oversized file reports the size
    // error even when its extension is also blocked.
    errorMessage = when {
        docFile.getSize() > MAX_ATTACHMENT_SIZE -> {
            getString(R.string.hs_beacon_message_error_attachment_too_large, FileSizeFormatter.format(MAX_ATTACHMENT_SIZE))
        }
        !docFile.isValidExtension() -> {
            getString(R.string.hs_beacon_message_error_invalid_attachment_extension, docFile.extension())
        }
        else -> try {
            val localFileCopyDetails = makeLocalCopy(originalUri, this)
            val uri = localFileCopyDetails.first
            val id = localFileCopyDetails.second

            // The request body reads the local copy rather than the original URI, and the part's
            // filename is the source document's display name.
            val requestBody = createRequestBody(uri, this@handleAttachment)
            val multipartBody = MultipartBody.Part.createFormData("file", id, requestBody)
            onHandled(HandledAttachment(id, originalUri, uri, requestBody, docFile, multipartBody))
            // Returning here means onError is not reached on the success path.
            return
        } catch (e: Exception) {
            // Any failure while copying or building the body becomes this one generic message.
            getString(R.string.hs_beacon_attachment_missing)
        }
    }
    onError(errorMessage)
}

private fun buildDocFileForUri(uri: Uri, activity: Activity): AttachmentDocFile {
    return if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
        AttachmentDocFile.fromUri(activity, uri)
    } else {
        AttachmentDocFile.fromFile(File(uri.path))
    }
}

internal fun File.cleanUpBeaconFolder(): File {
    val beaconFolder = File(this, "beacon/")
    beaconFolder.mkdir()

    // Only entries directly inside the folder are targeted, so each new copy replaces the previous
    // attachment copy.
    beaconFolder.listFiles().forEach {
        it.delete()
    }

    return beaconFolder
}

@TargetApi(Build.VERSION_CODES.KITKAT)
private fun createRequestBody(fileUri: Uri, activity: Activity): RequestBody {
    val file = File(fileUri.path)
    val docFileForUri = buildDocFileForUri(fileUri, activity)
    return RequestBody.create(MediaType.parse(docFileForUri.getType()), file)
}

/**
 * Falls back to the text after the last dot of the name. For example, "report.final.pdf" gives
 * "pdf", a name without a dot gives the whole name, and a null name gives an empty string.
 */
internal fun AttachmentDocFile.extension() = getExtension() ?: getName().orEmpty().substring(getName().orEmpty().lastIndexOf(".") + 1)

internal fun AttachmentDocFile.isValidExtension() = extension().isValidAttachmentExtension()

@TargetApi(Build.VERSION_CODES.KITKAT)
private fun makeLocalCopy(document: Uri, activity: Activity): Pair<Uri, String> {
    // The grant is taken before the document's name and content are read.
    obtainDurablePermission(document, activity)

    val docFile = buildDocFileForUri(document, activity)
    val name = docFile.getName() ?: throw Exception("Exception copying content to file")
    try {
        // The suffix comes from the MIME type, so application/pdf gives ".pdf" and a copy named
        // like hs_<unique>.pdf.
        val extension = ".${MimeTypeMap.getSingleton().getExtensionFromMimeType(docFile.getType())}"
        val filesDir = activity.filesDir
        val prefix = "hs_"
        val createTempFile = File.createTempFile(prefix, extension, filesDir.cleanUpBeaconFolder())

        docFile.copyTo(createTempFile)
        // Pairs the file URI of the copy with the original display name, which handleAttachment
        // uses as the upload id.
        return Pair(Uri.fromFile(createTempFile), name)
    } catch (e: Exception) {
        throw Exception("Exception copying content to file")
    }
}

@TargetApi(Build.VERSION_CODES.KITKAT)
private fun obtainDurablePermission(document: Uri, activity: Activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        try {
            // Asks for both read and write access that persists beyond the picker's temporary
            // grant.
            val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            activity.contentResolver.takePersistableUriPermission(document, flags)
        } catch (error: SecurityException) {
            // The provider may not offer a persistable grant for this URI
            Timber.log(Log.WARN, error, "We were not offered any persistable permissions")
        }
    }
}

// File extensions that are rejected as attachments
private val invalidExtensions = arrayOf(
        "gzquar", "zix", "swf", "sys", "lnk", "js", "com",
        "ozd", "ws", "aru", "bat", "drv", "pif", "bin", "dev",
        "vexe", "386", "php3", "vb", "vxd", "pcx", "dxz",
        "sop", "boo", "cla", "cih", "s7p", "exe_renamed",
        "smtmp", "hlw", "dyz", "fag", "dlb", "mfu", "lik",
        "dyv", "bxz", "wsc", "ska", "dllx", "fjl", "txs",
        "cfxxe", "xdu", "spam", "iws", "nls", "cxq", "dbd",
        "xlv", "tko", "bhx", "atm", "vzr", "lkh", "hsq", "bmw",
        "ssy", "aepl", "dx", "lok", "plc", "bqf", "pr", "aut",
        "capxml", "exe", "dmg")
