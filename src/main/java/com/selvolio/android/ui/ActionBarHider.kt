/*
 * Hides the given activity's framework action bar when it has one.
 */
package com.selvolio.android.ui

import android.app.ActionBar
import android.app.Activity

object ActionBarHider {
    fun apply(activity: Activity) {
        activity.actionBar?.hide()
    }
}
