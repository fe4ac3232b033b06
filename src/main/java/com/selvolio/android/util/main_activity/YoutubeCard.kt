/*
 * Sets up a bottom card on the main activity: it either detaches the card from its LinearLayout
 * parent or, when the resource provider reports isAdblock, adjusts the card's text, width and
 * click target. The views are looked up lazily with a non-null assertion, so initialize must run
 * after the activity's layout holds these ids. When the presenter reports that launching is
 * enabled, tapping the checklist opens YoutubeActivity; otherwise it opens
 * BlockYoutubeChecklistActivity.
 */
package com.selvolio.android.util.main_activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.ui.youtube.BlockYoutubeChecklistActivity
import com.selvolio.android.ui.youtube.YoutubeActivity
import com.selvolio.android.util.youtube.BlockYoutubeChecklistPresenter

class YoutubeCard(val activity: AbstractMainActivity) : BottomCard {
  private val contentView: View by lazy { activity.findViewById<View>(android.R.id.content)!! }
  private val youtubeCardView: View by lazy { activity.findViewById<View>(R.id.youtube_card_view)!! }
  private val youtubeCardDescription: TextView by lazy { activity.findViewById<TextView>(R.id.youtube_card_description)!! }
  private val youtubeChecklist: View by lazy { activity.findViewById<View>(R.id.youtube_checklist)!! }
  private val launchText: TextView by lazy { activity.findViewById<TextView>(R.id.launch_youtube_text)!! }

  override fun initialize() {
    val resourceProvider = VpnApplication.getResourceProvider(activity)
    // Without isAdblock the card is detached once, and later calls see a null parent and return at
    // the next check, so the removal never repeats.
    if (!resourceProvider.isAdblock && youtubeCardView.parent != null) {
      (youtubeCardView.parent as LinearLayout).removeView(youtubeCardView)
      return
    } else if (youtubeCardView.parent == null) {
      return
    }
    if (!resourceProvider.isOutsideGooglePlay) {
      youtubeCardDescription.setText(R.string.core_block_youtube_title_optimize)
    }
    val widthSubtraction = activity.resources.getDimension(R.dimen.core_card_width_subtraction)
    // A zero dimension keeps the XML width; otherwise a 1080 px content view minus 48 px gives
    // 1032, with the fraction truncated by toInt.
    if (widthSubtraction != 0F) {
      youtubeCardView.layoutParams.width = contentView.width - widthSubtraction.toInt()
      youtubeCardView.invalidate()
      youtubeCardView.requestLayout()
    }
    // The label and the click target come from the same presenter check, so running initialize
    // again refreshes both together.
    if (isYoutubeSetupComplete()) {
      launchText.setText(R.string.core_launch_youtube)
      youtubeChecklist.setOnClickListener { YoutubeActivity.start(activity) }
    } else {
      launchText.setText(R.string.core_setup_youtube_support)
      youtubeChecklist.setOnClickListener { activity.startActivity(Intent(activity, BlockYoutubeChecklistActivity::class.java)) }
    }
  }

  private fun isYoutubeSetupComplete(): Boolean {
    return BlockYoutubeChecklistPresenter.isLaunchEnabled(activity)
  }
}
