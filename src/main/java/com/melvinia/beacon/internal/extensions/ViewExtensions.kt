/*
 * Extension helpers for Android views: the applyBeacon functions look up the colour scheme through
 * ComponentProvider.getProvider(context) and apply its colour as a tint, tint list or text colour.
 * Other helpers hide the soft keyboard, show Snackbars, and tint drawables and menu icons. Each
 * call reads the scheme again, so these helpers keep no state between calls.
 */
package com.melvinia.beacon.internal.extensions

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.Menu
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.ImageViewCompat
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.internal.common.ComponentProvider
import com.melvinia.beacon.ui.R

internal fun Button.applyBeaconColor() {
    val color = ComponentProvider.getProvider(context).colorScheme.primaryColor

    // A null background has nothing to tint, so it is replaced with a solid ColorDrawable of the
    // primary colour.
    background?.let {
        DrawableCompat.setTint(it, color)
    } ?: run {
        background = ColorDrawable(color)
    }
}

internal fun ImageView.applyBeaconColor() {
    ImageViewCompat.setImageTintList(
        this,
        ColorStateList.valueOf(ComponentProvider.getProvider(context).colorScheme.primaryColor)
    )
}

internal fun ProgressBar.applyBeaconColor() {
    indeterminateTintList =
        ColorStateList.valueOf(ComponentProvider.getProvider(context).colorScheme.primaryColor)
}

internal fun TextView.applyBeaconTextColour() {
    setTextColor(ComponentProvider.getProvider(context).colorScheme.textColor)
}

internal fun View.hideKeyboard() {
    val inputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The view's windowToken tells the manager which window's keyboard to close, and flags 0
    // requests no special hide behaviour.
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

internal fun Button.setEnabledAndApplyBackgroundColor(enabled: Boolean) {
    setEnabled(enabled)

    if (enabled) {
        applyBeaconColor()
    } else {
        // When disabled, the current background is tinted with the disabled-button colour
        // resource, so this path needs a background to be set.
        DrawableCompat.setTint(
            background,
            ContextCompat.getColor(context, R.color.hs_beacon_button_disabled_bg)
        )
    }
}

internal fun View.snack(@StringRes messageRes: Int, length: Int = Snackbar.LENGTH_LONG) {
    val message = resources.getString(messageRes)
    Snackbar.make(this, message, length).show()
}

internal fun View.snack(message: String, length: Int = Snackbar.LENGTH_LONG) {
    Snackbar.make(this, message, length).show()
}

internal fun Drawable.tint(
    @ColorInt color: Int
) {
    // SRC_ATOP keeps the drawable's own alpha and paints the colour over its visible pixels, so
    // the shape stays the same and only its colour changes.
    setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
}

/**
 * Goes through every item by index and skips items that have no icon.
 */
internal fun Menu.tintItems(@ColorInt color: Int) {
    val size = this.size()
    for (index in 0 until size) {
        val item = this.getItem(index)
        val icon = item.icon
        if (icon != null) {
            // Mutate first so the tint doesn't leak into other users of the same drawable
            icon.mutate()
            icon.tint(color)
        }
    }
}
