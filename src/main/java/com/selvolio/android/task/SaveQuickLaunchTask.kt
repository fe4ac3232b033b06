/*
 * Adds an app as the first quick launch entry. doInBackground, given a Context, builds the
 * QuickLaunch with createQuickLaunch, which draws the icon into a bitmap and saves it as a PNG
 * through saveIcon. It then shifts the existing ranks and stores the new entry, and onPostExecute
 * calls saved on success.
 */
package com.selvolio.android.task

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask

import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.toBitmap

import com.selvolio.android.data.db.QuickLaunch
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.data.quick_launch.App

import java.io.File
import java.io.FileOutputStream

class SaveQuickLaunchTask(private val app: App, private val saved: () -> Unit) : AsyncTask<Context, Void, Boolean>() {

    override fun doInBackground(vararg args: Context): Boolean {
        val db = VpnDatabase.getInstance(args[0]).quickLaunchDao()
        // The new entry is built first, so a failure leaves the existing ranks untouched.
        val quickLaunch = createQuickLaunch(args[0], app) ?: return false

        // Every existing entry moves down one rank to free rank 0 for the new app.
        val updateList = db.list().map { existing ->
            existing.rank += 1
            existing
        }

        db.update(updateList)
        db.save(quickLaunch)
        return true
    }

    // saved() runs only when the entry was stored.
    override fun onPostExecute(result: Boolean) {
        if (result) saved()
    }

    private fun createQuickLaunch(context: Context, app: App): QuickLaunch? {
        try {
            return QuickLaunch(
                    name = app.label,
                    packageName = app.packageName,
                    // Adaptive and vector icons are drawn into a bitmap too.
                    iconUri = saveIcon(context, app.icon.toBitmap()).toString(),
                    rank = 0,
                    fallbackUrl = "https://play.google.com/store/apps/details?id=" + app.packageName
            )
        }
        catch (exception: Exception) {
            // saveIcon already absorbs its own errors, so a null here comes from toBitmap or the
            // QuickLaunch constructor.
            return null
        }
    }

    private fun saveIcon(context: Context, bitmap: Bitmap): Uri {
        try {
            // The millisecond timestamp gives each saved icon its own file name under filesDir.
            val file = File(context.filesDir, "app-${System.currentTimeMillis()}.png")
            if (!file.exists()) {
                file.createNewFile()
            }

            val ostream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream)
            ostream.close()
            return createContentUri(context, file);
        } catch (e: Exception) {
            e.printStackTrace()
            return Uri.EMPTY
        }
    }

    private fun createContentUri(context: Context, file: File): Uri {
        try {
            // The authority must match a FileProvider declared for this package, and the file must
            // lie in one of its configured paths; otherwise getUriForFile throws
            // IllegalArgumentException.
            return FileProvider.getUriForFile(context, context.packageName + ".provider", file)
        } catch (exception: IllegalArgumentException) {
            exception.printStackTrace()
            return Uri.EMPTY
        }
    }
}
