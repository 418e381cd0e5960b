package com.zalvavik.whitelabel.ui;

import com.zalvavik.whitelabel.gtbase.GTListActivity;

/**
 * The rewards of a scope: opens titled, with the scope.
 */
public class RewardStoreActivity extends GTListActivity {
}
