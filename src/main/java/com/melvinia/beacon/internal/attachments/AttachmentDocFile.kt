/*
 * Reads an attachment's name, size, MIME type and bytes from either a content Uri, through the
 * context's ContentResolver, or a plain File. Each factory sets one source, and every getter
 * checks file first, so a fromFile instance never touches its null context.
 */
package com.melvinia.beacon.internal.attachments

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import java.io.InputStream

/**
 * A picked document (a content Uri) or a local file, read for its name, size, type and bytes.
 */
internal class AttachmentDocFile private constructor(
    private val context: Context?,
    private val uri: Uri,
    private val file: File?
) {
    companion object {
        fun fromUri(context: Context, uri: Uri) = AttachmentDocFile(context, uri, null)
        fun fromFile(file: File) = AttachmentDocFile(null, Uri.fromFile(file), file)
    }

    fun getName(): String? = file?.name ?: query(OpenableColumns.DISPLAY_NAME)

    /**
     * A size column that is missing, null or not a number gives 0.
     */
    fun getSize(): Long = file?.length() ?: query(OpenableColumns.SIZE)?.toLongOrNull() ?: 0L

    fun getType(): String? = if (file != null) {
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
    } else {
        context!!.contentResolver.getType(uri)
    }

    /**
     * Derived from getType, so the extension follows the MIME type, not the file name.
     */
    fun getExtension(): String? = MimeTypeMap.getSingleton().getExtensionFromMimeType(getType())

    /**
     * Both streams are closed by use, also when the copy throws.
     */
    fun copyTo(target: File) {
        open().use { input -> target.outputStream().use { input.copyTo(it) } }
    }

    private fun open(): InputStream =
        file?.inputStream() ?: context!!.contentResolver.openInputStream(uri)!!

    private fun query(column: String): String? =
        context!!.contentResolver.query(uri, arrayOf(column), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
}
