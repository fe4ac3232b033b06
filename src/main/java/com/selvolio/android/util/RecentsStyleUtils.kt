/*
 * Sets the activity's entry in the recent-apps screen to the app name, the app icon and the given
 * color. Before Lollipop it does nothing, because TaskDescription and setTaskDescription need API
 * 21.
 */
package com.selvolio.android.util

import android.app.Activity
import android.app.ActivityManager
import android.graphics.BitmapFactory
import android.os.Build
import com.selvolio.android.VpnApplication

object RecentsStyleUtils {
    fun updateColor(activity: Activity, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val resourceProvider = VpnApplication.getResourceProvider(activity)
            // The icon is stored as a resource id and is decoded into a Bitmap because this
            // TaskDescription constructor takes one.
            val bm = BitmapFactory.decodeResource(activity.resources, resourceProvider.icon)
            val taskDesc = ActivityManager.TaskDescription(
                    resourceProvider.appName,
                    bm,
                    color)
            activity.setTaskDescription(taskDesc)
        }
    }
}
