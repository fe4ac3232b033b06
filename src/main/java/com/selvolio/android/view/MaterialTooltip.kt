/*
 * Tooltip overlay built on OverlayableFrameLayout: callers configure an Options through chained
 * setters, and init styles the content view with an arrow background matching the tail position, a
 * darkened translucent fill and the option text.
 */
package com.selvolio.android.view

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.TextView
import com.selvolio.android.R

/**
 * A material tooltip that overlays the UI with a tooltip centered above a
 * view.
 */
@SuppressLint("ViewConstructor")
class MaterialTooltip(container: View, options: Options) :
        OverlayableFrameLayout(container, options){

    /**
     * Builder-style options whose defaults are a centered tail and empty text.
     */
    class Options : OverlayableFrameLayout.Options() {
        internal var tailPosition = TailPosition.CENTER
        internal var text: String = ""

        fun setText(text: String): Options {
            this.text = text
            return this
        }
        fun setTailPosition(position: TailPosition): Options {
            tailPosition = position
            return this
        }
    }

    enum class TailPosition {
        CENTER, RIGHT, LEFT
    }

    override fun getLayout(): Int {
        return R.layout.core_view_tooltip
    }

    /**
     * Always vertical, whatever the options hold.
     */
    override fun getPulseDirection(
        options: OverlayableFrameLayout.Options
    ): PulseDirection {
        return OverlayableFrameLayout.PulseDirection.VERTICAL
    }

    override fun init(
        container: View,
        content: View,
        superOptions: OverlayableFrameLayout.Options
    ) {
        super.init(container, content, superOptions)

        // Throws ClassCastException unless the options were built as MaterialTooltip.Options.
        val options = superOptions as MaterialTooltip.Options
        when (options.tailPosition) {
            TailPosition.CENTER -> content.setBackgroundResource(
                R.drawable.core_tooltip_arrow_down)
            TailPosition.RIGHT -> content.setBackgroundResource(
                R.drawable.core_tooltip_arrow_down_right)
            TailPosition.LEFT -> content.setBackgroundResource(
                R.drawable.core_tooltip_arrow_down_left)
        }

        // Multiplying by black turns every color channel to zero, so the arrow drawable renders
        // black before the alpha below makes it translucent.
        content.background.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY)
        // 180/255 = 70% opacity
        content.background.alpha = 180

        // The core_view_tooltip layout must hold this TextView, or the !! throws.
        val textView = content.findViewById<TextView>(R.id.core_tooltip_text)!!
        textView.text = options.text
    }
}
