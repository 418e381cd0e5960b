package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.gtbase.GTListActivity;

/**
 * The leaderboard of a bundle (of its teams when enabled): opens titled, with its parameters.
 */
public class LeaderboardActivity extends GTListActivity {

    public static Bundle generateParameterBundle(APIConnector.ListScope scopeType, String bundleId, String teamId, boolean teamsEnabled) {
        Bundle bundle = generateParameterBundle(scopeType, bundleId);
        bundle.putString("teamId", teamId);
        bundle.putBoolean("teamsEnabled", teamsEnabled);
        return bundle;
    }
}
