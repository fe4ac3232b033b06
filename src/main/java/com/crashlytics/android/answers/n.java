/*
 * Mutable holder that g.send uses for its last failure time, in nanoseconds and 0 until set, and
 * its RetryState.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.services.concurrency.internal.RetryState;

final class n {
    long a;
    RetryState b;

    public n(RetryState retryState) {
        this.b = retryState;
    }
}
