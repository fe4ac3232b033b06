/*
 * Implements j by returning false for every event, whatever it holds.
 */
package com.crashlytics.android.answers;

final class l implements j {
    @Override
    public final boolean a(u eventData) {
        return false;
    }
}
