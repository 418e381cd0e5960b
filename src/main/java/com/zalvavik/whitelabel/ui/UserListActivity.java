package com.zalvavik.whitelabel.ui;

import com.zalvavik.whitelabel.gtbase.GTListActivity;

/**
 * The players of a scope: opens titled, with the scope.
 */
public class UserListActivity extends GTListActivity {
}
