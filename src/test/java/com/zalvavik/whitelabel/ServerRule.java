package com.zalvavik.whitelabel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.session.AppSession;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Runs the server stand-in (stubs/server.py) with the example world for a test class, on the
 * address of the setting setting_api_url.
 */
public class ServerRule extends ExternalResource {

    private Process server;

    @Override
    protected void before() throws Exception {
        File stubs = new File("stubs");
        server = new ProcessBuilder("python3", new File(stubs, "server.py").getPath(), "--port", "8765",
                new File(stubs, "world.json").getPath()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.contains("listening")) {
            // wait until it listens
        }
        new Thread(() -> {
            try {
                while (out.readLine() != null) {
                    // drain the log
                }
            } catch (Exception ignored) {
                // the server stopped
            }
        }).start();
    }

    @Override
    protected void after() {
        server.destroy();
        try {
            server.waitFor();
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    /** Signs the given user in through the server, as the launcher does. */
    public static void signIn(String userName) {
        MultiMap reply = call(false, api -> api.doLogin(userName));
        AppSession.open(reply.getString("sessionKey"), reply.getMap("user"));
    }

    /** Makes the request with an API of the app (with the session or without) and gives back its reply. */
    public static MultiMap call(boolean useSession, Consumer<API> request) {
        MultiMap[] reply = new MultiMap[1];
        request.accept(new API(new PauseHandler() {
            @Override
            protected boolean storeMessage(Message msg) {
                return true;
            }

            @Override
            protected void processMessage(Message msg) {
                reply[0] = (MultiMap) msg.getData().getSerializable("result");
            }
        }, useSession));
        await(() -> reply[0] != null);
        return reply[0];
    }
}
