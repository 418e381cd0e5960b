package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TeamListActivityTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The team list of a bundle, as the user signed in sees it once the reply has come. */
    private TeamListActivity open(String user, String bundleId, String query) {
        ServerRule.signIn(user);
        Intent intent = new Intent(app, TeamListActivity.class)
                .putExtras(TeamListActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, bundleId));
        if (query != null) {
            intent.setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        }
        TeamListActivity activity = Robolectric.buildActivity(TeamListActivity.class, intent).setup().get();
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
        return text(activity.getWindow().getDecorView(), id);
    }

    private long createEnabledBroadcasts() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.zalvavik.TEAM_CREATE_ENABLED".equals(i.getAction()) && i.getBooleanExtra("addTeamEnabled", false))
                .count();
    }

    @Test
    public void teamsOfABundleLoadOfferTeamCreationAndOpenTheirProfile() {
        ListView list = list(open("player", "1", null));
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Blue Owls", text(row, R.id.txtTeamName));
        assertEquals("We play at night.", text(row, R.id.txtTeamDesc));
        assertEquals("150 points · 1 members", text(row, R.id.txtTeamPoints));
        assertEquals(1, createEnabledBroadcasts());

        shadowOf(list).performItemClick(0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TeamProfileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("31", started.getStringExtra("scopeId"));
    }

    @Test
    public void noTeamsShowTheEmptyTextAndNoCreationOfferWhereItIsOffOrDone() {
        TeamListActivity activity = open("player", "2", null);
        assertEquals(app.getString(R.string.txt_empty_teams), text(activity, android.R.id.empty));
        open("ben", "1", null);
        assertEquals(0, createEnabledBroadcasts());
    }

    @Test
    public void searchListsMatchesUnderItsQueryAndATeamCreatedReloadsAll() {
        TeamListActivity activity = open("player", "1", "owl");
        assertEquals(1, list(activity).getCount());
        View query = activity.findViewById(R.id.txtSearchQuery);
        assertEquals(View.VISIBLE, query.getVisibility());
        assertEquals(app.getString(R.string.txt_search_results, "owl"), text(activity, R.id.txtSearchQuery));
        assertNull(activity.getKeywords());

        activity.sendBroadcast(new Intent("com.zalvavik.TEAM_CREATED").putExtra("teamCreated", true));
        ServerRule.await(() -> list(activity).getCount() == 2);
        assertEquals(View.GONE, query.getVisibility());
    }

    @Test
    public void searchWithoutMatchShowsTheEmptySearchText() {
        TeamListActivity activity = open("player", "1", "zzz");
        assertEquals(app.getString(R.string.txt_empty_search_teams), text(activity, android.R.id.empty));
    }
}
