/* Stand-in for a class of Crashlytics Answers (com.crashlytics.sdk.android:answers, not served) that the decompiled classes beside it need:
 * the sender of event files to Answers' server. Answers is an analytics service: this sends nothing
 * and so reports every batch as not sent. */
package com.crashlytics.android.answers;

import java.io.File;
import java.util.List;

class q {
    boolean send(List<File> files) {
        return false;
    }
}
