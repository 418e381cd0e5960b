package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import com.zalvavik.whitelabel.gtbase.GTDetailActivity;

/**
 * A user's profile: opens titled, with the user's id (and the bundle's, when given).
 */
public class UserProfileActivity extends GTDetailActivity {

    public static Bundle generateParameterBundle(long userId) {
        return generateParameterBundle(String.valueOf(userId));
    }

    public static Bundle generateParameterBundle(long userId, String bundleId) {
        Bundle bundle = generateParameterBundle(userId);
        bundle.putString("bundleId", bundleId);
        return bundle;
    }
}
