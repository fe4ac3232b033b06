/*
 * Checks BillingApi against BillingServiceStandIn, a store that Robolectric binds in place of the
 * Play billing service. The store owns nothing until a test calls purchase(), and it refuses every
 * buy request. preparedApi registers that binding, builds and prepares the api, runs the main
 * looper, and waits on a latch until onServicePrepared fires. Purchase errors are collected in the
 * shared errors list.
 */
package com.selvolio.android.util.billing

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.android.vending.billing.BillingServiceStandIn
import com.android.vending.billing.IInAppBillingService
import com.selvolio.android.util.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BillingApiTest {
    private val store = BillingServiceStandIn()
    /**
     * Filled only by onPurchaseError. JUnit creates a new instance for each test, so the list
     * starts empty in every test.
     */
    private val errors = mutableListOf<String>()

    @Test
    fun unpaidUserIsOfferedSubscriptionsAndTheStoreRefusesPayment() {
        val api = preparedApi()
        // The store echoes back each requested id in order, so this pins both the set and the
        // order of the ids BillingApi asks for.
        assertEquals(ProductAvailable.SUBSCRIPTIONS, api.queryAllAvailableProducts().map { it.productId })
        assertTrue(api.queryAllPurchasedProducts().isEmpty())

        api.purchaseItem(activity, api.queryAllAvailableProducts()[0])
        // For an id it does not own, the store answers RESULT_BILLING_UNAVAILABLE (3), so buying
        // the first offered product must report code 3.
        assertEquals(listOf("buy request for sub_three_month refused, response code 3"), errors)
    }

    @Test
    fun purchaseSetOnTheStoreIsOwnedWithItsLength() {
        // Recorded before preparedApi, so getPurchases already lists it when the api reads it.
        store.purchase(ProductAvailable.SUB_SIX_MONTH)
        val owned = preparedApi().queryAllPurchasedProducts()
        assertEquals(listOf(ProductAvailable.SUB_SIX_MONTH), owned.map { it.productId })
        // Six months is expected as 186 days (6 × 31).
        assertEquals(TimeUtils.ONE_DAY * 186, owned[0].expiration)
    }

    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /** Registers the stand-in as the Play Store's billing service and waits until BillingApi is prepared. */
    private fun preparedApi(): BillingApi {
        // After this, bindService for exactly this action and package connects to store.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
            ComponentName("com.android.vending", "BillingService"), store)
        val prepared = CountDownLatch(1)
        val api = BillingApi(activity)
        api.prepare(object : BillingPreparedCallback {
            override fun onServicePrepared(service: IInAppBillingService, uiHandler: Handler) = prepared.countDown()
        }, object : PurchasedItemCallback {
            override fun onItemPurchased(productId: String) {}
            override fun onPurchaseError(message: String) { errors.add(message) }
        })
        // Runs the work queued on the main looper, which includes delivering the connection.
        // Without this the latch would never count down.
        shadowOf(Looper.getMainLooper()).idle()
        // Fails the test if preparation does not finish within 5 seconds.
        assertTrue(prepared.await(5, TimeUnit.SECONDS))
        return api
    }
}
