/*
 * Robolectric tests of the team profile screen, run against the test server held by the class
 * rule. Each test opens the screen through open, which signs a user in, builds the launch intent
 * from a team id and an optional search query, and waits until the fragment has a list adapter.
 * The small helpers then read views and member names out of the TeamProfileHeaderListFragment
 * placed in the content container. choose drives the overflow dialog and checks its rows before
 * clicking one; chooseAndAwaitRecreate also waits for the toast and for a new fragment, because
 * leaving or joining rebuilds the screen.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ServerRule;
import com.zalvavik.whitelabel.session.AppSession;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TopicListActivityTest.SearchRecorder.class)
public class TeamProfileActivityTest {

    /**
     * JUnit needs a class rule to be public and static; the one server serves every test in this
     * class.
     */
    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    /**
     * The Robolectric application builds the intents, resolves the expected strings, and through
     * its shadow exposes started activities and sent broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A team's profile as the user signed in sees it once the reply has come. */
    private ActivityController<TeamProfileActivity> open(String user, String teamId, String query) {
        // The user is signed in before setup, because setup runs the activity through create,
        // start and resume, so anything loaded there already sees this user.
        ServerRule.signIn(user);
        Intent intent = new Intent(app, TeamProfileActivity.class).putExtras(TeamProfileActivity.generateParameterBundle(teamId));
        // With a query the intent is turned into a search intent, as the system would deliver it;
        // null leaves the plain profile.
        if (query != null) {
            intent.setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        }
        ActivityController<TeamProfileActivity> screen = Robolectric.buildActivity(TeamProfileActivity.class, intent).setup();
        // setup returns before the reply arrives, and the tests take a non-null adapter as the
        // sign that it has been applied, so the helpers below can read the list at once.
        ServerRule.await(() -> fragment(screen).getTypedListAdapter() != null);
        return screen;
    }

    private static TeamProfileHeaderListFragment fragment(ActivityController<TeamProfileActivity> screen) {
        return (TeamProfileHeaderListFragment) screen.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static View view(ActivityController<TeamProfileActivity> screen, int id) {
        return fragment(screen).getView().findViewById(id);
    }

    private static String text(ActivityController<TeamProfileActivity> screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    private static List<String> members(ActivityController<TeamProfileActivity> screen) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fragment(screen).getTypedListAdapter().getCount(); i++) {
            // Names are read in adapter order, so the tests compare the whole ordered list and not
            // just its contents.
            names.add(fragment(screen).getTypedListAdapter().getItem(i).getString("name"));
        }
        return names;
    }

    /** Opens the overflow menu, checks its rows and picks one. */
    private static void choose(ActivityController<TeamProfileActivity> screen, String option, String... rows) {
        view(screen, R.id.btnTeamProfileOverflow).performClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListAdapter adapter = menu.getListView().getAdapter();
        List<Object> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(adapter.getItem(i));
        }
        // The menu must show exactly these rows in this order; a missing, extra or reordered row
        // fails here, before anything is clicked.
        assertEquals(Arrays.asList(rows), labels);
        // The row is clicked by its position among the labels just checked, so option has to be
        // one of rows.
        menu.getListView().performItemClick(null, labels.indexOf(option), 0);
    }

    /** Picks the option, waits for its toast and for the recreated screen's reply. */
    private static void chooseAndAwaitRecreate(ActivityController<TeamProfileActivity> screen, String option, String toast,
                                               String... rows) {
        // The old fragment is kept so the second wait can tell it from the new one; waiting only
        // for an adapter would pass at once on the old fragment.
        TeamProfileHeaderListFragment shown = fragment(screen);
        choose(screen, option, rows);
        ServerRule.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        ServerRule.await(() -> fragment(screen) != shown && fragment(screen).getTypedListAdapter() != null);
    }

    private String startedUrl(String title) {
        // getNextStartedActivity takes the intent off the queue, so each call here checks the next
        // activity started.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupWebviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(title, started.getStringExtra("title"));
        return started.getStringExtra("url");
    }

    @Test
    public void headerShowsTheTeamAboveItsMembersAndInviteOpensTheInvitationPage() {
        ActivityController<TeamProfileActivity> screen = open("player", "31", null);
        assertEquals("Red Foxes", text(screen, R.id.txtTeamName));
        assertEquals("Fast and curious.", text(screen, R.id.txtTeamDesc));
        assertEquals("340", text(screen, R.id.txtTeamPoints));
        assertNotNull(((ImageView) view(screen, R.id.imgTeamAvatar)).getDrawable());
        // The members appear in the order the reply gives them, here the signed-in player first.
        assertEquals(Arrays.asList("Pat Player", "Ana Fox"), members(screen));

        // A plain member of team 31 gets just two rows, and Invite Players opens the invitation
        // page in the web view.
        choose(screen, "Invite Players", "Invite Players", "Leave Team");
        // The session key is read after open has signed in, so it is the one the screen put into
        // the address.
        assertEquals("https://localhost:8765/web/team/invite?sessionKey=" + AppSession.curSessionKey() + "&teamId=31",
                startedUrl("Team Invitation"));
    }

    @Test
    public void creatorMayUpdateTheTeamAndOthersOfTheProjectGetNoMenu() {
        // ben gets Update Team as an extra first row on team 32, which the test name gives as the
        // creator's option.
        choose(open("ben", "32", null), "Update Team", "Update Team", "Invite Players", "Leave Team");
        String url = startedUrl("Update Team");
        assertTrue(url, url.startsWith("https://localhost:8765/web/team/update?") && url.contains("teamId=32"));

        // For player on the same team the overflow button is gone, so no menu can be opened at
        // all.
        assertEquals(View.GONE, view(open("player", "32", null), R.id.btnTeamProfileOverflow).getVisibility());
    }

    @Test
    public void leaveAndJoinRecreateTheScreenWithTheChangedMembersAndAStaleLeaveShowsTheError() {
        ActivityController<TeamProfileActivity> screen = open("ben", "32", null);
        // A second screen opened before the leave still offers Leave Team after ben has left
        // through the first, which is how the server's refusal is reached.
        ActivityController<TeamProfileActivity> stale = open("ben", "32", null);

        chooseAndAwaitRecreate(screen, "Leave Team", "Team UnJoined", "Update Team", "Invite Players", "Leave Team");
        // Leaving sends a TEAM_JOINED broadcast whose teamJoined extra is false; the default of
        // true makes sure the extra really was set.
        Intent joined = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.zalvavik.TEAM_JOINED", joined.getAction());
        assertEquals(false, joined.getBooleanExtra("teamJoined", true));
        // With ben gone the header shows the empty-team text in the name field and hides the
        // avatar.
        assertEquals(app.getString(R.string.txt_empty_team_members), text(screen, R.id.txtTeamName));
        assertEquals(View.GONE, view(screen, R.id.imgTeamAvatar).getVisibility());

        // The stale screen's menu still lists the old rows, but the server answers the leave with
        // an error toast instead.
        choose(stale, "Leave Team", "Update Team", "Invite Players", "Leave Team");
        ServerRule.await(() -> "Not in the team".equals(ShadowToast.getTextOfLatestToast()));

        // After leaving, the menu offers Join Team in place of Invite Players and Leave Team, and
        // joining makes ben the only member.
        chooseAndAwaitRecreate(screen, "Join Team", "Team Joined", "Update Team", "Join Team");
        assertEquals(Arrays.asList("Ben Owl"), members(screen));
    }

    @Test
    public void memberSearchListsMatchesOrSaysNoneMatched() {
        // Searching "ana" keeps only the matching member and fills the header line with the
        // search-results text for that query.
        ActivityController<TeamProfileActivity> screen = open("player", "31", "ana");
        assertEquals(Arrays.asList("Ana Fox"), members(screen));
        assertEquals(app.getString(R.string.txt_search_results, "ana"), text(screen, R.id.txtSearchQuery));

        screen = open("player", "31", "zzz");
        // A query that matches nobody shows the no-users message in place of a list.
        assertEquals(View.VISIBLE, view(screen, R.id.txtUserNotFound).getVisibility());
        assertEquals(app.getString(R.string.txt_empty_search_users), text(screen, R.id.txtUserNotFound));
    }

    @Test
    public void theMenusSearchShowsMatchingMembersOnTheSameScreen() {
        ActivityController<TeamProfileActivity> screen = open("player", "31", null);
        // The search item ends in SearchManager.startSearch, which the shadow records with the
        // activity's own component.
        shadowOf(screen.get()).clickMenuItem(R.id.option_search);
        assertEquals(screen.get().getComponentName(), TopicListActivityTest.SearchRecorder.asked);
        // The search comes back as a new intent to the running activity; pausing around it follows
        // the lifecycle the system uses, and the list is filtered on the same screen.
        screen.pause().newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ana")).resume();
        ServerRule.await(() -> members(screen).equals(Arrays.asList("Ana Fox")));
    }

    @Test
    public void serverFailureShowsTheTeamAsEmpty() {
        ActivityController<TeamProfileActivity> screen = open("player", "31", null);
        // handleAPIError is called straight away with a 500, which shows its message as a toast
        // and empties the header.
        fragment(screen).handleAPIError(500, "Server error");
        assertEquals("Server error", ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.txt_empty_team_members), text(screen, R.id.txtTeamName));

        // Team 99 is unknown to the server, and its error is handled the same way as the forced
        // one above.
        screen = open("player", "99", null);
        assertEquals("Not found in teams: 99", ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.txt_empty_team_members), text(screen, R.id.txtTeamName));
    }
}
