/*
 * Gathers string and number attributes into a concurrent map and prints them as a JSON object.
 * Each public a overload stores an entry only when both its key and value checks on field a return
 * false, and the entry then passes through the private a, which makes a final check against the
 * current map.
 */
package com.crashlytics.android.answers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

final class a {
    final Map<String, Object> b = new ConcurrentHashMap<>();
    final b a;

    public a(b validator) {
        this.a = validator;
    }

    final void a(String key, String value) {
        if (!this.a.a(key, "key") && !this.a.a(value, "value")) {
            // cast selects the private (String, Object) overload
            a(this.a.a(key), (Object) this.a.a(value));
        }
    }

    final void a(String key, Number number) {
        if (!this.a.a(key, "key") && !this.a.a(number, "value")) {
            a(this.a.a(key), (Object) number);
        }
    }

    private void a(String key, Object value) {
        if (!this.a.a(this.b, key)) {
            this.b.put(key, value);
        }
    }

    @Override
    public final String toString() {
        // JSONObject reads the map as it is at this moment, so later puts do not change a string
        // already returned.
        return new JSONObject(this.b).toString();
    }
}
