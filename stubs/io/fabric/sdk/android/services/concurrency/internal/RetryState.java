/* Stand-in for Fabric (io.fabric.sdk.android:fabric, not served): the retry count with its backoff and policy; each state is immutable. */
package io.fabric.sdk.android.services.concurrency.internal;

public class RetryState {
    private final int retryCount;
    private final Backoff backoff;
    private final RetryPolicy retryPolicy;

    public RetryState(Backoff backoff, RetryPolicy retryPolicy) {
        this(0, backoff, retryPolicy);
    }

    private RetryState(int retryCount, Backoff backoff, RetryPolicy retryPolicy) {
        this.retryCount = retryCount;
        this.backoff = backoff;
        this.retryPolicy = retryPolicy;
    }

    public long getRetryDelay() {
        return backoff.getDelayMillis(retryCount);
    }

    public RetryState initialRetryState() {
        return new RetryState(backoff, retryPolicy);
    }

    public RetryState nextRetryState() {
        return new RetryState(retryCount + 1, backoff, retryPolicy);
    }
}
