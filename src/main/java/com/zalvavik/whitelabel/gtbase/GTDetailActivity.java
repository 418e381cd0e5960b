/*
 * Packs an object's id into a parameter bundle for starting this screen, and reads it back from
 * the started intent under the same key.
 */
package com.zalvavik.whitelabel.gtbase;

import android.os.Bundle;

/**
 * A screen of one object, given by its id.
 */
public class GTDetailActivity extends GTActivity {

    private static final String OBJECT_ID = "objectId";

    public static Bundle generateParameterBundle(String objectId) {
        Bundle bundle = new Bundle();
        bundle.putString(OBJECT_ID, objectId);
        return bundle;
    }

    /**
     * Null when the screen was started without the bundle from generateParameterBundle.
     */
    public String getObjectId() {
        return getIntent().getStringExtra(OBJECT_ID);
    }
}
