/*
 * Tests for failure paths when the server is unreachable. The class has no ServerRule class rule
 * and uses only its static await helper, so requests fail. One test checks that the launcher shows
 * a login error, stays open, stays signed out and starts nothing. The other checks that a team
 * list whose request failed still shows its empty text.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ServerRule;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.session.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** No server is started here: the server is unreachable. */
@RunWith(RobolectricTestRunner.class)
public class LauncherUnreachableTest {

    @Test
    public void anUnreachableServerShowsTheErrorAndOpensNothing() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Waits for any toast at all, because the failed request is reported asynchronously.
        ServerRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // Only the "login: " prefix is checked; the rest of the text depends on the connection
        // error.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("login: "));
        assertFalse(launcher.isFinishing());
        assertFalse(AppSession.isLoggedIn());
        // Nothing was started: neither the master home nor any other screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aListWhoseRequestFailedShowsItsEmptyText() {
        // A session is opened by hand so the team list sends its request, which then fails.
        AppSession.open("key", new MultiMap());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamListActivity.class)
                .putExtras(TeamListActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, "1"));
        TextView empty = Robolectric.buildActivity(TeamListActivity.class, intent).setup().get().findViewById(android.R.id.empty);
        // The empty text is set only once the failure comes back, so the check must wait for it.
        ServerRule.await(() -> empty.getText().toString().equals(empty.getContext().getString(R.string.txt_empty_teams)));
    }
}
