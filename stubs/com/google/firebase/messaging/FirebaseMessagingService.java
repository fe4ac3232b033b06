/*
 * Stand-in for firebase-messaging's FirebaseMessagingService: the base of a service that receives
 * messages and new tokens. No messaging service runs here, so only a caller hands it either.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
