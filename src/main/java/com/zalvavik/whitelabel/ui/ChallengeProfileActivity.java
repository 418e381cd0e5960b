/*
 * Shows a challenge and handles its two buttons. Comments starts the comment list scoped to this
 * challenge's id. Any other click reads the typed answer and sends a claim; the reply comes back
 * through DataUpdateHandler to displayData, which opens the feedback screen with that reply.
 */
package com.zalvavik.whitelabel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.callback.DataUpdateHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.gtbase.GTListActivity;

/**
 * A challenge: opens titled, with the challenge's id. "Complete" claims it with the answer typed
 * into the box and shows the claim's result (an error reply, its message); "Comments" opens the
 * challenge's comments.
 */
public class ChallengeProfileActivity extends GTDetailActivity implements DataUpdateHandler.DataScreen, View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_profile);
        // This activity listens to both buttons, so onClick tells them apart by view id.
        findViewById(R.id.btnClaimChallenge).setOnClickListener(this);
        findViewById(R.id.btnChallengeComments).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnChallengeComments) {
            // Reuses the list screen's bundle with the CHALLENGE scope and this screen's object
            // id.
            startActivity(new Intent(this, CommentListActivity.class).putExtras(
                    GTListActivity.generateParameterBundle(APIConnector.ListScope.CHALLENGE, getObjectId())));
        } else {
            // The answer is sent as typed, and is empty when the box is empty.
            String answer = ((TextView) findViewById(R.id.etClaimAnswer)).getText().toString();
            // Each claim builds a new API whose replies go to a handler bound to this screen.
            new API(new DataUpdateHandler(this), getResources().getStringArray(R.array.projection_claim_api))
                    .doClaim(getObjectId(), answer);
        }
    }

    /** The claim reply. */
    @Override
    public void displayData(MultiMap result) {
        // Passes false for the photo flag, since this claim carries only a typed answer.
        startActivity(new Intent(this, CompletionFeedbackActivity.class)
                .putExtras(CompletionFeedbackActivity.generateParameterBundle(result, false)));
    }
}
