/*
 * Forwards activity start, resume, pause and stop to field a, tagged with the matching u.b
 * constant, and uses the same callbacks to run background detection through shared
 * BackgroundManager fields. A pause arms a five-second timer that calls onBecameBackground, and a
 * resume inside that window disarms it, so a quick switch between activities is not reported as
 * going to the background.
 */
package com.crashlytics.android.answers;

import android.app.Activity;
import android.os.Bundle;

import io.fabric.sdk.android.ActivityLifecycleManager;
import io.fabric.sdk.android.Fabric;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class e extends ActivityLifecycleManager.Callbacks {
    private final s a;
    private final BackgroundManager b;

    public e(s analyticsController, BackgroundManager backgroundManager) {
        this.a = analyticsController;
        this.b = backgroundManager;
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        this.a.a(activity, u.b.START);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        this.a.a(activity, u.b.RESUME);
        BackgroundManager backgroundManager = this.b;
        // Clearing e lets the next pause arm a new timer.
        backgroundManager.e = false;
        // cancel a pending background detection, if any
        ScheduledFuture pending = backgroundManager.d.getAndSet(null);
        if (pending != null) {
            pending.cancel(false);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        this.a.a(activity, u.b.PAUSE);
        final BackgroundManager backgroundManager = this.b;
        // A timer is scheduled only when c is set and none is armed; e marks an armed timer, so
        // repeated pauses do not stack timers.
        if (backgroundManager.c && !backgroundManager.e) {
            backgroundManager.e = true;
            try {
                backgroundManager.d.compareAndSet(null, backgroundManager.a.schedule(new Runnable() {
                    @Override
                    public final void run() {
                        // Resets e before notifying, so a later pause can arm the timer again.
                        backgroundManager.e = false;
                        backgroundManager.b.onBecameBackground();
                    }
                }, 5000L, TimeUnit.MILLISECONDS));
            } catch (RejectedExecutionException e) {
                Fabric.getLogger().d("Answers", "Failed to schedule background detector", e);
            }
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        this.a.a(activity, u.b.STOP);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }
}
