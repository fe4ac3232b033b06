/* Stand-in for Fabric (io.fabric.sdk.android:fabric, not served): a retry delay that grows with the number of retries. */
package io.fabric.sdk.android.services.concurrency.internal;

public interface Backoff {
    long getDelayMillis(int retries);
}
