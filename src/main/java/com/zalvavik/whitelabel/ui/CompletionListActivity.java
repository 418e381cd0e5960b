package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.gtbase.GTListActivity;

/**
 * The completions (or only the photos) of a scope: opens titled, with the scope.
 */
public class CompletionListActivity extends GTListActivity {

    public static Bundle generateParameterBundle(APIConnector.ListScope scopeType, String scopeId, boolean photos) {
        Bundle bundle = generateParameterBundle(scopeType, scopeId);
        bundle.putBoolean("photos", photos);
        return bundle;
    }
}
