package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import com.zalvavik.whitelabel.gtbase.GTListActivity;

/**
 * The comments of a scope (a challenge, a claim or a game, and its id), with a box for posting one.
 */
public class CommentListActivity extends GTListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            setFragment(new CommentListFragment());
        }
    }
}
