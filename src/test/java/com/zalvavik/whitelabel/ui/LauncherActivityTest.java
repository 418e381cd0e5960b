/*
 * Tests for the launcher screen. When no session exists, the launcher signs in, stores the user,
 * finishes and starts the master home, and it also registers a messaging token that arrived before
 * the launcher was created. When a session is already open, the launcher goes straight home and
 * keeps that session's key.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zalvavik.whitelabel.ServerRule;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.service.AppFirebaseMessagingService;
import com.zalvavik.whitelabel.session.AppSession;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    /**
     * Throws NullPointerException when nothing was started, because the intent's component is read
     * without a null check.
     */
    static String nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signsInSendsTheTokenThatCameBeforeAndOpensTheMasterHome() {
        // The messaging service receives a new token before any session exists, so it must be sent
        // later, after sign-in.
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onNewToken("early");
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The method reference serves as the wait condition: the launcher finishes once sign-in is
        // complete.
        ServerRule.await(launcher::isFinishing);
        assertEquals("Pat Player", AppSession.curUserName(false));
        assertEquals(HomeProjectListActivity.class.getName(), nextStarted());
        // Registration is checked through the service's log tag, and the message must equal this
        // text exactly, so changing the logged wording breaks the test.
        ServerRule.await(() -> ShadowLog.getLogsForTag("AppFirebaseMessagingService").stream()
                .anyMatch(log -> log.msg.equals("Token early registered sucessfully")));
    }

    @Test
    public void anOpenSessionGoesStraightHome() {
        // A session opened by hand with key "kept" and an empty user map.
        AppSession.open("kept", new MultiMap());
        // No wait is used, so the launcher finishes during setup() itself when a session exists.
        assertTrue(Robolectric.buildActivity(LauncherActivity.class).setup().get().isFinishing());
        assertEquals(HomeProjectListActivity.class.getName(), nextStarted());
        // The key is unchanged, so no new sign-in replaced the existing session.
        assertEquals("kept", AppSession.curSessionKey());
    }
}
