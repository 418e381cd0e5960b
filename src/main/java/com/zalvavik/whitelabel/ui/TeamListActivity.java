package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTListActivity;

/**
 * The teams of a scope, with the keywords of a search. The search label (txtSearchQuery) sits in
 * the container of the list, above it.
 */
public class TeamListActivity extends GTListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_list);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.ltTeamList, new TeamListFragment()).commit();
        }
    }
}
