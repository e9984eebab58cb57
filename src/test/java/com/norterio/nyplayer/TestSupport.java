package com.norterio.nyplayer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norterio.nyplayer.constants.AuthStatus;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The one test server, bound on the port of nyplayer.host for the whole test JVM, and the waits
 * that let the licence-gated calls (an io thread, then the main looper) run.
 */
final class TestSupport {
    static final MockWebServer SERVER = new MockWebServer();

    static {
        try {
            SERVER.start(HttpUrl.get(System.getProperty("nyplayer.host")).port());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Answers the licence check with the given body, runs NYPlayerBase.init and returns what its
     * callback got. The request stays for SERVER.takeRequest().
     */
    static AuthStatus auth(String body) throws InterruptedException {
        while (SERVER.takeRequest(0, TimeUnit.MILLISECONDS) != null) {
            // drop what earlier tests left
        }
        SERVER.enqueue(new MockResponse().setBody(body));
        BlockingQueue<AuthStatus> answer = new LinkedBlockingQueue<>();
        NYPlayerBase.getInstance(RuntimeEnvironment.getApplication()).init("licence-key", answer::add);
        AuthStatus status = answer.poll(10, TimeUnit.SECONDS);
        assertNotNull("no licence answer", status);
        return status;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Gives the gated calls made so far the time to run.
     */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(message));
    }
}
