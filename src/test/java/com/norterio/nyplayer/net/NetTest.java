/*
 * Checks HttpNetConnection against a local MockWebServer. For each call, enqueue posts one Event
 * on the default EventBus. That Event carries the parsed body on success, a BaseInfo with message
 * and HTTP code on an HTTP error, or the Throwable on a transport failure. The tests expect an
 * unsuccessful response to be sent four times in all before giving up, and Date fields to travel
 * as formatted text in both directions. The test class subscribes itself and turns each post into
 * a queue entry that it polls with a timeout.
 */
package com.norterio.nyplayer.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norterio.nyplayer.api.ApiService;
import com.norterio.nyplayer.base.BaseMsg;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
    /**
     * A new server for each test, started on any free port; each call looks its connection up by
     * that server's URL.
     */
    private final MockWebServer server = new MockWebServer();
    private final BlockingQueue<Event> events = new LinkedBlockingQueue<>();

    /**
     * The default thread mode delivers on the posting thread; the queue hands the event over to
     * the waiting test thread.
     */
    @Subscribe
    public void onEvent(Event event) {
        events.add(event);
    }

    @Before
    public void setUp() throws IOException {
        server.start();
        // The Context overload keeps the Context that every instance takes its cache from.
        HttpNetConnection.getInstance(RuntimeEnvironment.getApplication());
        // Registered for each test and unregistered in tearDown, so events from one test never
        // reach another test's instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws IOException {
        EventBus.getDefault().unregister(this);
        server.shutdown();
    }

    private Event call(HttpUrl host) throws InterruptedException {
        HttpNetConnection connection = HttpNetConnection.getInstance(host.toString());
        // The blank Event is what enqueue fills in and posts when the licence call finishes.
        connection.enqueue(connection.create(ApiService.class).authWithLicence("app", "key"), new Event());
        // Waits up to 10 s; a null here means nothing was posted.
        Event event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull("no event", event);
        return event;
    }

    @Test
    public void successPostsTheBodyAndCode() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"200\",\"msg\":\"ok\"}"));
        Event event = call(server.url("/"));
        assertTrue(event.isSuccess());
        assertEquals(200, event.getCode());
        assertEquals("ok", ((BaseMsg<?>) event.data).getMsg());
    }

    @Test
    public void httpErrorIsRetriedThreeTimesThenPostsTheParsedErrorBody() throws Exception {
        // Four 403s: the first try and three retries all fail. The last body is parsed into
        // BaseInfo, with the HTTP code also set on it.
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setResponseCode(403).setBody("{\"message\":\"denied\"}"));
        }
        Event event = call(server.url("/"));
        assertEquals(4, server.getRequestCount());
        assertFalse(event.isSuccess());
        assertEquals(403, event.getCode());
        assertEquals("denied", ((BaseInfo) event.data).getMessage());
        assertEquals(403, ((BaseInfo) event.data).getCode());
    }

    @Test
    public void retryStopsAtTheFirstSuccess() throws Exception {
        // A 500 and then a 200: retrying stops at the first success, two requests in all.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"code\":\"200\"}"));
        Event event = call(server.url("/"));
        assertEquals(2, server.getRequestCount());
        assertTrue(event.isSuccess());
    }

    @Test
    public void emptyErrorBodyGivesTheDefaultMessage() throws Exception {
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setResponseCode(500));
        }
        Event event = call(server.url("/"));
        assertEquals(500, event.getCode());
        assertEquals("网络出现故障...", ((BaseInfo) event.data).getMessage());
    }

    @Test
    public void transportFailurePostsTheThrowable() throws Exception {
        // The URL is taken before shutdown, so the call goes to a closed port and fails in
        // transport; data then holds the IOException.
        HttpUrl closed = server.url("/");
        server.shutdown();
        Event event = call(closed);
        assertFalse(event.isSuccess());
        assertTrue(event.data instanceof IOException);
    }

    /**
     * A second service on the same connection, used to see how its Gson writes and reads Date
     * fields.
     */
    interface StampService {
        @POST("/stamp")
        Call<Stamp> echo(@Body Stamp stamp);
    }

    static class Stamp {
        Date date;
    }

    @Test
    public void datesTravelInTheConfiguredFormat() throws Exception {
        // The answer carries a date in the same text form, which is parsed back to a Date in the
        // local zone.
        server.enqueue(new MockResponse().setBody("{\"date\":\"2026-12-18 15:30:00\"}"));
        Stamp stamp = new Stamp();
        stamp.date = new GregorianCalendar(2026, Calendar.DECEMBER, 18, 14, 0).getTime();
        HttpNetConnection connection = HttpNetConnection.getInstance(server.url("/").toString());
        Stamp answer = connection.create(StampService.class).echo(stamp).execute().body();
        // The request writes the Date as year-month-day hours:minutes:seconds in the local zone.
        assertEquals("{\"date\":\"2026-12-18 14:00:00\"}", server.takeRequest().getBody().readUtf8());
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 18, 15, 30).getTime(), answer.date);
    }

    @Test
    public void loggingInterceptorLogsAndKeepsTheWholeBody() throws Exception {
        // A 5000-character field checks two things: that the log holds the whole body, not a
        // cut-off part, and that logging leaves the body for the caller to read.
        String body = "{\"code\":\"200\",\"msg\":\"" + "x".repeat(5000) + "\"}";
        server.enqueue(new MockResponse().setBody(body));
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new LoggingInterceptor()).build();
        try (Response response = client.newCall(new Request.Builder().url(server.url("/log")).build()).execute()) {
            assertEquals(body, response.body().string());
        }
        // One log line ends with the request URL and another with the full body text.
        assertTrue(ShadowLog.getLogsForTag("LoggingInterceptor").stream()
                .anyMatch(log -> log.msg.endsWith("requestUrl=" + server.url("/log"))));
        assertTrue(ShadowLog.getLogsForTag("LoggingInterceptor").stream()
                .anyMatch(log -> log.msg.endsWith("content=" + body)));
    }
}
