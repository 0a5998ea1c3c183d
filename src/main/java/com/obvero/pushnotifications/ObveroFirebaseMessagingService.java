/*
 * Receives Firebase messaging callbacks and hands each one to the NotificationManager singleton,
 * passing the service itself as the Context for any notification that must be posted.
 */
package com.obvero.pushnotifications;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class ObveroFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        NotificationManager.getInstance().onMessageReceived(remoteMessage, this);
    }

    @Override
    public void onNewToken(String token) {
        NotificationManager.getInstance().onTokenReceived(token);
    }
}
