package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.view.Menu;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTListActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The topics of a bundle (or of a user) as cards, in TopicListFragment. An extra FILTER_CATEGORY
 * opens it on one category. Its menu searches the challenges, picks a category and shows the
 * unread notifications.
 */
public class TopicListActivity extends GTListActivity {

    /** The filter of a category: the category's id, as the server's game list takes it. */
    public static final String FILTER_CATEGORY = "category";

    public Menu menu;
    private Map<String, String> filters;
    private TopicListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String category = getIntent().getStringExtra(FILTER_CATEGORY);
        if (category != null) {
            filters = new HashMap<>();
            filters.put(FILTER_CATEGORY, category);
        }
        fragment = (TopicListFragment) getFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new TopicListFragment();
            setFragment(fragment);
        }
    }

    /** The filters of the list, or null for all topics; the fragment may write into it. */
    public Map<String, String> getFilters() {
        return filters;
    }

    public void setABTitle(String title) {
        setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.topic_list, menu);
        this.menu = menu;
        // A new menu: fill its notification badge and the inbox icon.
        if (fragment.getView() != null) {
            fragment.updateNotification();
            fragment.updateInbox();
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.option_search_challenges).setVisible(fragment.isChallengeSearchEnabled());
        menu.findItem(R.id.option_game_categories).setVisible(fragment.hasCategoriesList());
        return super.onPrepareOptionsMenu(menu);
    }
}
