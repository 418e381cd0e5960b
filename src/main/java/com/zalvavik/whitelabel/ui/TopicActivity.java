package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;

/**
 * A topic: opens titled, with the topic's id and title.
 */
public class TopicActivity extends GTDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(getString(R.string.tag_topic_title));
        if (title != null) {
            setTitle(title);
        }
    }
}
