/*
 * Tests for the platform home screen, HomeActivity, and the HomeFragment inside it, using the
 * user's points and the inbox and notification counts. start() signs in as "player" and waits
 * until all three numbers have arrived. The package-visible helpers text, icon, click and choose
 * are also used by other test classes. click returns the intent its click started, and choose goes
 * through the overflow dialog.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ServerRule;
import com.zalvavik.whitelabel.broadcast.events.PointsUpdateEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.session.AppSession;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Every test here needs the server, because start() waits for values from it.
     */
    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static int icon(Activity screen, int id) {
        // Gives the resource id the button's drawable was created from, so a test can tell the
        // blank icon from the normal one.
        return shadowOf(((ImageButton) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static Intent click(Activity screen, int id) {
        // The returned intent is taken from the application's queue, so it is null if the click
        // started nothing.
        screen.findViewById(id).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the overflow menu and chooses the option of the given text. */
    static Intent choose(Activity screen, String option) {
        // Clicks the overflow button; the dialog is shown only after the main looper has run its
        // pending tasks on the next line.
        click(screen, R.id.btnHomeOverflow);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The menu's order is fixed at About then Log out. Any option text other than "About"
        // picks item 1, which is Log out.
        assertEquals("About", menu.getListView().getItemAtPosition(0));
        assertEquals("Log out", menu.getListView().getItemAtPosition(1));
        shadowOf(menu).clickOnItem("About".equals(option) ? 0 : 1);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Activity start() {
        ServerRule.signIn("player");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The wait requires all three values at once, because they can arrive separately. The
        // expected points (120), inbox count (3) and notification count (2) match what "player"
        // has on the server.
        ServerRule.await(() -> text(home, R.id.txtHomePoints).equals("120")
                && text(home, R.id.txtHomeInboxCount).equals("3") && text(home, R.id.txtHomeNotificationsCount).equals("2"));
        return home;
    }

    @Test
    public void platformHomeShowsTheUserAndCountsAndItsButtonsAct() {
        Activity home = start();
        assertEquals("Pat Player", text(home, R.id.txtHomeUserName));
        // With non-zero counts, both buttons use the normal notifications drawable.
        assertEquals(R.drawable.home_btn_notifications, icon(home, R.id.btnHomeInbox));
        assertEquals(R.drawable.home_btn_notifications, icon(home, R.id.btnHomeNotifications));

        Intent profile = click(home, R.id.ltHomeUserDetails);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // Tapping the user details opens the signed-in user's own profile, whose object id is "7".
        assertEquals("7", profile.getStringExtra("objectId"));
        assertEquals(NotificationListActivity.class.getName(),
                click(home, R.id.btnHomeNotifications).getComponent().getClassName());
        Intent inbox = click(home, R.id.btnHomeInbox);
        assertEquals(PopupWebviewActivity.class.getName(), inbox.getComponent().getClassName());
        assertEquals("INBOX", inbox.getStringExtra("title"));
        // The inbox opens as a web page on the test server, with the session key carried in the
        // query string.
        assertTrue(inbox.getStringExtra("url").startsWith("https://localhost:8765/web/inbox?"));
        assertTrue(inbox.getStringExtra("url").contains("sessionKey=" + AppSession.curSessionKey()));
        // The key may appear in the URL but in none of the captured log messages.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(AppSession.curSessionKey())));

        // The points text updates at once when a PointsUpdateEvent is raised on the local bus,
        // with no request and no wait.
        LocalEventBus.getInstance(home).raiseEvent(new PointsUpdateEvent(150));
        assertEquals("150", text(home, R.id.txtHomePoints));

        assertEquals(TourActivity.class.getName(), choose(home, "About").getComponent().getClassName());
        assertEquals(LauncherActivity.class.getName(), choose(home, "Log out").getComponent().getClassName());
        // Log out ends the session, opens the launcher and finishes the home screen.
        assertFalse(AppSession.isLoggedIn());
        assertTrue(home.isFinishing());
    }

    @Test
    public void aCountOfZeroShowsTheBlankIconAndNoNumber() {
        Activity home = start();
        // The fragment is looked up by the content container's id, which is where HomeActivity
        // places it.
        HomeFragment fragment = (HomeFragment) home.getFragmentManager().findFragmentById(android.R.id.content);
        // Both counts are set directly on the fragment, so the outcome does not depend on what the
        // server reports.
        fragment.updateInboxCount(0);
        fragment.updateNotificationCount(0);
        assertEquals(R.drawable.home_btn_notifications_blank, icon(home, R.id.btnHomeInbox));
        assertEquals(R.drawable.home_btn_notifications_blank, icon(home, R.id.btnHomeNotifications));
        // A zero count shows an empty string and not "0".
        assertEquals("", text(home, R.id.txtHomeInboxCount));
        assertEquals("", text(home, R.id.txtHomeNotificationsCount));
    }
}
