/*
 * Reads the whole text of the "<name>.txt" file in the app's private files directory, returning
 * null when that file is absent or reading fails.
 */
package com.selvolio.android.util.file

import android.content.Context
import java.io.File
import java.io.FileInputStream

object FileReader {

    fun read(context: Context, fileName: String): String? {
        try {
            findFile(context, fileName)?.let {
                return FileInputStream(it).bufferedReader().use {
                    it.readText()
                }
            }
        } catch (e: Exception) { }

        // Reached when the file does not exist or an exception was swallowed above.
        return null
    }

    private fun findFile(context: Context, name: String): File? {
        return File(context.filesDir, "$name.txt").let {
            if (it.exists()) {
                it
            } else {
                null
            }
        }
    }
}
