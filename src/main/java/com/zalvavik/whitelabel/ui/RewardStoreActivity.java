/*
 * Hosts a RewardListFragment, adding it only on a fresh start because after a restore the
 * framework brings back the existing fragment.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import com.zalvavik.whitelabel.gtbase.GTListActivity;

/**
 * The rewards of a scope, in RewardListFragment.
 */
public class RewardStoreActivity extends GTListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            setFragment(new RewardListFragment());
        }
    }
}
