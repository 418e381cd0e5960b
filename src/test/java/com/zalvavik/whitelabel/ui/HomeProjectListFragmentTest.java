/*
 * Tests for the master home, HomeProjectListActivity. The screen is opened before anyone signs in,
 * shows its loading text, and loads the project list, the user's details and the points once a
 * session exists; it also raises a PointsUpdateEvent that a test subscribes to. It reuses
 * HomeFragmentTest's helpers and covers an error reply, where the screen shows the message and no
 * projects.
 */
package com.zalvavik.whitelabel.ui;

import static com.zalvavik.whitelabel.ui.HomeFragmentTest.choose;
import static com.zalvavik.whitelabel.ui.HomeFragmentTest.click;
import static com.zalvavik.whitelabel.ui.HomeFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ServerRule;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.broadcast.events.PointsUpdateEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.session.AppSession;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeProjectListFragmentTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    @Test
    public void masterHomeLoadsOnceSignedInAndAProjectOpensItsTopics() {
        // A one-element array lets the lambda below write the value. It starts at -1 so it cannot
        // be mistaken for a real total.
        int[] widgetPoints = {-1};
        Activity home = Robolectric.buildActivity(HomeProjectListActivity.class).setup().get();
        // The subscription is made before signing in, so the event raised when points load is
        // caught.
        LocalEventBus.getInstance(home).subscribe(PointsUpdateEvent.class, e -> widgetPoints[0] = e.getPoints());
        ListView list = home.findViewById(android.R.id.list);
        // Before any sign-in the list is empty and the empty view shows the loading text.
        assertEquals("Loading…", text(home, android.R.id.empty));

        // Signing in after the screen is already up is enough to make it load, with no new
        // activity.
        ServerRule.signIn("player");
        // The wait needs both conditions: two projects in the list, and a points event carrying
        // 120.
        ServerRule.await(() -> list.getCount() == 2 && widgetPoints[0] == 120);
        assertEquals("Pat Player", text(home, R.id.txtHomeUserName));
        assertEquals("120 points", text(home, R.id.txtMasterPoints));
        assertEquals("City Quest", ((MultiMap) list.getItemAtPosition(0)).getString("name"));

        shadowOf(list).performItemClick(0);
        // Tapping project 0 opens its topic list with scope BUNDLE and the project's id "1".
        Intent topics = shadowOf(home).getNextStartedActivity();
        assertEquals(TopicListActivity.class.getName(), topics.getComponent().getClassName());
        assertEquals(APIConnector.ListScope.BUNDLE, topics.getSerializableExtra("scopeType"));
        assertEquals("1", topics.getStringExtra("scopeId"));
        assertEquals(NotificationListActivity.class.getName(),
                click(home, R.id.btnHomeNotifications).getComponent().getClassName());
        assertEquals(TourActivity.class.getName(), choose(home, "About").getComponent().getClassName());
        assertEquals(LauncherActivity.class.getName(), choose(home, "Log out").getComponent().getClassName());
    }

    @Test
    public void anErrorReplyShowsTheErrorAndNoProjects() {
        // Opens a session whose key the server does not know, so the load fails with "Not signed
        // in".
        AppSession.open("unknown-to-the-server", new MultiMap());
        Activity home = Robolectric.buildActivity(HomeProjectListActivity.class).setup().get();
        ServerRule.await(() -> "Not signed in".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) home.findViewById(android.R.id.list)).getCount());
        // After the failure the empty view changes from the loading text to the txt_empty_projects
        // string.
        assertEquals(home.getString(R.string.txt_empty_projects), text(home, android.R.id.empty));
    }
}
