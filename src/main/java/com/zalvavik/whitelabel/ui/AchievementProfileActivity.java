package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import com.zalvavik.whitelabel.gtbase.GTDetailActivity;

/**
 * A reward (achievement), given by its id as the object id.
 */
public class AchievementProfileActivity extends GTDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            setFragment(new AchievementProfileFragment());
        }
    }
}
