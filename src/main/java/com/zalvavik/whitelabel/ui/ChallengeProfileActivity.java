package com.zalvavik.whitelabel.ui;

import com.zalvavik.whitelabel.gtbase.GTDetailActivity;

/**
 * A challenge: opens titled, with the challenge's id.
 */
public class ChallengeProfileActivity extends GTDetailActivity {
}
