/*
 * Robolectric tests for CommentListActivity, run against the test server that ServerRule provides.
 * open() builds the activity's intent from generateParameterBundle(scope, id), runs the lifecycle
 * with setup() and then blocks until the list has an adapter. The other helpers read a row's
 * "body", post by typing into etTypeComment and clicking btPostComment, and pop started intents
 * from the application shadow. The tests cover row order and the empty text, the timing of the
 * points popup against the achievement screen, refused and failed posts, and opening a commenter's
 * profile. Every test starts signed in as "player" through the @Before hook; one test then
 * switches to "ben".
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ServerRule;
import com.zalvavik.whitelabel.api.APIConnector.ListScope;
import com.zalvavik.whitelabel.component.model.MultiMap;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CommentListTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    @Before
    public void signIn() {
        // Runs before each test, so each test begins with a "player" session unless it signs in as
        // someone else afterwards.
        ServerRule.signIn("player");
    }

    private static CommentListActivity open(ListScope scope, String id) {
        // The scope and id travel only through the extras bundle, so a null scope or a null id
        // reaches the activity unchanged; the error-reply test depends on this.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class)
                .putExtras(CommentListActivity.generateParameterBundle(scope, id));
        // setup() drives create, start and resume, so the activity has asked for its comments by
        // the time it returns.
        CommentListActivity activity = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
        // The adapter is still missing right after setup(), so this wait is needed; without it
        // getCount() and getItemAtPosition() would read an empty or missing list.
        ServerRule.await(() -> list(activity).getAdapter() != null);
        return activity;
    }

    private static ListView list(CommentListActivity activity) {
        return activity.findViewById(android.R.id.list);
    }

    private static String body(CommentListActivity activity, int row) {
        // Each list item is a MultiMap and the comment text sits under "body"; a row holding any
        // other type would throw ClassCastException here.
        return ((MultiMap) list(activity).getItemAtPosition(row)).getString("body");
    }

    private static void post(CommentListActivity activity, String text) {
        ((TextView) activity.findViewById(R.id.etTypeComment)).setText(text);
        // The click alone triggers the post; callers that need the server's answer must wait for
        // it themselves.
        activity.findViewById(R.id.btPostComment).performClick();
    }

    private static Intent nextStarted() {
        // Robolectric removes the intent it returns, so two calls in a row give two different
        // starts, and the result is null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aScopesCommentsShowNewestFirst_noCommentsShowTheEmptyText() {
        // For game "11" only the last two rows are checked, by their index from the end. With N
        // rows, last is N-1, and rows N-2 and N-1 must hold these two texts in this order.
        CommentListActivity game = open(ListScope.GAME, "11");
        int last = list(game).getCount() - 1;
        assertEquals("Go early, it gets busy.", body(game, last - 1));
        assertEquals("The cheese stall is the best stop.", body(game, last));
        // Passing a null convertView makes the adapter inflate a new row, so the name can be read
        // without the ListView having laid out any children.
        View row = list(game).getAdapter().getView(last, null, list(game));
        assertEquals("Ana Fox", ((TextView) row.findViewById(R.id.txtCommentUserName)).getText().toString());

        CommentListActivity claim = open(ListScope.CLAIM, "999");
        // Claim "999" has no comments, so the list is empty and the empty view shows the
        // txt_empty_comments string.
        assertEquals(0, list(claim).getCount());
        assertEquals(claim.getString(R.string.txt_empty_comments),
                ((TextView) claim.findViewById(android.R.id.empty)).getText().toString());
    }

    @Test
    public void postingClearsTheBoxShowsTheCommentThenPointsForTwoSecondsThenTheAchievementOnce() {
        // Signs in as "ben" on top of the "player" session set by the @Before hook.
        ServerRule.signIn("ben");
        CommentListActivity activity = open(ListScope.GAME, "11");
        post(activity, "Lovely cheese");
        // Both checks run with no wait after the click, so the box must be cleared and the new
        // comment must be at row 0 as soon as performClick returns.
        assertEquals("", ((TextView) activity.findViewById(R.id.etTypeComment)).getText().toString());
        assertEquals("Lovely cheese", body(activity, 0));

        // The popup is searched for from the window's decor view, so it is found even if it sits
        // outside the activity's content layout.
        View decor = activity.getWindow().getDecorView();
        ServerRule.await(() -> decor.findViewById(R.id.txtActionPoints) != null);
        assertEquals("+5", ((TextView) decor.findViewById(R.id.txtActionPoints)).getText().toString());
        // The main looper is paused, so idleFor moves its clock forward. At 1900 ms the popup is
        // still up and no screen has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(nextStarted());
        // A further 100 ms brings the total to 2000 ms. The popup is now gone and the achievement
        // screen has just been started, so the achievement waits for the popup to close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(decor.findViewById(R.id.popupActionPoints));
        Intent achievement = nextStarted();
        assertEquals(AchievementUnlockedActivity.class.getName(), achievement.getComponent().getClassName());
        assertEquals("Chatterbox", achievement.getStringExtra("name"));

        // A second screen for the same game also shows the comment at row 0, so it was stored on
        // the server and not just added to the local list.
        assertEquals("Lovely cheese", body(open(ListScope.GAME, "11"), 0));

        // A second post shows the popup again, but after the full 2 s nothing starts, so the
        // achievement opens only once.
        post(activity, "Still lovely");
        ServerRule.await(() -> decor.findViewById(R.id.txtActionPoints) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextStarted());
        Activity home = Robolectric.buildActivity(HomeProjectListActivity.class).setup().get();
        // The master home must show ben's total after both posts have been counted. It reuses
        // HomeFragmentTest's text helper.
        ServerRule.await(() -> "160 points".equals(HomeFragmentTest.text(home, R.id.txtMasterPoints)));
    }

    @Test
    public void pointsAloneOpenNothing_anAchievementWithoutPointsOpensAtOnce() {
        CommentListActivity claim = open(ListScope.CLAIM, "501");
        post(claim, "Nice photo");
        View decor = claim.getWindow().getDecorView();
        ServerRule.await(() -> decor.findViewById(R.id.txtActionPoints) != null);
        // A claim comment awards "+2", while a game comment awards "+5".
        assertEquals("+2", ((TextView) decor.findViewById(R.id.txtActionPoints)).getText().toString());
        // Once the full 2 s has passed, the popup has closed and nothing was started, so points
        // without an achievement open no screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(decor.findViewById(R.id.popupActionPoints));
        assertNull(nextStarted());

        CommentListActivity challenge = open(ListScope.CHALLENGE, "301");
        post(challenge, "Thanks!");
        // peekNextStartedActivity leaves the intent in the queue, so nextStarted() on the next
        // line can still take it.
        ServerRule.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("Helper", nextStarted().getStringExtra("name"));
        // No points popup was added for this post, so the achievement is started at once and not
        // after a 2 s delay.
        assertNull(challenge.getWindow().getDecorView().findViewById(R.id.popupActionPoints));
    }

    @Test
    public void aBlankCommentIsRefused_anErrorReplyToastsTheServersMessage() {
        CommentListActivity activity = open(ListScope.GAME, "11");
        post(activity, "   ");
        // The toast is read with no wait, so a comment of only spaces is refused on the device
        // before any request is sent.
        assertEquals(activity.getString(R.string.txt_error_blank_comment), ShadowToast.getTextOfLatestToast());

        // A null scope id still sends the post, and the server answers with an error message that
        // the screen shows as a toast.
        post(open(ListScope.GAME, null), "No scope here");
        ServerRule.await(() -> "The comment has no scope".equals(ShadowToast.getTextOfLatestToast()));
        post(open(ListScope.CLAIM, "999"), "No such claim");
        ServerRule.await(() -> "Not found in claims: 999".equals(ShadowToast.getTextOfLatestToast()));
        // With both scope type and id null, the server gives the same message as for a missing id.
        post(open(null, null), "Nowhere");
        ServerRule.await(() -> "The comment has no scope".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aUsersNameOrPhotoOpensTheirProfile() {
        CommentListActivity activity = open(ListScope.GAME, "11");
        int last = list(activity).getCount() - 1;
        // The same check runs for the name text and for the photo. Each pass inflates a new copy
        // of the last row, so the second click does not reuse the first row's views.
        for (int id : new int[] {R.id.txtCommentUserName, R.id.imgCommentUserPhoto}) {
            list(activity).getAdapter().getView(last, null, list(activity)).findViewById(id).performClick();
            Intent profile = nextStarted();
            assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
            // The profile activity is built but not set up, so no lifecycle runs. Only its
            // getObjectId() is read, and it must be "8" for this commenter.
            assertEquals("8", Robolectric.buildActivity(UserProfileActivity.class, profile).get().getObjectId());
        }
    }
}
