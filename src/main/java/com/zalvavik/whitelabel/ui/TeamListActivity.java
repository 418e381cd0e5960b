package com.zalvavik.whitelabel.ui;

import com.zalvavik.whitelabel.gtbase.GTListActivity;

/**
 * The teams of a scope, with the keywords of a search.
 */
public class TeamListActivity extends GTListActivity {
}
