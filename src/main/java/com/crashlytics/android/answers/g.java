/*
 * Wraps the sender q so that after a failed send, later sends are skipped until a retry delay has
 * passed. The factory builds that delay from ExponentialBackoff(1000, 8) jittered by m and
 * DefaultRetryPolicy(5), and stores it with the last failure time in an n.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.services.concurrency.internal.DefaultRetryPolicy;
import io.fabric.sdk.android.services.concurrency.internal.ExponentialBackoff;
import io.fabric.sdk.android.services.concurrency.internal.RetryState;
import io.fabric.sdk.android.services.events.FilesSender;

import java.io.File;
import java.util.List;

final class g implements FilesSender {
    private final q a;
    private final n b;

    public static g a(q delegate) {
        m jitteredBackoff = new m(new ExponentialBackoff(1000L, 8));
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(5);
        return new g(delegate, new n(new RetryState(jitteredBackoff, defaultRetryPolicy)));
    }

    private g(q delegate, n retryTracker) {
        this.a = delegate;
        this.b = retryTracker;
    }

    @Override
    public final boolean send(List<File> files) {
        long nanoTime = System.nanoTime();
        // retry delay is in milliseconds, timestamps in nanoseconds
        long delayNanos = this.b.b.getRetryDelay() * 1000000L;
        // Example: with a 2000 ms delay, delayNanos is 2,000,000,000, so a call 1.5 s after the
        // last failure returns false without sending.
        if (nanoTime - this.b.a >= delayNanos) {
            if (this.a.send(files)) {
                this.b.a = 0L;
                this.b.b = this.b.b.initialRetryState();
                return true;
            }
            // A failure records its time and moves to the next retry state; a success resets both.
            this.b.a = nanoTime;
            this.b.b = this.b.b.nextRetryState();
        }
        return false;
    }
}
