package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import com.zalvavik.whitelabel.gtbase.GTActivity;

/**
 * The master app's home: hosts HomeProjectListFragment, the master's projects.
 */
public class HomeProjectListActivity extends GTActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            setFragment(new HomeProjectListFragment());
        }
    }
}
