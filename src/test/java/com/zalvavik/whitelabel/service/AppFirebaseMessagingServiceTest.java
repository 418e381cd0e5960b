package com.zalvavik.whitelabel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.zalvavik.whitelabel.ServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppFirebaseMessagingServiceTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    private static String log() {
        return ShadowLog.getLogsForTag("AppFirebaseMessagingService").stream().map(l -> l.msg)
                .collect(Collectors.joining("\n"));
    }

    private static AppFirebaseMessagingService service() {
        return Robolectric.buildService(AppFirebaseMessagingService.class).create().get();
    }

    @Test
    public void newTokenIsRegisteredWithTheMasterId() {
        ServerRule.signIn("player");
        service().onNewToken("tok-1");
        ServerRule.await(() -> log().contains("Token tok-1 registered sucessfully"));
        assertTrue(log(), log().contains("{code=200, error=null, deviceToken=tok-1, masterId=1}"));
    }

    @Test
    public void nothingIsSentWithoutASession() throws InterruptedException {
        service().onNewToken("tok-2");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Refreshed token: tok-2", log());
    }

    @Test
    public void aRefusedRegistrationIsLogged() {
        ServerRule.signIn("player");
        AppFirebaseMessagingService.submitNewTokenToServer();
        ServerRule.await(() -> log().contains("Registration failed with error: No device token"));
        assertTrue(log().contains("code=400"));
    }

    @Test
    public void messagesAreLogged() {
        service().onMessageReceived(new RemoteMessage("sender-1", Collections.singletonMap("topic", "11"),
                new RemoteMessage.Notification("New challenge")));
        service().onMessageReceived(new RemoteMessage("sender-2", Collections.emptyMap(), null));
        assertEquals("From: sender-1\nMessage data payload: {topic=11}\nMessage Notification Body: New challenge"
                + "\nFrom: sender-2", log());
    }
}
