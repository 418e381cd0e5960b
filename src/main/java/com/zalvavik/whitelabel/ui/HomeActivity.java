/*
 * Home screen activity that only hosts HomeFragment.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import com.zalvavik.whitelabel.gtbase.GTActivity;

/**
 * The platform app's home: hosts HomeFragment.
 */
public class HomeActivity extends GTActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on a first start, not when the screen is recreated from saved
        // state.
        if (savedInstanceState == null) {
            setFragment(new HomeFragment());
        }
    }
}
