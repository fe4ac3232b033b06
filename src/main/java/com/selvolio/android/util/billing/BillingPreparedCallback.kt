/*
 * Hands implementers a prepared in-app billing service together with an Android Handler.
 */
package com.selvolio.android.util.billing

import android.os.Handler
import com.android.vending.billing.IInAppBillingService

interface BillingPreparedCallback {
    fun onServicePrepared(service: IInAppBillingService, uiHandler: Handler)
}
