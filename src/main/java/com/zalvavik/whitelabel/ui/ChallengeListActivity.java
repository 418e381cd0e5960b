package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.gtbase.GTListActivity;

/**
 * The challenges of a scope, or the bookmarked ones: opens titled, with the scope and the topic's title.
 */
public class ChallengeListActivity extends GTListActivity {

    private static String topicTitle;

    public static void setTopicTitle(String title) {
        topicTitle = title;
    }

    public static Bundle generateParameterBundleForBookmarks(APIConnector.ListScope scopeType, String scopeId) {
        Bundle bundle = generateParameterBundle(scopeType, scopeId);
        bundle.putBoolean("bookmarks", true);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (topicTitle != null) {
            setTitle(topicTitle);
        }
    }
}
