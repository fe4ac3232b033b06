/*
 * Adds random jitter to another Backoff's delay, by default within 10 percent on either side.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.services.concurrency.internal.Backoff;

import java.util.Random;

final class m implements Backoff {
    final Backoff a;
    final double c;
    final Random b;

    public m(Backoff delegate) {
        this(delegate, 0.1d, new Random());
    }

    private m(Backoff delegate, double jitterFactor, Random random) {
        // A null delegate fails at construction, not at the first delay request.
        if (delegate == null) {
            throw new NullPointerException("backoff must not be null");
        }
        this.a = delegate;
        this.c = jitterFactor;
        this.b = random;
    }

    @Override
    public final long getDelayMillis(int numRetries) {
        // scales the delegate's delay by a random factor in [1 - c, 1 + c)
        double min = 1.0d - this.c;
        double max = 1.0d + this.c;
        // Example: a delegate delay of 1000 ms, c of 0.1 and nextDouble of 0.25 give a factor of
        // 0.9 + 0.2 × 0.25 = 0.95, so 950 ms; the cast truncates.
        return (long) ((min + (max - min) * this.b.nextDouble()) * this.a.getDelayMillis(numRetries));
    }
}
