package com.zalvavik.whitelabel.ui;

import com.zalvavik.whitelabel.gtbase.GTListActivity;

/**
 * The topics of a scope. (Its screen is issue 4's; this bare class lets the homes open it.)
 */
public class TopicListActivity extends GTListActivity {
}
