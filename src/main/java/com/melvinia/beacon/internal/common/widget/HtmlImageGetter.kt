/*
 * Supplies drawables for Html image tags by returning a placeholder at once and loading the image
 * source as a bitmap with Glide. When the bitmap arrives, the target passes it to the placeholder
 * from the TextView's message queue. It then scales the bitmap to the view width and re-sets the
 * text so the new size is laid out.
 */
package com.melvinia.beacon.internal.common.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

internal class HtmlImageGetter(private val textView: TextView) : Html.ImageGetter {
    private var pendingTargets = mutableListOf<DrawableTarget>()

    override fun getDrawable(source: String?): Drawable {
        // Returned empty; it draws nothing until setDrawable gives it a bitmap.
        val result = PlaceholderDrawable()
        Glide.with(textView.context)
            .asBitmap()
            .load(source)
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
            .into(DrawableTarget(textView, result))

        pendingTargets.add(DrawableTarget(textView, result))

        return result
    }

    /**
     * A [SimpleTarget] that shows the loaded bitmap through its placeholder
     * and refreshes the [TextView].
     */
    class DrawableTarget(
        val textView: TextView,
        val placeholder: PlaceholderDrawable
    ) : SimpleTarget<Bitmap>() {

        fun showBitmap(resource: Bitmap, transition: Transition<in Bitmap>?) {
            val drawable = BitmapDrawable(textView.resources, resource)
            // Posted to the TextView's message queue, where the width is read when the runnable
            // executes.
            textView.post {
                val width = textView.width
                // Keeps the aspect ratio at full view width: a 600x300 bitmap in a 1080-pixel view
                // gets height 300 * 1080 / 600 = 540.
                val height = drawable.intrinsicHeight * width / drawable.intrinsicWidth
                val rect = Rect(0, 0, width, height)
                drawable.bounds = rect
                placeholder.bounds = rect
                placeholder.setDrawable(drawable)
                // Re-setting the same text makes the TextView measure its spans again, picking up
                // the placeholder's new bounds.
                textView.text = textView.text
                textView.invalidate()
            }
        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            showBitmap(resource, transition)
        }
    }

    inner class PlaceholderDrawable : BitmapDrawable() {
        private var drawable: Drawable? = null

        /**
         * Sets our delegate [Drawable]
         */
        fun setDrawable(drawable: Drawable?) {
            this.drawable = drawable
        }

        /**
         * Delegates the draw to our [Drawable] object,
         * if present
         */
        override fun draw(canvas: Canvas) {
            if (drawable != null) drawable!!.draw(canvas)
        }
    }
}
