package com.selvolio.android.util.billing

import android.os.Bundle
import com.selvolio.android.util.TimeUtils

/**
 * Each instance stands for one owned product ID; its type comes from the caller, not from the
 * bundle.
 */
class ProductPurchased(val type: ProductType, val productId: String) {

    val expiration: Long
        get() {
            return getExpiration(productId)
        }

    companion object {

        internal val BILLING_RESPONSE_OK = 0
        internal val RESPONSE_CODE_KEY = "RESPONSE_CODE"
        internal val PURCHASE_LIST_KEY = "INAPP_PURCHASE_ITEM_LIST"

        /**
         * Returns an empty list when the response code is not OK, so callers cannot tell a failure
         * from having no purchases.
         */
        fun createFromBundle(type: ProductType, bundle: Bundle): List<ProductPurchased> {
            val list = mutableListOf<ProductPurchased>()

            if (bundle.getInt(RESPONSE_CODE_KEY) == BILLING_RESPONSE_OK) {
                val products = bundle.getStringArrayList(PURCHASE_LIST_KEY).orEmpty()

                for (product in products) {
                    list.add(ProductPurchased(type, product))
                }
            }

            return list
        }

        /**
         * The length of each subscription, the one source for it. Throws for any other ID, so
         * one-time products must not be passed here.
         */
        fun getExpiration(productId: String): Long {
            return when (productId) {
                // Months are counted as 31 days: three months gives ONE_DAY * 93.
                ProductAvailable.SUB_THREE_MONTH -> {
                    TimeUtils.ONE_DAY * 31 * 3
                }

                ProductAvailable.SUB_SIX_MONTH -> {
                    TimeUtils.ONE_DAY * 31 * 6
                }
                else -> throw IllegalArgumentException("no matching product id found for: $productId")
            }
        }
    }

}
