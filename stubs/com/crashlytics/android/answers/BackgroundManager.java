/* Stand-in for a class of Crashlytics Answers (com.crashlytics.sdk.android:answers, not served) that the decompiled classes beside it need:
 * the state of the background detector that e schedules on pause. */
package com.crashlytics.android.answers;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicReference;

class BackgroundManager {
    interface Listener {
        void onBecameBackground();
    }

    final ScheduledExecutorService a;
    final Listener b;
    /** Whether going to the background is detected at all. */
    volatile boolean c;
    final AtomicReference<ScheduledFuture<?>> d = new AtomicReference<>();
    /** Whether a detection is pending. */
    volatile boolean e;

    BackgroundManager(ScheduledExecutorService executor, Listener listener) {
        this.a = executor;
        this.b = listener;
    }
}
