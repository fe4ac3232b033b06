/* Stand-in for Google Play In-app Billing v3's IInAppBillingService AIDL interface, used as a type only. */
package com.android.vending.billing;

import android.os.IInterface;

public interface IInAppBillingService extends IInterface {
}
