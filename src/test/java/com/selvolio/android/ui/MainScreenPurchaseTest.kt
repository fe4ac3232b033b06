/*
 * Drives the main screen's purchase flow against the billing service object `store`, which is
 * bound in place of the real one and records what the app asks of it. mainScreen binds that object
 * to the billing intent, starts MainActivity and blocks until the thread that queried purchases
 * has finished and the main looper has drained, so the button's visibility reflects the answer.
 * One test follows the button through the PurchaseActivity picker and back to the main screen. The
 * other records a purchase before start-up and expects no offer.
 */
package com.selvolio.android.ui

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.android.vending.billing.BillingServiceStandIn
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.host.waitFor
import com.selvolio.android.util.billing.ProductAvailable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenPurchaseTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The Play Store's billing service, noting what it is asked. */
    private val store = object : BillingServiceStandIn() {
        // Set by the thread that queries purchases; volatile because the test thread polls it
        // while that thread writes it.
        @Volatile var preparer: Thread? = null
        // Product ids in the order buy intents were requested; the first test expects exactly one.
        val buyRequests = mutableListOf<String>()

        // Records the calling thread before answering as the base class does, so mainScreen knows
        // which thread to wait for.
        override fun getPurchases(apiVersion: Int, packageName: String, type: String, token: String?): Bundle {
            preparer = Thread.currentThread()
            return super.getPurchases(apiVersion, packageName, type, token)
        }

        override fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, payload: String): Bundle {
            buyRequests.add(sku)
            return super.getBuyIntent(apiVersion, packageName, sku, type, payload)
        }
    }

    /** Starts the main screen with the stand-in as the store and waits until BillingController has asked it. */
    private fun mainScreen(): MainActivity {
        // Robolectric hands this binder to any bindService call whose intent matches this action
        // and package, so the app's billing connection reaches `store`.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
            ComponentName("com.android.vending", "BillingService"), store)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { store.preparer != null }
        // Waits up to five seconds for the querying thread to end; if it is still running, join
        // returns without failing and the checks below may see a half-done start-up.
        store.preparer!!.join(5000)
        // Runs what is queued on the main looper so the views show the purchase answer.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test fun unpaidUserPicksASubscriptionAndTheStoreRefusesPayment() {
        val main = mainScreen()
        val button = main.findViewById<View>(R.id.purchase_button)!!
        assertEquals(View.VISIBLE, button.visibility)

        button.performClick()
        // Takes the one request for a result that the button started, which must be the picker.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(PurchaseActivity::class.java.name, request.intent.component!!.className)
        val picker = Robolectric.buildActivity(PurchaseActivity::class.java, request.intent).setup().get()
        // The tutorial step is passed first, as in PurchaseActivityTest, before the three-month
        // option is tapped.
        picker.findViewById<View>(R.id.tutorial_next).performClick()
        picker.findViewById<View>(R.id.purchase_three_month).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Delivers the picker's result code and intent to the main screen as if the picker had
        // finished.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        // Exactly one buy request, for the product the picker returned.
        assertEquals(listOf(ProductAvailable.SUB_THREE_MONTH), store.buyRequests)
        // Nothing further was launched for a result after the buy request.
        assertNull(shadowOf(main).nextStartedActivityForResult)
        assertEquals(View.VISIBLE, button.visibility)
        // The subscription expiry is still in the past, so no purchase was recorded.
        assertTrue(Config.getInstance(app).subscriptionExpiration < System.currentTimeMillis())
    }

    @Test fun subscriberIsNotOfferedAPurchase() {
        // Recorded before the screen starts, so the first purchase query already reports it.
        store.purchase(ProductAvailable.SUB_SIX_MONTH)
        assertEquals(View.GONE, mainScreen().findViewById<View>(R.id.purchase_button)!!.visibility)
    }
}
