/*
 * Checks the licence handshake of NYPlayerBase.init against the shared test server: the form
 * request it sends, how the server's code string maps to an AuthStatus, and that a refused or
 * empty licence keeps later player calls from running. Each answer goes through TestSupport.auth,
 * which first drains requests left by earlier tests, so takeRequest here sees only this test's
 * request.
 */
package com.norterio.nyplayer;

import static com.norterio.nyplayer.TestSupport.SERVER;
import static com.norterio.nyplayer.TestSupport.auth;
import static com.norterio.nyplayer.TestSupport.logged;
import static com.norterio.nyplayer.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.norterio.nyplayer.constants.AuthStatus;
import com.norterio.nyplayer.widget.NYPlayerTextureView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    @Test
    public void acceptedLicencePostsPackageAndLicence() throws Exception {
        // Code "200" gives Success. The exact body string also fixes the field order: package name
        // first, then the licence that auth passed.
        assertEquals(AuthStatus.NYPlayerSDKAuthStatusSuccess, auth("{\"code\":\"200\",\"msg\":\"ok\"}"));
        RecordedRequest request = SERVER.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/Third/Tools/checkAppSdkLicence", request.getPath());
        assertEquals("app_package_name=com.norterio.nyplayer&licence=licence-key", request.getBody().readUtf8());
    }

    @Test
    public void refusedLicenceGivesUnKnowAndDropsGatedCalls() throws Exception {
        // Code "403" gives UnKnow. The player's later attempt to attach the view is then dropped.
        assertEquals(AuthStatus.NYPlayerSDKAuthStatusUnKnow, auth("{\"code\":\"403\",\"msg\":\"licence refused\"}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NYPlayerTextureView view = new NYPlayerTextureView(activity);
        new NYPlayer(activity, new Handler(Looper.getMainLooper())).setNYPlayerTextureView(view);
        // settle gives the gated call time to run, so a null holder afterwards means the call was
        // dropped, not merely late, and the failure is logged.
        settle();
        assertNull(view.getHolder());
        assertTrue(logged("LogUtils", "auth licence failed"));
    }

    @Test
    public void codeOneGivesFail() throws Exception {
        // Code "1" gives Fail, and NYPlayerBase keeps that as its state for later reads through
        // playerSDKAuthState.
        assertEquals(AuthStatus.NYPlayerSDKAuthStatusFail, auth("{\"code\":\"1\"}"));
        assertEquals(AuthStatus.NYPlayerSDKAuthStatusFail,
                NYPlayerBase.getInstance(RuntimeEnvironment.getApplication()).playerSDKAuthState());
    }

    @Test
    public void emptyLicenceSendsNothing() throws Exception {
        int requests = SERVER.getRequestCount();
        List<AuthStatus> answers = new ArrayList<>();
        // An empty licence is turned away before any request: the server's request count is
        // unchanged, the callback is never called, and only a log line is written.
        NYPlayerBase.getInstance(RuntimeEnvironment.getApplication()).init("", answers::add);
        settle();
        assertEquals(requests, SERVER.getRequestCount());
        assertTrue(answers.isEmpty());
        assertTrue(logged("LogUtils", "licence is null"));
    }
}
