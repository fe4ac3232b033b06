/*
 * A two-page FloatingTutorialActivity: an intro page, then a page whose two buttons each pick a
 * subscription. A pick sets RESULT_OK with the product id under EXTRA_PURCHASE_SELECTED and slides
 * the card closed. Any other way of closing sets no result, so the caller gets the default
 * cancelled result.
 */
package com.selvolio.android.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import com.selvolio.android.R
import com.selvolio.android.ui.floating_tutorial.FloatingTutorialActivity
import com.selvolio.android.ui.floating_tutorial.TutorialPage
import com.selvolio.android.util.billing.ProductAvailable
import com.selvolio.android.util.logging.AnalyticsHelper

/**
 * Introduces the subscription, then lets the user pick one; the chosen product id is returned
 * as the result under [EXTRA_PURCHASE_SELECTED].
 */
class PurchaseActivity : FloatingTutorialActivity() {
    override fun getPages(): List<TutorialPage> {
        // The order matters: the first page is shown first, and the button on the last page closes
        // the card, so the choice page must come last.
        return listOf(IntroPage(this), ChooseSubscriptionPage(this))
    }

    @SuppressLint("ViewConstructor")
    class IntroPage(activity: FloatingTutorialActivity) : TutorialPage(activity) {
        override fun initPage() {
            setContentView(R.layout.core_page_purchase_intro)
        }
    }

    @SuppressLint("ViewConstructor")
    class ChooseSubscriptionPage(activity: FloatingTutorialActivity) : TutorialPage(activity) {
        override fun initPage() {
            // Logged when the page is initialized, which happens as it is shown.
            AnalyticsHelper.iapMadeItToSecondTutorialPage(activity)
            // Leaving without a choice returns no product.
            setNextButtonText(R.string.core_cancel)
            setContentView(R.layout.core_page_purchase_choose)
            // Each button maps to one ProductAvailable id; a new plan needs both a button in the
            // layout and a line here.
            choose(R.id.purchase_three_month, ProductAvailable.SUB_THREE_MONTH)
            choose(R.id.purchase_six_month, ProductAvailable.SUB_SIX_MONTH)
        }

        private fun choose(buttonId: Int, productId: String) {
            findViewById<View>(buttonId)!!.setOnClickListener {
                // The result is set before the closing animation, so it is in place when finish
                // runs at the animation's end.
                activity.setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_PURCHASE_SELECTED, productId))
                activity.animateClosed()
            }
        }
    }

    companion object {
        const val EXTRA_PURCHASE_SELECTED = "extra_purchase_selected"
    }
}
