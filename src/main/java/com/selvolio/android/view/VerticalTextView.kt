/*
 * Draws a TextView's text rotated to read from bottom to top. onMeasure lays the text out against
 * swapped specs, then swaps the measured size. onDraw uses that stored size to rotate the canvas
 * around the bottom-right corner before drawing the text.
 */
package com.selvolio.android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class VerticalTextView : AppCompatTextView {

    private var textWidth = 0
    private var textHeight = 0
    private val bounds = Rect()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Measures the text against the swapped specs, then swaps width and height so the
     * horizontally measured text occupies a tall, narrow box.
     */
    public final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        textHeight = measuredWidth
        textWidth = measuredHeight
        setMeasuredDimension(textWidth, textHeight)
    }

    final override fun onDraw(canvas: Canvas) {
        canvas.save()
        // Moves the origin to the bottom-right corner. After the -90 degree turn, x runs upward
        // and y runs rightward.
        canvas.translate(textWidth.toFloat(), textHeight.toFloat())
        canvas.rotate(-90f)
        val textPaint: TextPaint = paint

        textPaint.color = textColors.defaultColor
        val labelText = text.toString()
        //calculate bound box
        textPaint.getTextBounds(labelText, 0, labelText.length, bounds)
        // The y value is negative, so the baseline moves left from the right edge. With width 100
        // and text height 20, y is -40 and the baseline lands at screen x 60, which centres the
        // glyphs across the width.
        canvas.drawText(
            labelText,
            compoundPaddingLeft.toFloat(),
            ((bounds.height() - textWidth) / 2).toFloat(),
            textPaint
        )
        canvas.restore()
    }
}
