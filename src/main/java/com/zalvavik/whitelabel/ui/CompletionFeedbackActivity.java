package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTActivity;

/**
 * Shows the result of a challenge claim: the server's claim reply that the screen was started with.
 */
public class CompletionFeedbackActivity extends GTActivity {

    private static final String CLAIM_RESPONSE = "claimResponse";
    private static final String PHOTO_CLAIM = "photoClaim";

    private MultiMap claimResponse;

    public static Bundle generateParameterBundle(MultiMap claimResponse, boolean photoClaim) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(CLAIM_RESPONSE, claimResponse);
        bundle.putBoolean(PHOTO_CLAIM, photoClaim);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        claimResponse = MultiMap.getMultiMapFromSerializable(getIntent().getSerializableExtra(CLAIM_RESPONSE));
        if (savedInstanceState == null) {
            setFragment(new CompletionFeedbackFragment());
        }
    }

    /** The claim reply, or null. */
    public MultiMap getClaimResponse() {
        return claimResponse;
    }

    /** Whether the claim was made with a photo. */
    public boolean isPhotoClaim() {
        return getIntent().getBooleanExtra(PHOTO_CLAIM, false);
    }
}
