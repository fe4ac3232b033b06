/* Stand-in for a class of Crashlytics Answers (com.crashlytics.sdk.android:answers, not served) that the decompiled classes beside it need:
 * the mapper of Answers events to Firebase Analytics events (created, never called). */
package com.crashlytics.android.answers;

class FirebaseAnalyticsEventMapper {
}
