/* Stand-in for a class of Crashlytics Answers (com.crashlytics.sdk.android:answers, not served) that the decompiled classes beside it need:
 * the event filter, true when an event is skipped. */
package com.crashlytics.android.answers;

interface j {
    boolean a(u event);
}
