package com.zalvavik.whitelabel.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.ui.MediaPreviewActivity;
import com.zalvavik.whitelabel.ui.PopupImageViewActivity;

import java.lang.ref.WeakReference;

/**
 * Service for retrieving and serving promotional messages.
 */
public class PopupService extends Service {

    /**
     * Clients that bind get this binder and reach the running instance through
     * LocalBinder.getService().
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        PopupService getService() {
            // Return this instance of PopupService so clients can call its methods
            return PopupService.this;
        }
    }

    @Override
    public void onCreate() {

    }

    /**
     * A command to start this Service to retrieve and display promotional messages to the user (if applicable).
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        pollServerForAlerts();
        // If the process is killed, the service is not restarted, so no new poll happens until the
        // service is started again.
        return Service.START_NOT_STICKY;
    }

    private void pollServerForAlerts() {
        API api = new API(new PopupServiceHandler(this), getResources().getStringArray(R.array.projection_alerts_api));
        api.getAlerts();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Abstraction of handler class to handle responses from server.
     */
    private static class PopupServiceHandler extends Handler {

        /**
         * A weak reference lets a stopped service be collected while a reply is still pending.
         */
        private final WeakReference<PopupService> alertServiceWeakReference;

        PopupServiceHandler(PopupService popupService) {
            alertServiceWeakReference = new WeakReference<>(popupService);
        }

        @Override
        public void handleMessage(final Message msg) {
            PopupService service = alertServiceWeakReference.get();
            // Stop if service has since been stopped
            if (service == null) {
                return;
            }
            // Every path past the null check reaches stopSelf in the finally block, so each start
            // shows at most one popup and then stops the service.
            try {
                // Stop if Popup is already shown
                if (App.isPopupVisible()) {
                    return;
                }

                // Check for error in retrieving promotional messages - in this case, silently do nothing
                MultiMap result = (MultiMap) msg.getData().getSerializable("result");
                // A missing result or any code other than 200 shows nothing.
                if (result == null || result.getInt(C.api.keyName.code) != 200) {
                    return;
                }

                String title = result.getString(C.connection.url.property.title);
                String url = result.getString(C.connection.url.property.image);
                String linkUrl = result.getString(C.connection.url.property.url);

                Bundle b = new MediaPreviewActivity.ParameterBundleBuilder(url)
                        .linkUrl(linkUrl)
                        .mediaType(MediaPreviewActivity.MediaPreviewType.IMAGE)
                        .title(title)
                        .build();

                Intent intent = new Intent(service, PopupImageViewActivity.class);
                intent.putExtras(b);
                // The activity is started from a Service context, not from an Activity, so it
                // needs a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(intent);

            } finally {
                service.stopSelf();
            }
        }
    }
}
