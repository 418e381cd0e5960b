package com.zalvavik.whitelabel.ui;

import android.content.Intent;
import android.os.Bundle;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.DataUpdateHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTActivity;
import com.zalvavik.whitelabel.service.AppFirebaseMessagingService;
import com.zalvavik.whitelabel.session.AppSession;

/**
 * The app's start: with no session open it signs in as the user of the setting
 * setting_signin_user (a plain stand-in for a sign-in screen), then opens the flavour's home
 * (the bundle's topics, the master's projects or the platform home) and finishes. A sign-in sends
 * the device token to the server; a failed sign-in shows its error.
 */
public class LauncherActivity extends GTActivity implements DataUpdateHandler.DataScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppSession.isLoggedIn()) {
            openHome();
        } else {
            new API(new DataUpdateHandler(this), false).doLogin(getString(R.string.setting_signin_user));
        }
    }

    /** The sign-in reply: its session key and user. */
    @Override
    public void displayData(MultiMap result) {
        AppSession.open(result.getString("sessionKey"), result.getMap("user"));
        AppFirebaseMessagingService.submitNewTokenToServer();
        openHome();
    }

    private void openHome() {
        Intent home;
        if (App.isBundle()) {
            home = new Intent(this, TopicListActivity.class).putExtras(TopicListActivity.generateParameterBundle(
                    APIConnector.ListScope.BUNDLE, String.valueOf(App.getBundleId())));
        } else {
            home = new Intent(this, App.isMaster() ? HomeProjectListActivity.class : HomeActivity.class);
        }
        startActivity(home);
        finish();
    }
}
