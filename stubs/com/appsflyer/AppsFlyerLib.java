/*
 * Stand-in for AppsFlyer SDK 4.x's AppsFlyerLib (com.appsflyer:af-android-sdk, not served), an
 * attribution service. It sends nothing anywhere: startTracking reports "no attribution" through the
 * failure path of the decompiled AppsFlyerLib$1 listener, which saves the empty attribution locally
 * and tells the conversion listener given to init. It must hold no anonymous class, whose name
 * would clash with AppsFlyerLib$1.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    static final String NO_ATTRIBUTION = "no attribution";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** The conversion listener given to init. */
    static AppsFlyerConversionListener q_2;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        // devKey and context are dropped; the real init keeps the key for its requests.
        q_2 = conversionListener;
        return this;
    }

    public void startTracking(Application application) {
        u.a result = new AppsFlyerLib$1(this, new HashMap<String, String>(), new WeakReference<Context>(application));
        result.a(NO_ATTRIBUTION);
    }

    /** Hands attribution data to the conversion listener. */
    static void access$3900(Map<String, String> attribution) {
        if (q_2 != null) {
            q_2.onAppOpenAttribution(attribution);
        }
    }

    /** Saves a value in the SDK's own preferences file on the device. */
    static void access$2600(Context context, String key, String value) {
        context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
