package com.selvolio.android.util.file

import android.content.Context
import java.io.File

object FileWriter {

    /**
     * Replaces the file's contents, so it holds the last answer written; failures are silently
     * ignored.
     */
    fun write(context: Context, fileName: String, contents: String) {
        try {
            val file = createFile(context, fileName)
            file.writeText(contents)
        } catch (e: Exception) { }
    }

    private fun createFile(context: Context, name: String): File {
        context.filesDir.apply {
            mkdirs()
            return File(this, "$name.txt").apply {
                try {
                    // Returns false without error if the file already exists.
                    createNewFile()
                } catch (e: Exception) { }
            }
        }
    }
}
