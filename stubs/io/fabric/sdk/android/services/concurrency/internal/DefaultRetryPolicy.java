/* Stand-in for Fabric (io.fabric.sdk.android:fabric, not served): a retry policy with a maximum number of retries. */
package io.fabric.sdk.android.services.concurrency.internal;

public class DefaultRetryPolicy implements RetryPolicy {
    private final int maxRetries;

    public DefaultRetryPolicy(int maxRetries) {
        this.maxRetries = maxRetries;
    }
}
