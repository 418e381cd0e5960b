/*
 * Carries a list's scope in the start intent and keeps search keywords in a field.
 * generateParameterBundle writes the scope type and id that getScopeType and getScopeId read back.
 * onCreate and onNewIntent each pass their intent to takeKeywords, so a search that arrives later
 * replaces the keywords.
 */
package com.zalvavik.whitelabel.gtbase;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;

/**
 * A screen of a list of a scope (its type and id). The query of an ACTION_SEARCH intent becomes
 * its keywords; its menu's search item (option_search) starts a search.
 */
public class GTListActivity extends GTActivity {

    private static final String SCOPE_TYPE = "scopeType";
    private static final String SCOPE_ID = "scopeId";

    /**
     * Null until a search intent arrives or setKeywords sets it.
     */
    private String keywords;

    public static Bundle generateParameterBundle(APIConnector.ListScope scopeType, String scopeId) {
        Bundle bundle = new Bundle();
        // Stored as a Serializable, so getScopeType casts it back; a null scope type reads back as
        // null.
        bundle.putSerializable(SCOPE_TYPE, scopeType);
        bundle.putString(SCOPE_ID, scopeId);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        takeKeywords(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        takeKeywords(intent);
    }

    private void takeKeywords(Intent intent) {
        // Any other action leaves the keywords as they were, so a non-search new intent doesn't
        // clear an earlier search.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            keywords = intent.getStringExtra(SearchManager.QUERY);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.option_search) {
            // Returns what onSearchRequested returns, so the item counts as handled only when the
            // search started.
            return onSearchRequested();
        }
        return super.onOptionsItemSelected(item);
    }

    public APIConnector.ListScope getScopeType() {
        return (APIConnector.ListScope) getIntent().getSerializableExtra(SCOPE_TYPE);
    }

    public String getScopeId() {
        return getIntent().getStringExtra(SCOPE_ID);
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }
}
