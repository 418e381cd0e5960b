package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import com.zalvavik.whitelabel.gtbase.GTActivity;

/**
 * Tells the user of an achievement unlocked: its name, description and image come as the extras
 * "name", "descriptionAfter" and "imageLarge".
 */
public class AchievementUnlockedActivity extends GTActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            setFragment(new AchievementUnlockedFragment());
        }
    }

    public String getName() {
        return getIntent().getStringExtra("name");
    }

    public String getDescriptionAfter() {
        return getIntent().getStringExtra("descriptionAfter");
    }

    public String getImageLarge() {
        return getIntent().getStringExtra("imageLarge");
    }
}
