/* Stand-in for a class of Crashlytics Answers (com.crashlytics.sdk.android:answers, not served) that the decompiled classes beside it need:
 * the metadata of a session event (named by this stand-in; o reads its fields c and e). */
package com.crashlytics.android.answers;

class SessionEventMetadata {
    /** The installation id. */
    final String c;
    /** The beta device token, or null. */
    final String e;

    SessionEventMetadata(String installationId, String betaDeviceToken) {
        this.c = installationId;
        this.e = betaDeviceToken;
    }
}
