package com.zalvavik.whitelabel.gtbase;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalvavik.whitelabel.service.PopupService;

/**
 * The base of the app's screens: it holds a screen's fragment, shows its dialogs and binds the
 * PopupService while a screen wants promotional messages.
 */
public class GTActivity extends Activity {

    private boolean popupServiceBound = false;

    private final ServiceConnection popupConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            popupServiceBound = false;
        }
    };

    /** Shows the fragment as the screen's content. */
    protected void setFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    public void showDialog(DialogFragment dialog) {
        dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
    }

    /** Starts the PopupService, which asks the server for a promotional message, and binds it. */
    public void bindPopupService() {
        Intent intent = new Intent(this, PopupService.class);
        startService(intent);
        popupServiceBound = bindService(intent, popupConnection, BIND_AUTO_CREATE);
    }

    public void unbindPopupService() {
        if (popupServiceBound) {
            unbindService(popupConnection);
            popupServiceBound = false;
        }
    }
}
