/*
 * Tests for CompletionFeedbackActivity, the screen shown after a challenge is completed. Some
 * tests open it directly with a claim reply built by hand, where claim(...) maps
 * projection_claim_api positions (the int constants) to values. Other tests press Complete on a
 * ChallengeProfileActivity against the server, then build the feedback screen from the intent that
 * the challenge screen started. assertShown checks that each listed view is VISIBLE or GONE, using
 * the view's resource entry name as the failure message.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ServerRule;
import com.zalvavik.whitelabel.api.APIConnector.ListScope;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CompletionFeedbackTest {

    /**
     * One ServerRule is shared by all tests in the class. Only the tests that claim through a
     * ChallengeProfileActivity actually send requests.
     */
    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    // Positions in projection_claim_api
    private static final int ID = 3, TYPE = 4, NEXT = 5, MESSAGE = 6, POINTS = 7, ANSWER = 8, CORRECT = 9,
            GAME = 10, UNLOCK = 11, ITEMS = 15, ITEM_NAME = 16, ITEM_DESC = 18, PERSONALITY = 19,
            PERSONALITY_NAME = 20, PERSONALITY_IMAGE = 21, PERSONALITY_DESC = 22;

    /** A claim reply (or one of its maps): pairs of a projection_claim_api position and its value. */
    private static MultiMap claim(Object... positionsAndValues) {
        // The resource array gives the key names. A position constant is used as an index into it,
        // so a position past the array's end throws.
        String[] keys = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.projection_claim_api);
        MultiMap map = new MultiMap();
        // Arguments are read two at a time: an Integer position, then its value. For example,
        // claim(TYPE, "2", POINTS, 1) puts "2" under keys[4] and the Integer 1 under keys[7]. An
        // odd argument count throws when i + 1 runs past the end.
        for (int i = 0; i < positionsAndValues.length; i += 2) {
            // Values are stored as given, so a value can itself be a MultiMap or a List of
            // MultiMaps, as the personality and item cases use.
            map.put(keys[(Integer) positionsAndValues[i]], positionsAndValues[i + 1]);
        }
        return map;
    }

    private static CompletionFeedbackActivity open(MultiMap claim) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompletionFeedbackActivity.class)
                .putExtras(CompletionFeedbackActivity.generateParameterBundle(claim, false));
        // No wait follows, because the claim is read straight from the extras and no request is
        // made.
        return Robolectric.buildActivity(CompletionFeedbackActivity.class, intent).setup().get();
    }

    /** A challenge's screen after Complete was pressed with the answer. */
    private static ChallengeProfileActivity claim(String challengeId, String answer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChallengeProfileActivity.class)
                .putExtras(GTDetailActivity.generateParameterBundle(challengeId));
        ChallengeProfileActivity challenge = Robolectric.buildActivity(ChallengeProfileActivity.class, intent).setup().get();
        ((TextView) challenge.findViewById(R.id.etClaimAnswer)).setText(answer);
        // The method returns right after the click; feedback() is the part that waits for the
        // server's answer.
        challenge.findViewById(R.id.btnClaimChallenge).performClick();
        return challenge;
    }

    private static CompletionFeedbackActivity feedback(ChallengeProfileActivity challenge) {
        // Peeks first so the intent stays in the queue, then takes it on the next line for
        // building the feedback screen.
        ServerRule.await(() -> shadowOf(challenge).peekNextStartedActivity() != null);
        Intent started = shadowOf(challenge).getNextStartedActivity();
        return Robolectric.buildActivity(CompletionFeedbackActivity.class, started).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertShown(CompletionFeedbackActivity activity, boolean shown, int... ids) {
        for (int id : ids) {
            // Any state other than the expected one fails, including INVISIBLE when GONE is
            // expected.
            assertEquals(activity.getResources().getResourceEntryName(id), shown ? View.VISIBLE : View.GONE,
                    activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void aQuizShowsRightWithPoints_orWrongWithTheAnswer() {
        // Type "2" is the quiz case. A correct quiz worth 1 point shows the singular "1 point" and
        // hides both the wrong-answer views and the prediction block.
        CompletionFeedbackActivity right = open(claim(TYPE, "2", POINTS, 1, CORRECT, true));
        assertShown(right, true, R.id.lltClaimWithPointsFeedback, R.id.imgClaimQuizCorrect, R.id.txtClaimPoints);
        assertShown(right, false, R.id.imgClaimQuizWrong, R.id.txtClaimQuizAnswerText, R.id.lltClaimPredictionFeedback);
        assertEquals("1 point", text(right, R.id.txtClaimPoints));
        assertEquals("Correct answer!", text(right, R.id.txtClaimPointsDesc));

        // A wrong quiz answer shows the ANSWER value, "Blue", under its header, and shows no
        // points.
        CompletionFeedbackActivity wrong = open(claim(TYPE, "3", CORRECT, false, ANSWER, "Blue"));
        assertShown(wrong, true, R.id.imgClaimQuizWrong, R.id.txtClaimQuizAnswerHeader, R.id.txtClaimQuizAnswerText);
        assertShown(wrong, false, R.id.imgClaimQuizCorrect, R.id.txtClaimPoints);
        assertEquals("Blue", text(wrong, R.id.txtClaimQuizAnswerText));
        assertEquals("Wrong answer.", text(wrong, R.id.txtClaimPointsDesc));
    }

    @Test
    public void aQuizClaimedWrongShowsTheAnswer_rightAddsItsPoints_commentsOpen() {
        ServerRule.signIn("player");
        // "Red" is judged wrong by the server, and the feedback screen shows "Blue" as the right
        // answer.
        CompletionFeedbackActivity wrong = feedback(claim("302", "Red"));
        assertShown(wrong, true, R.id.imgClaimQuizWrong, R.id.txtClaimQuizAnswerText);
        assertEquals("Blue", text(wrong, R.id.txtClaimQuizAnswerText));

        // " blue", with a leading space and in lower case, is accepted as correct for the same
        // challenge.
        ChallengeProfileActivity challenge = claim("302", " blue");
        CompletionFeedbackActivity right = feedback(challenge);
        assertShown(right, true, R.id.imgClaimQuizCorrect, R.id.btnViewNextChallenge);
        assertEquals("20 points", text(right, R.id.txtClaimPoints));
        // When a correct quiz also unlocks a topic, the unlock sentence is added after "Correct
        // answer!".
        assertEquals("Correct answer! You unlocked a new topic!", text(right, R.id.txtClaimPointsDesc));
        Activity home = Robolectric.buildActivity(HomeProjectListActivity.class).setup().get();
        // The master home total must reach 140 once the claim is counted.
        ServerRule.await(() -> text(home, R.id.txtMasterPoints).equals("140 points"));

        challenge.findViewById(R.id.btnChallengeComments).performClick();
        // feedback() has already taken the feedback intent off this challenge's queue, so the next
        // one is the comments screen started by the button.
        Intent comments = shadowOf(challenge).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(ListScope.CHALLENGE, comments.getSerializableExtra("scopeType"));
        assertEquals("302", comments.getStringExtra("scopeId"));

        // Claiming an unknown challenge starts no feedback screen; the server's error arrives as a
        // toast.
        claim("999", "");
        ServerRule.await(() -> "Not found in challenges: 999".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void passcodeStandardAndPredictionMarks_unlocksAndTheCompletionMessage() {
        // Type "4" is the passcode case. With GAME and UNLOCK both true, the text gets " You
        // unlocked a new topic!" with its leading space and no quiz prefix, and MESSAGE fills the
        // completion message box.
        CompletionFeedbackActivity key = open(claim(TYPE, "4", POINTS, 10, GAME, true, UNLOCK, true, MESSAGE, "Well done"));
        assertShown(key, true, R.id.imgClaimPasscodeCorrect, R.id.lltCompletionMessage);
        assertShown(key, false, R.id.imgClaimStandard);
        assertEquals("10 points", text(key, R.id.txtClaimPoints));
        assertEquals(" You unlocked a new topic!", text(key, R.id.txtClaimPointsDesc));
        assertEquals("Well done", text(key, R.id.txtCompletionMessageText));

        // Types "1", "6" and "7" all show the standard mark. With UNLOCK true and GAME unset, the
        // unlock text names a challenge instead of a topic, and with no MESSAGE the message box
        // stays hidden.
        for (String type : new String[] {"1", "6", "7"}) {
            CompletionFeedbackActivity standard = open(claim(TYPE, type, UNLOCK, true));
            assertShown(standard, true, R.id.imgClaimStandard);
            assertShown(standard, false, R.id.imgClaimPasscodeCorrect, R.id.lltCompletionMessage);
            assertEquals(" You unlocked a new challenge!", text(standard, R.id.txtClaimPointsDesc));
        }

        // Type "5" shows the prediction block in place of the points block, even though POINTS is
        // set.
        CompletionFeedbackActivity prediction = open(claim(TYPE, "5", POINTS, 10));
        assertShown(prediction, true, R.id.lltClaimPredictionFeedback);
        assertShown(prediction, false, R.id.lltClaimWithPointsFeedback);
    }

    @Test
    public void personalityResultLastItemAndChallengeButtons_closeFinishes() {
        MultiMap personality = claim(PERSONALITY_NAME, "Explorer", PERSONALITY_DESC, "Curious",
                PERSONALITY_IMAGE, "http://localhost:8765/img/explorer.png");
        // ITEMS holds two maps, and only the last one ("Gold coin") is shown. The personality
        // result is a nested map under PERSONALITY.
        CompletionFeedbackActivity won = open(claim(TYPE, "1", ID, "301", NEXT, "302", PERSONALITY, personality,
                ITEMS, Arrays.asList(claim(ITEM_NAME, "Bronze"), claim(ITEM_NAME, "Gold coin", ITEM_DESC, "Shiny"))));
        assertShown(won, true, R.id.ltPersonalityQuizResult, R.id.imgPersonalityQuizResultImage, R.id.rltFeedbackItem,
                R.id.btnViewCompletedChallenge, R.id.btnViewNextChallenge);
        assertEquals("Explorer", text(won, R.id.txtPersonalityQuizResultName));
        assertEquals("Curious", text(won, R.id.txtPersonalityQuizResultDesc));
        // Opening the screen also copies the personality's name, description and image into static
        // fields on TopicHeaderListFragment; those fields persist after this activity closes.
        assertEquals("Explorer", TopicHeaderListFragment.personalityQuizTagName);
        assertEquals("Curious", TopicHeaderListFragment.personalityQuizTagDescription);
        assertEquals("http://localhost:8765/img/explorer.png", TopicHeaderListFragment.personalityQuizTagImage);
        assertEquals("Gold coin", text(won, R.id.txtItemName));
        assertEquals("Shiny", text(won, R.id.txtItemDesc));
        // The same activity is clicked twice. The first click already marks it finishing, yet the
        // second button still starts its own screen.
        for (int button : new int[] {R.id.btnViewCompletedChallenge, R.id.btnViewNextChallenge}) {
            won.findViewById(button).performClick();
            assertTrue(won.isFinishing());
            Intent started = shadowOf(won).getNextStartedActivity();
            assertEquals(ChallengeProfileActivity.class.getName(), started.getComponent().getClassName());
            // The completed-challenge button opens ID ("301") and the next-challenge button opens
            // NEXT ("302").
            assertEquals(button == R.id.btnViewNextChallenge ? "302" : "301",
                    Robolectric.buildActivity(ChallengeProfileActivity.class, started).get().getObjectId());
        }

        // With ID and NEXT set to "0" and no personality or items, both challenge buttons, the
        // personality result and the item row are all hidden.
        CompletionFeedbackActivity plain = open(claim(TYPE, "1", ID, "0", NEXT, "0"));
        assertShown(plain, false, R.id.ltPersonalityQuizResult, R.id.rltFeedbackItem,
                R.id.btnViewCompletedChallenge, R.id.btnViewNextChallenge);
        plain.findViewById(R.id.imgClaimBackClose).performClick();
        assertTrue(plain.isFinishing());
    }
}
