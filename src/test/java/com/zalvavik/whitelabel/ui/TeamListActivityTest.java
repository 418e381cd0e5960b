/*
 * Tests for TeamListActivity, covering the team list of a bundle, its search, the team creation
 * offer and joining teams. open() signs in, builds the intent, turns it into a search when a query
 * is given, and keeps the ActivityController in the screen field so that a test can later pause
 * the same activity, deliver a new intent and resume it. SearchRecorder, a shadow defined in
 * TopicListActivityTest, records the search request from the menu. Broadcasts sent through the
 * application are counted to see whether creation was enabled.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ServerRule;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.session.AppSession;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TopicListActivityTest.SearchRecorder.class)
public class TeamListActivityTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the controller from the most recent open(); after two opens in one test it refers to
     * the second screen.
     */
    private ActivityController<TeamListActivity> screen;

    /** The team list of a bundle, as the user signed in sees it once the reply has come. */
    private TeamListActivity open(String user, String bundleId, String query) {
        // Each call signs in anew, so a test that opens screens as two users changes the session
        // in between.
        ServerRule.signIn(user);
        Intent intent = new Intent(app, TeamListActivity.class)
                .putExtras(TeamListActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, bundleId));
        if (query != null) {
            // With a query the intent is an ACTION_SEARCH carrying SearchManager.QUERY, as a
            // search from outside the screen would deliver it.
            intent.setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        }
        screen = Robolectric.buildActivity(TeamListActivity.class, intent).setup();
        TeamListActivity activity = screen.get();
        // Waits for the adapter, which is set only once the server's reply arrives.
        ServerRule.await(() -> list(activity).getAdapter() != null);
        return activity;
    }

    private static ListView list(TeamListActivity activity) {
        return activity.findViewById(android.R.id.list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(TeamListActivity activity, int id) {
        // Searches the whole window from the decor view and not only the content layout.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static boolean createOffered(TeamListActivity activity) {
        // Reads the options menu that Robolectric captured for the activity; the check is whether
        // the create item is visible, not whether it exists.
        return shadowOf(activity).getOptionsMenu().findItem(R.id.option_create_team).isVisible();
    }

    private long createEnabledBroadcasts() {
        // Counts every broadcast sent through the application since the test began. Only those
        // with the enable action and addTeamEnabled true are counted, and a missing extra defaults
        // to false.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.zalvavik.TEAM_CREATE_ENABLED".equals(i.getAction()) && i.getBooleanExtra("addTeamEnabled", false))
                .count();
    }

    @Test
    public void teamsOfABundleLoadOfferTeamCreationAndOpenTheirProfile() {
        TeamListActivity activity = open("player", "1", null);
        ListView list = list(activity);
        // Bundle "1" has two teams for "player".
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Blue Owls", text(row, R.id.txtTeamName));
        assertEquals("We play at night.", text(row, R.id.txtTeamDesc));
        // The points line joins the team's points and its member count with a middle dot.
        assertEquals("150 points · 1 members", text(row, R.id.txtTeamPoints));
        // Exactly one enable broadcast was sent, matching the creation item being offered in the
        // menu.
        assertEquals(1, createEnabledBroadcasts());
        assertTrue(createOffered(activity));
        shadowOf(activity).clickMenuItem(R.id.option_create_team);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupWebviewActivity.class.getName(), web.getComponent().getClassName());
        // The creation page gets the session key and the bundle id in its query string, in that
        // order.
        assertEquals("https://localhost:8765/web/team/create?sessionKey=" + AppSession.curSessionKey() + "&bundleId=1",
                web.getStringExtra("url"));

        shadowOf(list).performItemClick(0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TeamProfileActivity.class.getName(), started.getComponent().getClassName());
        // Row 0 is the team with id "31", which is passed to the profile screen as its scopeId.
        assertEquals("31", started.getStringExtra("scopeId"));
    }

    @Test
    public void noTeamsShowTheEmptyTextAndNoCreationOfferWhereItIsOffOrDone() {
        TeamListActivity activity = open("player", "2", null);
        // Bundle "2" has no teams, so the empty view shows txt_empty_teams.
        assertEquals(app.getString(R.string.txt_empty_teams), text(activity, android.R.id.empty));
        // As "ben", bundle "1" does not offer creation.
        assertFalse(createOffered(open("ben", "1", null)));
        // The count covers both screens opened in this test, so neither of them broadcast an
        // enable.
        assertEquals(0, createEnabledBroadcasts());
    }

    @Test
    public void searchListsMatchesUnderItsQueryAndATeamCreatedReloadsAll() {
        TeamListActivity activity = open("player", "1", "owl");
        // The query "owl" matches only one of bundle "1"'s two teams.
        assertEquals(1, list(activity).getCount());
        View query = activity.findViewById(R.id.txtSearchQuery);
        assertEquals(View.VISIBLE, query.getVisibility());
        assertEquals(app.getString(R.string.txt_search_results, "owl"), text(activity, R.id.txtSearchQuery));
        // Arriving through a search intent leaves getKeywords() returning null.
        assertNull(activity.getKeywords());

        // A team-created broadcast makes the list reload without the query: the full list comes
        // back and the query line is hidden.
        activity.sendBroadcast(new Intent("com.zalvavik.TEAM_CREATED").putExtra("teamCreated", true));
        ServerRule.await(() -> list(activity).getCount() == 2);
        assertEquals(View.GONE, query.getVisibility());
    }

    @Test
    public void theMenusSearchShowsItsMatchesOnTheSameScreen() {
        TeamListActivity activity = open("player", "1", null);
        // The menu's search item asks the system for a search, and the recorder stores the
        // component that asked.
        shadowOf(activity).clickMenuItem(R.id.option_search);
        assertEquals(activity.getComponentName(), TopicListActivityTest.SearchRecorder.asked);
        // The search result is delivered to the same activity through a new intent, so the list
        // that shrinks to one team is the one already on screen.
        screen.pause().newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "owl")).resume();
        ServerRule.await(() -> list(activity).getCount() == 1);
    }

    @Test
    public void joiningIsRefusedWhereTheProjectClosedItOrTheUserHasATeamThere() {
        ServerRule.signIn("newbie");
        // As "newbie", joining "33" is refused with 403 and joining "31" succeeds. The status is
        // read from the reply's "code" field.
        assertEquals(403, ServerRule.call(true, api -> api.doJoinTeam("33")).getInt("code"));
        assertEquals(200, ServerRule.call(true, api -> api.doJoinTeam("31")).getInt("code"));
        // The 409 comes right after the successful join of "31", in the same sequence of calls.
        assertEquals(409, ServerRule.call(true, api -> api.doJoinTeam("32")).getInt("code"));
    }

    @Test
    public void searchWithoutMatchShowsTheEmptySearchText() {
        TeamListActivity activity = open("player", "1", "zzz");
        // A query with no match shows the search-specific empty text, not the plain no-teams text.
        assertEquals(app.getString(R.string.txt_empty_search_teams), text(activity, android.R.id.empty));
    }
}
