package com.zalvavik.whitelabel.ui;

import com.zalvavik.whitelabel.gtbase.GTActivity;

/**
 * The tour of the app (About): opens titled.
 */
public class TourActivity extends GTActivity {
}
