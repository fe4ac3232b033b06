package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.melvinia.beacon.ui.R

/**
 * Button subclass that instead of disabling on `enabled == false`, simply switches to another color
 * set as its background, so it stays enabled at all times.
 */
internal class ClickableDisabledButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {

    /**
     * super is never called, so the view stays enabled and clickable; only the background shows
     * the state.
     */
    override fun setEnabled(enabled: Boolean) {
        when {
            enabled -> setBackgroundResource(R.drawable.hs_beacon_button_default)
            else -> setBackgroundColor(resources.getColor(R.color.hs_beacon_button_disabled_bg))
        }
    }
}
