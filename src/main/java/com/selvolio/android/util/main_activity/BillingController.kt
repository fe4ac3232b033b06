/*
 * Connects the main screen to in-app billing. It decides whether the purchase priority button
 * appears, starts the purchase the user picked, and records an expiration after a purchase
 * succeeds. Billing is prepared only when the resource provider does not report running outside
 * Google Play. Otherwise the button stays hidden and shutdown does nothing. Once the service is
 * ready, product lists are queried on the callback's thread and then handed to the UI handler.
 * There, the button shows only if products are available, none are purchased and the stored
 * expiration has passed.
 */
package com.selvolio.android.util.main_activity

import android.content.Intent
import android.os.Handler
import com.android.vending.billing.IInAppBillingService
import com.selvolio.android.VpnApplication
import com.selvolio.android.data.Config
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.ui.PurchaseActivity
import com.selvolio.android.util.ResourceProvider
import com.selvolio.android.util.TimeUtils.ONE_DAY
import com.selvolio.android.util.billing.BillingApi
import com.selvolio.android.util.billing.BillingPreparedCallback
import com.selvolio.android.util.billing.ProductAvailable
import com.selvolio.android.util.billing.ProductPurchased
import com.selvolio.android.util.billing.PurchasedItemCallback
import com.selvolio.android.util.logging.AnalyticsHelper

class BillingController(
    val activity: AbstractMainActivity,
    private val uiPresenter: VpnStateUiPresenter,
    private val billingApi: BillingApi,
    private val resourceProvider: ResourceProvider) : BillingPreparedCallback, PurchasedItemCallback {

  /**
   * Evaluated once and then reused, so bindService and shutdown always agree on the mode.
   */
  val useIap: Boolean by lazy {
      !resourceProvider.isOutsideGooglePlay
  }

  /**
   * Builds the dependencies from the activity, while the primary constructor lets callers pass
   * them in.
   */
  constructor(activity: AbstractMainActivity) : this(
      activity,
      activity.vpnStateUiPresenter,
      BillingApi(activity),
      VpnApplication.getResourceProvider(activity)
  )

  fun bindService() {
    if (useIap) {
      billingApi.prepare(this, this)
    } else {
      uiPresenter.showPurchasePriorityButton(false)
    }
  }

  fun shutdown() {
    if (useIap) {
      billingApi.destroy()
    }
  }

  fun handlePurchaseRequested(intent: Intent?) {
    // A null intent or a missing extra leaves the selection null, and the analytics event is
    // skipped.
    val purchaseSelected = intent?.getStringExtra(PurchaseActivity.EXTRA_PURCHASE_SELECTED)
    if (purchaseSelected != null) {
      AnalyticsHelper.iapSelectedASubscription(activity, purchaseSelected)
    }
    // Starts a purchase for every available product whose id equals the selection.
    billingApi
        .queryAllAvailableProducts()
        .filter { purchaseSelected == it.productId }
        .forEach { billingApi.purchaseItem(activity, it) }
  }

  fun handlePurchaseResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
    // Returns whatever the billing API reports about handling this activity result.
    return billingApi.handleOnActivityResult(requestCode, resultCode, data)
  }

  override fun onServicePrepared(service: IInAppBillingService, uiHandler: Handler) {
    // preemptively get the values here
    val productsAvailable = billingApi.queryAllAvailableProducts()
    val productsPurchased = billingApi.queryAllPurchasedProducts()
    // and then post a runnable to the Ui thread
    uiHandler.post { onServicePrepared(productsAvailable, productsPurchased) }
  }

  override fun onItemPurchased(productId: String) {
    // Unknown products get one day.
    val lengthOfSubscription = if (productId in ProductAvailable.SUBSCRIPTIONS) {
      ProductPurchased.getExpiration(productId)
    } else {
      ONE_DAY
    }
    AnalyticsHelper.iapSuccessfullyMadePurchase(activity, productId)
    // Stores an absolute time, for example now T plus ONE_DAY gives T + ONE_DAY, which
    // isSubscriptionExpired compares against.
    Config.getInstance(activity).write(
        activity,
        "subscription_expiration",
        System.currentTimeMillis() + lengthOfSubscription)
    uiPresenter.showPurchasePriorityButton(false)
  }

  override fun onPurchaseError(message: String) {
    AnalyticsHelper.iapCancelledPlayStoreProcess(activity, message)
  }

  internal fun onServicePrepared(productsAvailable: List<ProductAvailable>,
      productsPurchased: List<ProductPurchased>) {
    // show the purchase priority button only if the user isn't subscribed to any product, has
    // available products and the stored subscription has expired
    if (productsAvailable.isNotEmpty() && productsPurchased.isEmpty() && isSubscriptionExpired()) {
      uiPresenter.showPurchasePriorityButton(true)
      // The analytics event is logged only when the button is actually shown.
      AnalyticsHelper.iapButtonShownOnMainUi(activity)
    } else {
      uiPresenter.showPurchasePriorityButton(false)
    }
  }

  internal fun isSubscriptionExpired(): Boolean {
    // Strict comparison, so an expiration equal to the current time still counts as active.
    return Config.getInstance(activity).subscriptionExpiration < System.currentTimeMillis()
  }
}
