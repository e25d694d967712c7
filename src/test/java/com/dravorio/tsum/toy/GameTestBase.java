/*
 * Shared Robolectric base for the activity tests. Before each test it starts a GameServer over a
 * new temporary folder, publishes its URL in server.url, and clears the UnityPlayer message and
 * call records and the billing client. After each test it ends any launched activity, lets pending
 * work run, and stops the server. Tests write answers with serve, start the activity with launch,
 * and keep in step with background threads through settle, waitFor and waitForMessage, which step
 * the main looper while real threads run. requests reads back what the server received for one
 * path.
 */
package com.dravorio.tsum.toy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;

import engine.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * Runs each test against the game-server stand-in on 127.0.0.1, serving files the test writes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    /**
     * These fields are set afresh for each test. controller stays null until launch, which is what
     * stopServer checks.
     */
    protected GameServer server;
    protected File folder;
    protected ActivityController<UnityPlayerActivity> controller;
    protected UnityPlayerActivity activity;

    @Before
    public void startServer() throws IOException {
        folder = Files.createTempDirectory("server").toFile();
        server = new GameServer(folder);
        // The activity finds the server through the server.url property, so it must be set before
        // launch.
        System.setProperty("server.url", server.url());
        UnityPlayer.messages.clear();
        UnityPlayer.calls.clear();
        // Static records on UnityPlayer and the billing client would otherwise carry over from the
        // previous test.
        BillingClient.resetForTest();
    }

    @After
    public void stopServer() throws IOException {
        if (controller != null) {
            // The activity is paused, stopped and destroyed before the server stops. The settle
            // then gives its background requests time to end.
            controller.pause().stop().destroy();
        }
        settle(100);
        server.stop();
        System.clearProperty("server.url");
    }

    /** Serves json at path (as the code sends it) from now on. */
    protected void serve(String path, String json) throws IOException {
        // A path such as cfg/foo maps to cfg/foo.json under the folder, with parent directories
        // created. Writing again replaces the previous answer.
        File file = new File(folder, path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    protected UnityPlayerActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected UnityPlayerActivity launch(Intent intent) {
        // The target class is set on the given intent, so callers supply only the action and data.
        intent.setClass(MyApplication.appInstance, UnityPlayerActivity.class);
        // setup drives the activity through create, start, post-create, resume and visible. The
        // settle afterwards lets work posted early on run.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
        activity = controller.get();
        settle(200);
        return activity;
    }

    /** Lets background work and the main looper run for about millis, advancing the looper's clock. */
    protected static void settle(long millis) {
        // Runs millis/20 + 1 rounds. Each round advances the looper clock by 20 ms and sleeps 20
        // ms of real time so that background threads progress. settle(100) is six rounds, 120 ms
        // on each clock.
        for (long waited = 0; waited <= millis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Up to 250 rounds of a 20 ms sleep give the 5 s in the failure text. idle runs only tasks
        // due now and does not move the looper clock, so delayed posts are not reached here.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 5 s");
    }

    protected static String message(String gameObject, String method, String text) {
        // Builds the exact text that UnityPlayer records for one message.
        return "UnitySendMessage(" + gameObject + ", " + method + ", " + text + ")";
    }

    /** Waits for the game to get this message. */
    protected static void waitForMessage(String gameObject, String method, String text) {
        String expected = message(gameObject, method, text);
        waitFor(() -> UnityPlayer.messages.contains(expected));
    }

    /** The requests the server got for path, in order. */
    protected List<RecordedRequest> requests(String path) {
        List<RecordedRequest> found = new ArrayList<>();
        // Copying under the lock on the server's list gives the caller a snapshot it can read
        // without holding the lock.
        synchronized (server.requests) {
            for (RecordedRequest request : server.requests) {
                // Only the encoded path is compared, so query parameters are ignored and path must
                // match exactly, given without the leading slash.
                if (request.getRequestUrl().encodedPath().equals("/" + path)) {
                    found.add(request);
                }
            }
        }
        return found;
    }
}
