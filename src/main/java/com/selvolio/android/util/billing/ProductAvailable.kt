package com.selvolio.android.util.billing

/**
 * A subscription that the billing service offers for sale.
 */
class ProductAvailable(val productId: String) {

    companion object {
        const val SUB_THREE_MONTH = "sub_three_month"
        const val SUB_SIX_MONTH = "sub_six_month"
        /**
         * An ArrayList, because Bundle.putStringArrayList takes one. These are the only ids the
         * service is asked about.
         */
        val SUBSCRIPTIONS = arrayListOf(SUB_THREE_MONTH, SUB_SIX_MONTH)
    }
}
