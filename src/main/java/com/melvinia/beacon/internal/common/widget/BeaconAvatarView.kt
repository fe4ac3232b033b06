/*
 * Shows a circular avatar that either loads a profile image from a URL or falls back to text
 * initials, and hides itself when it has neither. Border color and width come from styled
 * attributes read in the three-argument constructor. They are applied to the image only in
 * onFinishInflate, after the avatar layout has been inflated into this view. The image load hides
 * the initials first, and a failed load runs a callback that decides the fallback.
 */
package com.melvinia.beacon.internal.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.extensions.loadImage as loadProfileImage
import com.melvinia.beacon.ui.R
import de.hdodenhof.circleimageview.CircleImageView

internal class BeaconAvatarView : RelativeLayout {

    /**
     * Used when no border attribute is set: a white border with zero width, so in effect no
     * visible border.
     */
    private val defaultColor = Color.WHITE
    private val defaultWidth = 0

    private var borderColor = defaultColor
    private var borderWidth = defaultWidth

    private val initialsTextView: AppCompatTextView by lazy {
        findViewById<AppCompatTextView>(R.id.beacon_profile_initials)
    }

    private val profileImageView: CircleImageView by lazy {
        findViewById<CircleImageView>(R.id.beacon_profile_image)
    }

    /**
     * This constructor reads no attributes, so the border keeps its default color and width.
     */
    constructor(context: Context) : super(context, null)

    /**
     * Passes a zero default style, so the attributes come only from the XML and the theme.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    @SuppressLint("CustomViewStyleable")
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.hs_beacon_AvatarView,
            defStyleAttr,
            0
        )

        borderColor = a.getColor(R.styleable.hs_beacon_AvatarView_hs_beacon_border_color, defaultColor)
        // The width is read as a dimension and converted to whole pixels.
        borderWidth = a.getDimensionPixelSize(R.styleable.hs_beacon_AvatarView_hs_beacon_border_width, defaultWidth)

        a.recycle()
    }

    /**
     * Used where only a photo is wanted. Both a blank URL and a failed load hide the whole view
     * instead of showing initials.
     */
    fun setImageUrl(url: String?) {
        if (url.isNullOrBlank()) {
            hide()
        } else {
            loadImage(url) {
                hide()
            }
        }
    }

    /**
     * The URL takes priority, and the initials are shown only if the image fails to load. With a
     * blank URL and blank initials, the view is hidden.
     */
    fun setAvatar(initials: String, url: String?) {
        when {
            !url.isNullOrBlank() -> loadImage(url) {
                setInitials(initials)
            }
            initials.isNotBlank() -> setInitials(initials)
            else -> hide()
        }
    }

    /**
     * Initials are hidden before the request starts, so a successful load never shows them
     * alongside the photo.
     */
    private fun loadImage(url: String, onError: () -> Unit) {
        initialsTextView.hide()
        profileImageView.loadProfileImage(url, object : DrawableImageViewTarget(profileImageView) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                super.onResourceReady(resource, transition)
                initialsTextView.hide()
            }

            // Calling the super method first lets the target show any error drawable before the
            // callback runs the fallback.
            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                onError()
            }
        })
    }

    private fun setInitials(initials: String) {
        initialsTextView.apply {
            show()
            text = initials
        }

        // Replaces any loaded photo with the background color resource, so the initials are drawn
        // over a plain circle.
        profileImageView.setImageResource(R.color.hs_beacon_conversation_profile_picture_bg)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        inflate(context, R.layout.hs_beacon_view_avatar, this)

        // Applied here rather than in the constructor because the image view exists only after the
        // inflate call above.
        profileImageView.apply {
            setBorderColor(borderColor)
            setBorderWidth(borderWidth)
        }
    }
}
