/*
 * Hosts TeamListFragment inside the team_list layout and shows or hides a "Create Team" menu item
 * from a broadcast. While the screen is resumed, a receiver listens for TEAM_CREATE_ENABLED,
 * stores the addTeamEnabled flag and invalidates the menu, so onPrepareOptionsMenu applies the new
 * value. Choosing the item builds an HTTPS URL to the team-creation action from the current
 * session key and this screen's scope id. That URL then opens in PopupWebviewActivity.
 */
package com.zalvavik.whitelabel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.util.URLUtil;

import java.util.HashMap;

/**
 * The teams of a scope, with the keywords of a search. The search label (txtSearchQuery) sits in
 * the container of the list, above it. While shown it hears TeamListFragment's TEAM_CREATE_ENABLED
 * broadcast, and then its menu offers "Create Team", the server's team-creation page.
 */
public class TeamListActivity extends GTListActivity {

    /**
     * False until a broadcast says otherwise, so the create item starts hidden; a broadcast
     * without the extra also reads as false.
     */
    private boolean addTeamEnabled = false;

    private final BroadcastReceiver teamCreateEnabled = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            addTeamEnabled = intent.getBooleanExtra("addTeamEnabled", false);
            invalidateOptionsMenu();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_list);
        // Only on a fresh start: after a restore the fragment manager already holds the fragment,
        // and adding it again would stack a second list.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.ltTeamList, new TeamListFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so broadcasts sent while the screen
        // is paused are missed and the flag keeps its last value.
        registerReceiver(teamCreateEnabled, new IntentFilter("com.zalvavik.TEAM_CREATE_ENABLED"));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(teamCreateEnabled);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.team_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.option_create_team).setVisible(addTeamEnabled);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.option_create_team) {
            return super.onOptionsItemSelected(item);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put(getString(R.string.webapi_url_param_session_key), AppSession.curSessionKey());
        params.put(getString(R.string.web_url_param_bundle_id), getScopeId());
        String url = URLUtil.buildUrl(getString(R.string.web_url_https), getString(R.string.web_url_domain),
                getString(R.string.web_url_action_team_create), params);
        startActivity(new Intent(this, PopupWebviewActivity.class)
                .putExtra("title", getString(R.string.option_create_team)).putExtra("url", url));
        return true;
    }
}
