/*
 * Shows the outcome of a completed challenge claim, taken from the claim response held by the
 * hosting CompletionFeedbackActivity. getData hands that response to displayData, which fills the
 * layout. It shows a prediction panel, or a points panel with quiz, passcode or standard badges
 * and unlock notes. It also shows an optional completion message, a personality quiz result, the
 * last earned item and buttons to the completed and next challenges. The personality result is
 * also copied into static fields of TopicHeaderListFragment, and every handled click finishes the
 * activity.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.type.ChallengeType;
import com.zalvavik.whitelabel.component.view.CustomFontButton;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

public class CompletionFeedbackFragment extends GTDataFragment {
    /**
     * Set in onCreateView, so getData and displayData rely on that having run; the host must be a
     * CompletionFeedbackActivity or the cast throws.
     */
    private CompletionFeedbackActivity activity;
    /**
     * Both ids are filled by displayData from the claim response and read by onClick.
     */
    private String challengeId;
    private String nextChallengeId;

    @Override
    protected String getAnalyticsScreenName() {
        return this.getString(R.string.analytics_key_view_completion_feedback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view built by the base class is replaced by the inflated feedback layout and is not
        // returned.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        setHasOptionsMenu(true);

        activity = (CompletionFeedbackActivity) this.getActivity();

        rootView = inflater.inflate(R.layout.completion_feedback_fragment, container, false);

        return rootView;
    }

    @Override
    protected String[] getDataProjectionArray() {
        return this.getStringArray(R.array.projection_claim_api);
    }

    @Override
    protected boolean getData() {
        // The claim response comes from the activity, not from a request; with none, nothing is
        // displayed and the base result is still returned.
        boolean ok = super.getData();

        if (activity.getClaimResponse() != null) {
            this.displayData(activity.getClaimResponse());
        }

        return ok;
    }

    @Override
    public void displayData(MultiMap map) {
        super.displayData(map);

        // Key names are taken one by one from fields, so the order of these calls decides which
        // key each variable gets; the unassigned calls step over entries not used here.
        fields.getNext();
        fields.getNext();
        fields.getNext();
        String keyChallengeId = fields.getNext(); //challenge id
        String keyChallengeType = fields.getNext(); //challenge type
        String keyNextChallengeId = fields.getNext(); //next challenge id
        String keyMessage = fields.getNext(); //message
        String keyPoints = fields.getNext(); //points
        String keyQuizAnswer = fields.getNext(); //quiz answer
        String keyQuizCorrect = fields.getNext(); //quiz correct
        String keyGame = fields.getNext(); //game
        String keyUnlock = fields.getNext(); //unlock
        fields.getNext();
        fields.getNext();
        fields.getNext();
        String keyItems = fields.getNext(); //items
        String keyItemName = fields.getNext(); //name
        String keyItemImage = fields.getNext(); //image
        String keyItemDescription = fields.getNext(); //description
        String keyPersonality = fields.getNext(); //personality quiz
        String keyPersonalityName = fields.getNext(); //name
        String keyPersonalityImage = fields.getNext(); //image
        String keyPersonalityDescription = fields.getNext(); //description

        // Without a view yet there is nothing to fill, so the method stops before any lookup.
        View root = this.getView();
        if (root == null) {
            return;
        }

        activity.isPhotoClaim();

        View viewPoint = root.findViewById(R.id.lltClaimWithPointsFeedback);
        View viewPrediction = root.findViewById(R.id.lltClaimPredictionFeedback);
        TextView textViewActionPoints = root.findViewById(R.id.txtClaimPoints);


        // The challenge type arrives as a numeric string; a null or non-numeric value makes
        // parseInt throw. The enum is added to the map only if it is not already there.
        int chType = Integer.parseInt(map.getString(keyChallengeType));
        if (map.get("challengeTypeEnum") == null) {
            map.put("challengeTypeEnum", ChallengeType.from(chType, false, false));
        }
        boolean isGameUnlocked = map.getBoolean(keyGame);
        boolean isChallengeUnlocked = map.getBoolean(keyUnlock);

        // Both panels start hidden; a prediction challenge shows the prediction panel and anything
        // else the points panel. A prediction whose layout lacks the prediction view falls through
        // to the points panel.
        if (viewPoint != null) {
            viewPoint.setVisibility(View.GONE);
        }

        if (viewPrediction != null) {
            viewPrediction.setVisibility(View.GONE);
        }

        String stFeedbackQuiz = "";

        if (chType == C.challengeType.prediction && viewPrediction != null) {
            viewPrediction.setVisibility(View.VISIBLE);
        } else if (viewPoint != null) {
            viewPoint.setVisibility(View.VISIBLE);

            if (chType == C.challengeType.quiz || chType == C.challengeType.quizrepeat) {
                ImageView imgQuizCorrect = root.findViewById(R.id.imgClaimQuizCorrect);
                ImageView imgQuizWrong = root.findViewById(R.id.imgClaimQuizWrong);
                // A wrong quiz answer shows the wrong badge and, when the server sent a non-empty
                // one, the correct answer. It also hides the points text, which is still filled in
                // further down.
                boolean answer = map.getBoolean(keyQuizCorrect);

                if (answer) {
                    if (imgQuizCorrect != null) {
                        imgQuizCorrect.setVisibility(View.VISIBLE);
                    }
                    stFeedbackQuiz = this.getString(R.string.txt_claimfeedback_quizcorrect);
                } else {
                    if (imgQuizWrong != null) {
                        imgQuizWrong.setVisibility(View.VISIBLE);
                    }
                    stFeedbackQuiz = this.getString(R.string.txt_claimfeedback_quizwrong);

                    //quiz answer
                    String quizAnswer = map.getString(keyQuizAnswer);
                    boolean hasQuizAnswer = !TextUtils.isEmpty(quizAnswer);

                    TextView txtQuizAnswerHeader = root.findViewById(R.id.txtClaimQuizAnswerHeader);
                    TextView txtQuizAnswerText = root.findViewById(R.id.txtClaimQuizAnswerText);

                    if (txtQuizAnswerHeader != null) {
                        txtQuizAnswerHeader.setVisibility(hasQuizAnswer ? View.VISIBLE : View.GONE);
                    }

                    if (txtQuizAnswerText != null) {
                        txtQuizAnswerText.setVisibility(hasQuizAnswer ? View.VISIBLE : View.GONE);
                        txtQuizAnswerText.setText(quizAnswer);
                    }

                    textViewActionPoints.setVisibility(View.GONE);
                }

            } else if (chType == C.challengeType.key) {
                ImageView imgPasscodeCorrect = root.findViewById(R.id.imgClaimPasscodeCorrect);
                if (imgPasscodeCorrect != null) {
                    imgPasscodeCorrect.setVisibility(View.VISIBLE);
                }
            } else if (chType == C.challengeType.normal || chType == C.challengeType.poll || chType == C.challengeType.qr) {
                ImageView imgStandard = root.findViewById(R.id.imgClaimStandard);
                if (imgStandard != null) {
                    imgStandard.setVisibility(View.VISIBLE);
                }
            }

            TextView txtClaimPointsDesc = root.findViewById(R.id.txtClaimPointsDesc);

            // A game unlock wins over a challenge unlock, and the note is appended after a space.
            // So a correct quiz that unlocks a game reads the correct-quiz text, a space, then the
            // game text, while a non-quiz claim gets a leading space.
            if (isGameUnlocked) {
                stFeedbackQuiz += (" " + this.getString(R.string.txt_claimfeedback_unlockedgame));
            } else if (isChallengeUnlocked) {
                stFeedbackQuiz += (" " + this.getString(R.string.txt_claimfeedback_unlocked_challenge));
            }

            // The description is overwritten only when some text was built; otherwise the layout's
            // own text stays.
            if (stFeedbackQuiz != null && !stFeedbackQuiz.equals("") && txtClaimPointsDesc != null) {
                txtClaimPointsDesc.setText(stFeedbackQuiz);
            }

            if (textViewActionPoints != null) {
                int points = map.getInt(keyPoints);
                // points is both the plural quantity and the format argument, so 1 picks the
                // singular form and 5 the plural form with 5 in it.
                textViewActionPoints.setText(this.getQuantityString(R.plurals.plu_claimfeedback_points, points, points));
            }
        }

        String stMessage = map.getString(keyMessage);
        // The message block is made visible only for a non-empty message; otherwise its layout
        // visibility is kept.
        if (stMessage != null && !stMessage.equals("")) {
            View completionLayout = root.findViewById(R.id.lltCompletionMessage);
            TextView txtCompletionMessage = root.findViewById(R.id.txtCompletionMessageText);

            if (completionLayout != null) {
                completionLayout.setVisibility(View.VISIBLE);
            }

            if (txtCompletionMessage != null) {
                txtCompletionMessage.setText(stMessage);
            }
        }


        // Personality quiz result
        MultiMap mapPersonality = map.getMap(keyPersonality);

        boolean hasPersonalityQuizResult = (mapPersonality != null);

        // The result block is shown exactly when the response has a personality map, and its image
        // only when that map has a non-empty image URL.
        ComponentUtil.setVisibility(root, R.id.ltPersonalityQuizResult, hasPersonalityQuizResult ? View.VISIBLE : View.GONE);

        if (hasPersonalityQuizResult) {
            ComponentUtil.setText(root.findViewById(R.id.txtPersonalityQuizResultName), mapPersonality, keyPersonalityName);
            ComponentUtil.setText(root.findViewById(R.id.txtPersonalityQuizResultDesc), mapPersonality, keyPersonalityDescription);
            ImageView imageQuizPersonalityResultImage = root.findViewById(R.id.imgPersonalityQuizResultImage);

            String personalityImage = mapPersonality.getString(keyPersonalityImage);
            boolean hasImage = !TextUtils.isEmpty(personalityImage);
            if (imageQuizPersonalityResultImage != null && hasImage) {
                DisplayUtil.bindUrlImage(imageQuizPersonalityResultImage, personalityImage, R.drawable.placeholder_reward_loading, this.getContext());
            }
            ComponentUtil.setVisibility(root, R.id.imgPersonalityQuizResultImage, hasImage ? View.VISIBLE : View.GONE);

            // These static fields keep the latest result for TopicHeaderListFragment after this
            // screen closes; they are overwritten only when a result is present.
            TopicHeaderListFragment.personalityQuizTagName = mapPersonality.getString(keyPersonalityName);
            TopicHeaderListFragment.personalityQuizTagDescription = mapPersonality.getString(keyPersonalityDescription);
            TopicHeaderListFragment.personalityQuizTagImage = personalityImage;
        }

        String itemName = null;
        String itemDescription = null;
        String itemImage = null;
        boolean hasItem = false;

        List<MultiMap> mapItemList = map.getList(keyItems);
        // Only the last item in the list is shown; for three items that is index 2. A null last
        // element counts as no item and hides the block.
        if (mapItemList != null && mapItemList.size() > 0) {
            if (mapItemList.get(mapItemList.size()-1) != null) {
                final MultiMap itemMap = mapItemList.get(mapItemList.size()-1);

                hasItem = true;
                itemName = itemMap.getString(keyItemName);
                itemDescription = itemMap.getString(keyItemDescription);
                itemImage = itemMap.getString(keyItemImage);
            }
        }

        View viewFeedbackItem = root.findViewById(R.id.rltFeedbackItem);
        TextView txtItemName = root.findViewById(R.id.txtItemName);
        TextView txtItemDesc = root.findViewById(R.id.txtItemDesc);
        ImageView imgItemImage = root.findViewById(R.id.imgItemImage);


        if (viewFeedbackItem != null) {
            if (hasItem) {
                viewFeedbackItem.setVisibility(View.VISIBLE);
                ComponentUtil.setText(txtItemName, itemName);
                ComponentUtil.setText(txtItemDesc, itemDescription);
                if (imgItemImage != null && !TextUtils.isEmpty(itemImage)) {
                    DisplayUtil.bindUrlImage(imgItemImage, itemImage, R.drawable.placeholder_reward_loading, this.getContext());
                }
            } else {
                viewFeedbackItem.setVisibility(View.GONE);
            }
        }

        ImageView imgClaimButtonBackClose = root.findViewById(R.id.imgClaimBackClose);
        if (imgClaimButtonBackClose != null) {
            imgClaimButtonBackClose.setOnClickListener(this);
        }

        CustomFontButton btnCompletedChallenge = root.findViewById(R.id.btnViewCompletedChallenge);
        CustomFontButton btnNextChallenge = root.findViewById(R.id.btnViewNextChallenge);

        // The ids are read from the activity's claim response, which is the same map as the
        // argument when called from getData.
        challengeId = activity.getClaimResponse().getString(keyChallengeId);
        nextChallengeId = activity.getClaimResponse().getString(keyNextChallengeId);

        if (btnCompletedChallenge != null) {
            // A button is shown and wired only for an id that parses to a number above zero; for
            // example, "0" leaves it as the layout set it. A non-numeric id makes Integer.valueOf
            // throw, and buttons are never hidden here.
            if (challengeId != null && Integer.valueOf(challengeId) > 0) {
                btnCompletedChallenge.setVisibility(View.VISIBLE);
                btnCompletedChallenge.setOnClickListener(this);
            }
        }

        if (btnNextChallenge != null) {
            if (nextChallengeId != null && Integer.valueOf(nextChallengeId) > 0) {
                btnNextChallenge.setVisibility(View.VISIBLE);
                btnNextChallenge.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each action finishes the activity; the two buttons then open the challenge profile for
        // the stored id.
        switch (v.getId()) {
            case R.id.imgClaimBackClose:
                activity.finish();
                break;
            case R.id.btnViewCompletedChallenge:
                activity.finish();
                gotoActivity(ChallengeProfileActivity.class, GTDetailActivity.generateParameterBundle(challengeId));
                break;

            case R.id.btnViewNextChallenge:
                activity.finish();
                gotoActivity(ChallengeProfileActivity.class, GTDetailActivity.generateParameterBundle(nextChallengeId));
                break;
        }
    }
}
