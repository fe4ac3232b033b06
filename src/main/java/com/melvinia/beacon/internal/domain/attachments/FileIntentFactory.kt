package com.melvinia.beacon.internal.domain.attachments

import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File

/**
 * Opens a downloaded attachment: a view intent on the file's BeaconFileProvider URI, with its MIME
 * type from the extension and a read grant for the opening app.
 */
internal object FileIntentFactory {
    fun create(context: Context, file: File): Intent {
        // The authority must match the provider entry in the manifest, and the file must lie under
        // a path that provider exposes. Otherwise getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.beacon.fileprovider", file)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.toLowerCase()) ?: "*/*"
        return Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
