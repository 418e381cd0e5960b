package com.zalvavik.whitelabel.service;

import android.os.Message;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.util.LogUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    private final static String TAG = "AppFirebaseMessagingService";

    /**
     * Resolved once when the class loads, so App.getContext() must already return a context by
     * then; every registration call reuses this projection.
     */
    private final static String[] PROJECTION = App.getContext().getResources().getStringArray(R.array.projection_update_user);

    /**
     * Handles the receival of messages by logging them.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        LogUtil.log(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LogUtil.log(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            LogUtil.log(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Triggered when the token for the Firebase FCM Service is updated/refreshed.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        submitNewTokenToServer();
    }

    /**
     * Calls method to send the new updated token to the Zalvavik servers to register with Firebase for updates.
     */
    public static void submitNewTokenToServer() {
        // The token sent is read again from App.getDeviceToken(), not taken from the token passed
        // to onNewToken.
        String refreshedToken = App.getDeviceToken();
        LogUtil.log(TAG, "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Sends the new updated token to the Zalvavik servers for registration with Firebase for updates.
     */
    private static void sendRegistrationToServer(final String token) {
        // Stop if the user is not logged in
        if (!AppSession.isLoggedIn()) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();

        params.put(C.connection.url.param.deviceToken, token);
        // At most one id is added, checked in this order; if none of the three flags holds, only
        // the device token is sent.
        if (App.isZalvavik()) {
            // The Zalvavik app always sends a master id of 0.
            params.put(C.connection.url.param.masterId, String.valueOf(0));
        } else if (App.isMaster()) {
            params.put(C.connection.url.param.masterId, String.valueOf(App.getMasterId()));
        } else if (App.isBundle()) {
            params.put(C.connection.url.param.gameId, String.valueOf(App.getBundleId()));
        }

        API api = new API(new PauseHandler() {
            @Override
            protected boolean storeMessage(Message msg) {
                return false;
            }

            @Override
            protected void processMessage(Message msg) {
                // The reply may carry an "error" exception and a "result" map. Both are checked
                // separately, so an error does not stop a result from being logged.
                if (msg != null && msg.getData() != null) {
                    Exception e = (Exception) msg.getData().getSerializable("error");
                    if (e != null) {
                        App.resolveException(GTException.wrapException(e));
                    }

                    MultiMap result = (MultiMap) msg.getData().getSerializable("result");
                    if (result != null) {
                        // Only code 200 counts as success. For any other code the server's error
                        // text is logged when present, and the full result is logged in both
                        // cases.
                        if (result.getInt(C.api.keyName.code) == 200) {
                            LogUtil.log(TAG, "Token " + token + " registered sucessfully");
                        } else {
                            String error = result.getString(C.api.keyName.error);
                            if (error != null) {
                                LogUtil.log(TAG, "Registration failed with error: " + error);
                            }
                        }

                        LogUtil.log(TAG, result.toString());
                    }
                }
            }
        }, PROJECTION);

        api.doUpdateUser(params);
    }
}
