/* Stand-in for a class of Crashlytics Answers (com.crashlytics.sdk.android:answers, not served) that the decompiled classes beside it need:
 * a session event: its type and the metadata of the device it comes from. */
package com.crashlytics.android.answers;

class u {
    enum b { START, RESUME, PAUSE, STOP }

    /** The builder of an event (used as a type only). */
    static class a {
    }

    final SessionEventMetadata a;
    final b c;

    u(SessionEventMetadata metadata, b type) {
        this.a = metadata;
        this.c = type;
    }
}
