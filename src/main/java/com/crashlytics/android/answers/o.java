/*
 * Returns true for an event whose c is START, RESUME, PAUSE or STOP, whose a.e is null, and whose
 * a.c hash is nonzero modulo a.
 */
package com.crashlytics.android.answers;

import java.util.HashSet;
import java.util.Set;

final class o implements j {
    static final Set<u.b> b_3 = new HashSet<u.b>() {
        {
            add(u.b.START);
            add(u.b.RESUME);
            add(u.b.PAUSE);
            add(u.b.STOP);
        }
    };
    final int a;

    public o(int bucketCount) {
        this.a = bucketCount;
    }

    @Override
    public final boolean a(u eventData) {
        boolean lifecycleEvent = b_3.contains(eventData.c) && eventData.a.e == null;
        // Example: with a = 10, hash 23 gives 3, so true if otherwise eligible, while hash -30
        // gives 0, so false; an a of zero throws ArithmeticException.
        boolean outsideSample = Math.abs(eventData.a.c.hashCode() % this.a) != 0;
        return lifecycleEvent && outsideSample;
    }
}
