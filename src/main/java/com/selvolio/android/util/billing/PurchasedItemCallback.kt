/*
 * Reports a purchase outcome: the purchased product's ID, or an error message.
 */
package com.selvolio.android.util.billing

interface PurchasedItemCallback {
    fun onItemPurchased(productId: String)
    fun onPurchaseError(message: String)
}
