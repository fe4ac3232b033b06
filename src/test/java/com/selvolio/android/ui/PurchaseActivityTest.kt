/*
 * Checks the subscription picker on its own: after the tutorial step, tapping the six-month option
 * finishes it with RESULT_OK and that product id in EXTRA_PURCHASE_SELECTED. This is the result
 * that MainScreenPurchaseTest hands back to the main screen.
 */
package com.selvolio.android.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import com.selvolio.android.R
import com.selvolio.android.util.billing.ProductAvailable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PurchaseActivityTest {

    @Test
    fun pickerReturnsTheChosenSubscription() {
        val activity = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tutorial_next).performClick()
        activity.findViewById<View>(R.id.purchase_six_month).performClick()
        // Runs work the taps posted to the main looper before the result is read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(ProductAvailable.SUB_SIX_MONTH,
            shadowOf(activity).resultIntent.getStringExtra(PurchaseActivity.EXTRA_PURCHASE_SELECTED))
        assertEquals(true, activity.isFinishing)
    }
}
