/*
 * Holds a Context and a FirebaseAnalyticsEventMapper, and the public constructor creates a fresh
 * mapper; field c is set by neither constructor, so it starts null.
 */
package com.crashlytics.android.answers;

import android.content.Context;

final class k {
    EventLogger c;
    final Context a;
    final FirebaseAnalyticsEventMapper b;

    public k(Context context) {
        this(context, new FirebaseAnalyticsEventMapper());
    }

    private k(Context context, FirebaseAnalyticsEventMapper eventMapper) {
        this.a = context;
        this.b = eventMapper;
    }
}
