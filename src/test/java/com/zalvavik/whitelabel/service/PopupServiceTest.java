package com.zalvavik.whitelabel.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zalvavik.whitelabel.ServerRule;
import com.zalvavik.whitelabel.ui.PopupImageViewActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopupServiceTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    @Test
    public void startedServiceOpensThePromotionalImage() {
        ServerRule.signIn("player");
        PopupService service = Robolectric.buildService(PopupService.class).create().get();
        service.onStartCommand(new Intent(), 0, 1);
        Application app = RuntimeEnvironment.getApplication();
        ServerRule.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupImageViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Summer Festival", started.getStringExtra("title"));
    }
}
