/*
 * Image view whose picture is fetched with Glide from a URL, either set as the imageUrl attribute
 * in layout XML or passed to loadWithGlide later.
 */
package com.selvolio.android.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.selvolio.android.R
import com.bumptech.glide.Glide

class GlideImageView : AppCompatImageView {
    constructor(context: Context, attrs: AttributeSet?)
            : super(context, attrs) {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.GlideImageView, 0, 0)

            val imageUrl = typedArray.getString(R.styleable.GlideImageView_imageUrl)
            typedArray.recycle()

            // Without the attribute, nothing is loaded and the view stays as the XML set it.
            imageUrl?.let {
                loadWithGlide(imageUrl)
            }
        }
    }

    fun loadWithGlide(url: String) {
        Glide.with(this)
            .load(url)
            .into(this)
    }
}
