package com.selvolio.android.util

import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * The catch keeps the app from crashing if Glide throws, and it leaves the ImageView unchanged.
 */
@Suppress("SwallowedException")
fun ImageView.loadWithGlide(url: String) {
    try {
        Glide.with(this).load(url).into(this)
    } catch (t: Throwable) {
        // Prevent crash when glide fails to load an image
    }
}
