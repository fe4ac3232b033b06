/*
 * Implements the AppsFlyer conversion listener with every callback empty, so attribution data and
 * failure messages are received and ignored.
 */
package com.selvolio.android.util

import com.appsflyer.AppsFlyerConversionListener

class VpnAppsFlyerConversionListener : AppsFlyerConversionListener {

    override fun onInstallConversionDataLoaded(conversionData: Map<String, String>?) {

    }

    override fun onInstallConversionFailure(errorMessage: String?) {
    }

    override fun onAppOpenAttribution(attributionData: Map<String, String>?) {
    }

    override fun onAttributionFailure(errorMessage: String?) {
    }

}
