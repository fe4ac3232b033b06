/* Stand-in for a class of Crashlytics Answers (com.crashlytics.sdk.android:answers, not served) that the decompiled classes beside it need:
 * the event attribute validator. Each check returns true when the item must be dropped. */
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.Map;

class b {
    static final int MAX_ATTRIBUTES = 20;
    static final int MAX_LENGTH = 100;

    boolean a(Object value, String paramName) {
        if (value == null) {
            Log.w("Answers", paramName + " must not be null");
            return true;
        }
        return false;
    }

    /** Cuts a key or value to MAX_LENGTH characters. */
    String a(String text) {
        return text.length() > MAX_LENGTH ? text.substring(0, MAX_LENGTH) : text;
    }

    /** True when the attributes are full and the key is not one of them. */
    boolean a(Map<String, Object> attributes, String key) {
        if (attributes.size() >= MAX_ATTRIBUTES && !attributes.containsKey(key)) {
            Log.w("Answers", "Too many attributes, " + key + " dropped");
            return true;
        }
        return false;
    }
}
