// Stand-in for the messaging SDK's FirebaseMessagingService (not served as a jar Maven can use):
// the messaging host hands a new token to onNewToken, which keeps it where the app reads it
// (SharedPreferences "firebase_messaging", key "token"), and messages to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
        getSharedPreferences("firebase_messaging", MODE_PRIVATE).edit().putString("token", token).apply();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
