/* Stand-in for a class of Crashlytics Answers (com.crashlytics.sdk.android:answers, not served) that the decompiled classes beside it need:
 * the event logger (used as a type only). */
package com.crashlytics.android.answers;

interface EventLogger {
}
