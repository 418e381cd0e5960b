package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import com.zalvavik.whitelabel.gtbase.GTActivity;

/**
 * The QR scanner: opens titled, with its parameter, and gives a result to its caller.
 */
public class QrScannerActivity extends GTActivity {

    public static Bundle generateParameterBundle(int challengeId) {
        Bundle bundle = new Bundle();
        bundle.putInt("challengeId", challengeId);
        return bundle;
    }
}
