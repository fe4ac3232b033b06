package com.selvolio.android.util

import com.appsflyer.AppsFlyerConversionListener

class VpnAppsFlyerConversionListener : AppsFlyerConversionListener {

    /**
     * Every callback is empty, so conversion and attribution results are ignored.
     */
    override fun onInstallConversionDataLoaded(p0: Map<String, String>?) {

    }

    override fun onInstallConversionFailure(p0: String?) {
    }

    override fun onAppOpenAttribution(p0: Map<String, String>?) {
    }

    override fun onAttributionFailure(p0: String?) {
    }

}
