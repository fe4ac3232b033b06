/*
 * Wraps the in-app billing service behind a bound connection. prepare binds the store's service;
 * once it connects, the prepared callback runs on a new thread with the service and a main-looper
 * Handler. Both query methods read the current service, return an empty list while it is null, and
 * cache the list they build in a field. purchaseItem asks for a buy intent and starts it for a
 * result. The hosting activity must pass its onActivityResult to handleOnActivityResult, which
 * reports through the purchase callback. destroy unbinds and drops the service.
 */
package com.selvolio.android.util.billing

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.android.vending.billing.IInAppBillingService
import org.json.JSONObject

/**
 * Talks to the Play Store's in-app billing service (version 3): binds it, queries the
 * subscriptions on sale and owned, and starts the store's buy screen.
 */
class BillingApi(private val activity: Activity) {

    /**
     * Set when the connection arrives and cleared on disconnect or destroy. Each method reads it
     * once and returns empty or does nothing while it is null.
     */
    private var service: IInAppBillingService? = null
    private var purchasedItemCallback: PurchasedItemCallback? = null
    /**
     * Caches filled by the query methods. productsPurchased is reset to null after a successful
     * purchase, so the next query asks the service again.
     */
    private var productsAvailable: List<ProductAvailable>? = null
    private var productsPurchased: List<ProductPurchased>? = null
    /**
     * Records whether bindService succeeded, so destroy only unbinds a connection that was made. A
     * second destroy only clears service.
     */
    private var bound = false
    private val packageName = activity.packageName
    /**
     * lateinit: onServiceConnected reads it, and prepare sets it before calling bindService.
     */
    private lateinit var preparedCallback: BillingPreparedCallback

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // A null binder leaves service unset, and the prepared callback is then not called.
            val billingService = IInAppBillingService.Stub.asInterface(binder) ?: return
            service = billingService
            // The callback queries the service, which must not happen on the UI thread.
            Thread { preparedCallback.onServicePrepared(billingService, Handler(Looper.getMainLooper())) }.start()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
        }
    }

    /**
     * Both callbacks are stored before binding, because the connection callback reads
     * preparedCallback. If bindService returns false, bound stays false and destroy will not
     * unbind.
     */
    fun prepare(preparedCallback: BillingPreparedCallback, purchasedItemCallback: PurchasedItemCallback) {
        this.preparedCallback = preparedCallback
        this.purchasedItemCallback = purchasedItemCallback
        val intent = Intent(BIND_ACTION).setPackage(STORE_PACKAGE)
        bound = activity.bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    fun destroy() {
        if (bound) {
            activity.unbindService(connection)
            bound = false
        }
        service = null
    }

    /**
     * Returns the cached list when there is one. Otherwise it asks the service for details of the
     * SKUs in ProductAvailable.SUBSCRIPTIONS and maps each JSON detail string to its productId. A
     * non-OK response code returns an empty list without caching it, so a later call asks again. A
     * missing details list gives an empty list that is cached. The service is called on the
     * caller's thread, such as the one the prepared callback runs on.
     */
    fun queryAllAvailableProducts(): List<ProductAvailable> {
        productsAvailable?.let { return it }
        val billingService = service ?: return emptyList()
        val skus = Bundle()
        skus.putStringArrayList(ITEM_ID_LIST, ProductAvailable.SUBSCRIPTIONS)
        val response = billingService.getSkuDetails(API_VERSION, packageName, ProductType.SUBSCRIPTION.value, skus)
        if (response.getInt(ProductPurchased.RESPONSE_CODE_KEY) != ProductPurchased.BILLING_RESPONSE_OK) {
            return emptyList()
        }
        val products = response.getStringArrayList(DETAILS_LIST).orEmpty()
            .map { ProductAvailable(JSONObject(it).getString(PRODUCT_ID)) }
        productsAvailable = products
        return products
    }

    /**
     * Unlike the query above, there is no response-code check here. Whatever
     * ProductPurchased.createFromBundle makes of the getPurchases bundle is cached. The null
     * continuation token asks only for the first page.
     */
    fun queryAllPurchasedProducts(): List<ProductPurchased> {
        productsPurchased?.let { return it }
        val billingService = service ?: return emptyList()
        val type = ProductType.SUBSCRIPTION
        val products = ProductPurchased.createFromBundle(type, billingService.getPurchases(API_VERSION, packageName, type.value, null))
        productsPurchased = products
        return products
    }

    fun purchaseItem(activity: Activity, product: ProductAvailable) {
        val billingService = service ?: return
        // The empty string goes in as the developer payload.
        val response = billingService.getBuyIntent(API_VERSION, packageName, product.productId, ProductType.SUBSCRIPTION.value, "")
        val code = response.getInt(ProductPurchased.RESPONSE_CODE_KEY)
        val buyIntent = response.getParcelable<PendingIntent>(BUY_INTENT)
        // A refused request or a missing intent reports an error naming the product id and the
        // code, and nothing is started.
        if (code != ProductPurchased.BILLING_RESPONSE_OK || buyIntent == null) {
            purchasedItemCallback?.onPurchaseError("buy request for ${product.productId} refused, response code $code")
            return
        }
        // The result comes back to the given activity's onActivityResult under
        // PURCHASE_REQUEST_CODE, which should be passed on to handleOnActivityResult.
        activity.startIntentSenderForResult(buyIntent.intentSender, PURCHASE_REQUEST_CODE, Intent(), 0, 0, 0)
    }

    /**
     * Takes the store's answer to the buy screen; returns false for any other request.
     */
    fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != PURCHASE_REQUEST_CODE) {
            return false
        }
        // Without data, code is null and the purchase counts as failed. With data but no
        // response-code extra, the code defaults to OK, so the result code and the purchase data
        // decide.
        val code = data?.getIntExtra(ProductPurchased.RESPONSE_CODE_KEY, ProductPurchased.BILLING_RESPONSE_OK)
        val purchaseData = data?.getStringExtra(PURCHASE_DATA)
        if (resultCode == Activity.RESULT_OK && code == ProductPurchased.BILLING_RESPONSE_OK && purchaseData != null) {
            // Drops the purchased cache so the next queryAllPurchasedProducts fetches the new
            // subscription.
            productsPurchased = null
            purchasedItemCallback?.onItemPurchased(JSONObject(purchaseData).getString(PRODUCT_ID))
        } else {
            purchasedItemCallback?.onPurchaseError("purchase not made, result $resultCode, response code $code")
        }
        return true
    }

    companion object {
        const val PURCHASE_REQUEST_CODE = 1001
        private const val API_VERSION = 3
        private const val BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND"
        private const val STORE_PACKAGE = "com.android.vending"
        private const val ITEM_ID_LIST = "ITEM_ID_LIST"
        private const val DETAILS_LIST = "DETAILS_LIST"
        private const val BUY_INTENT = "BUY_INTENT"
        private const val PURCHASE_DATA = "INAPP_PURCHASE_DATA"
        private const val PRODUCT_ID = "productId"
    }
}
