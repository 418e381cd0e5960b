package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.view.Menu;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTListActivity;

/**
 * A team's profile and its members (a list whose scope id is the team's id), with the keywords of a member search.
 */
public class TeamProfileActivity extends GTListActivity {

    public static Bundle generateParameterBundle(String teamId) {
        return generateParameterBundle(null, teamId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            setFragment(TeamProfileHeaderListFragment.newInstance(null));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.team_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
