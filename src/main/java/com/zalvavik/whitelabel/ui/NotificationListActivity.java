package com.zalvavik.whitelabel.ui;

import com.zalvavik.whitelabel.gtbase.GTActivity;

/**
 * The user's notifications: opens titled.
 */
public class NotificationListActivity extends GTActivity {
}
