/* Stand-in for Fabric (io.fabric.sdk.android:fabric, not served): the analytics settings (used as a type only). */
package io.fabric.sdk.android.services.settings;

public class AnalyticsSettingsData {
}
