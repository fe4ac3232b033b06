/*
 * Adds a clear icon to an edit text as its right compound drawable, shown only while the field has
 * focus and holds text. The view registers itself as its own touch, focus and text-change listener
 * through super. The public listener setters only store outside listeners, and the view forwards
 * events to them.
 */
package com.melvinia.beacon.internal.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.melvinia.beacon.ui.R

/**
 * A subclass of [AppCompatEditText] that shows a clear icon while it is focused and not empty.
 */
@SuppressLint("AppCompatCustomView")
internal class ClearableEditText : AppCompatEditText, TextWatcher, View.OnFocusChangeListener, View.OnTouchListener {
    private var focusListener: View.OnFocusChangeListener? = null
    private var clearIcon: Drawable? = null

    private var touchListener: View.OnTouchListener? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        // Tinted with the hint text color; this must run before setClearIconVisible, which
        // dereferences clearIcon.
        clearIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.hs_beacon_ic_close_dark)!!).also { wrappedDrawable ->
            DrawableCompat.setTint(wrappedDrawable, currentHintTextColor)
        }
        // Bounds use the intrinsic height for both sides, giving a square icon.
        clearIcon!!.setBounds(0, 0, clearIcon!!.intrinsicHeight, clearIcon!!.intrinsicHeight)

        setClearIconVisible(false)
        super.setOnTouchListener(this)
        super.setOnFocusChangeListener(this)
        addTextChangedListener(this)
    }

    /**
     * Stored rather than registered, so this view stays the real touch listener and calls this one
     * only for touches outside the icon.
     */
    override fun setOnTouchListener(onTouchListener: View.OnTouchListener) {
        touchListener = onTouchListener
    }

    override fun setOnFocusChangeListener(onFocusChangeListener: View.OnFocusChangeListener) {
        focusListener = onFocusChangeListener
    }

    override fun afterTextChanged(s: Editable) {
        // nop
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // nop
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Text changes while unfocused, such as a programmatic setText, leave the icon as it is.
        if (isFocused) {
            setClearIconVisible(s.isNotEmpty())
        }
    }

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        setClearIconVisible(hasFocus && text!!.isNotEmpty())
        focusListener?.onFocusChange(view, hasFocus)
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        val xTouch = motionEvent.x.toInt()
        // Hit test against the right edge: with width 400, paddingRight 16 and a 48-pixel icon,
        // any x above 336 hits the icon. Such touches are consumed for every action, and only
        // ACTION_UP clears the text and error.
        if (clearIcon!!.isVisible && xTouch > width - paddingRight - clearIcon!!.intrinsicWidth) {
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                error = null
                setText("")
            }
            return true
        }
        return touchListener?.onTouch(view, motionEvent) ?: false
    }

    private fun setClearIconVisible(visible: Boolean) {
        // The drawable's own visible flag is what onTouch checks; the left, top and bottom slots
        // are kept and only the right slot changes.
        clearIcon!!.setVisible(visible, false)
        val compoundDrawables = compoundDrawables
        setCompoundDrawables(
            compoundDrawables[0],
            compoundDrawables[1],
            if (visible) clearIcon else null,
            compoundDrawables[3]
        )
    }
}
