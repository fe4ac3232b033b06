/* Stand-in for AppsFlyer SDK 4.x's obfuscated callback type u, which the decompiled AppsFlyerLib$1 implements. */
package com.appsflyer;

import java.util.Map;

interface u {
    interface a {
        /** Failure, with its reason. */
        void a(String reason);

        /** Success, with the attribution fields. */
        void a(Map<String, String> attribution);
    }
}
