/*
 * Listener that merges incoming values into the map captured at construction, saves that map as
 * JSON under "deeplinkAttribution" while the weakly held Context still exists, then passes it to
 * AppsFlyerLib.access$3900. On failure it saves the map unmerged and forwards the message to
 * AppsFlyerLib.q_2.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements u.a {
    private AppsFlyerLib c;
    private Map a;
    private WeakReference b;

    AppsFlyerLib$1(AppsFlyerLib af, Map map, WeakReference weakref) {
        super();
        this.c = af;
        this.a = map;
        this.b = weakref;
    }

    @Override  // com.appsflyer.u$a
    public final void a(String s) {
        // When AppsFlyerLib.q_2 is null, the failure is neither saved nor forwarded.
        if((AppsFlyerLib.q_2) != null) {
            this.b(this.a);
            AppsFlyerLib.q_2.onAttributionFailure(s);
        }
    }

    @Override  // com.appsflyer.u$a
    public final void a(Map<String, String> map) {
        // Incoming keys overwrite equal keys already in the captured map.
        for(String s: map.keySet()) {
            this.a.put(s, map.get(s));
        }
        this.b(this.a);
        AppsFlyerLib.access$3900(this.a);
    }

    private void b(Map<String, String> map) {
        if(this.b.get() != null) {
            AppsFlyerLib.access$2600(((Context)this.b.get()), "deeplinkAttribution", new JSONObject(map).toString());
        }
    }
}
