/* Stand-in for a class of Crashlytics Answers (com.crashlytics.sdk.android:answers, not served) that the decompiled classes beside it need:
 * the session analytics manager. Answers is an analytics service, so this records nothing and sends
 * nothing. */
package com.crashlytics.android.answers;

import android.app.Activity;

class s {
    void a(Activity activity, u.b type) {
    }
}
