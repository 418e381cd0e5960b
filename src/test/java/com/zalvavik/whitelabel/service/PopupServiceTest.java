package com.zalvavik.whitelabel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalvavik.whitelabel.ServerRule;
import com.zalvavik.whitelabel.ui.PopupImageViewActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PopupServiceTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    /** Starts the service, waits until it stops itself after the reply and gives what it opened. */
    private static Intent start() {
        PopupService service = Robolectric.buildService(PopupService.class).create().get();
        service.onStartCommand(new Intent(), 0, 1);
        ServerRule.await(() -> shadowOf(service).isStoppedBySelf());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void startedServiceOpensThePromotionalImage() {
        ServerRule.signIn("player");
        Intent started = start();
        assertEquals(PopupImageViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Summer Festival", started.getStringExtra("title"));
        assertEquals("http://localhost:8765/img/festival.png", started.getStringExtra("url"));
        assertEquals("http://localhost:8765/img/festival-info.png", started.getStringExtra("linkUrl"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void anErrorReplyOpensNothing() {
        // Signed out, the server answers 401.
        assertNull(start());
    }

    @Test
    public void nothingOpensWhileAPopupShows() {
        ServerRule.signIn("player");
        ActivityController<PopupImageViewActivity> popup = Robolectric.buildActivity(PopupImageViewActivity.class,
                start()).setup();
        assertNull(start());
        popup.stop();
        assertEquals(PopupImageViewActivity.class.getName(), start().getComponent().getClassName());
    }
}
