/*
 * Implements every method of t with an empty body, so calls through it do nothing; rollFileOver
 * reports false and never throws, although its signature allows IOException.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.services.settings.AnalyticsSettingsData;

import java.io.IOException;

final class h implements t {
    @Override
    public final void a() {
    }

    @Override
    public final void a(u.a eventBuilder) {
    }

    @Override
    public final void a(AnalyticsSettingsData analyticsSettingsData, String protocolAndHostOverride) {
    }

    @Override
    public final void b() {
    }

    @Override
    public final void cancelTimeBasedFileRollOver() {
    }

    @Override
    public final boolean rollFileOver() throws IOException {
        return false;
    }

    @Override
    public final void scheduleTimeBasedRollOverIfNeeded() {
    }
}
