/*
 * Stand-in for firebase-messaging's FirebaseMessaging (com.google.firebase:firebase-messaging, not
 * served). A messaging service is not rebuilt: a topic subscription sends nothing and
 * completes at once.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.forResult(null);
    }
}
