/* Stand-in for Fabric (io.fabric.sdk.android:fabric, not served): a retry policy (used as a type only). */
package io.fabric.sdk.android.services.concurrency.internal;

public interface RetryPolicy {
}
