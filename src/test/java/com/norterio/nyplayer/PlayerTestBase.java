/*
 * Sets up what every player test shares: an accepted licence from the test server, an Activity
 * showing a NYPlayerTextureView built with styled attributes, and a NYPlayer joined to that view
 * with a config. The player's listener writes each callback as a short string into events, which
 * the tests search. Tests change config before loading a source, because settings reach the player
 * on the next load. y4m writes small raw video files into a temporary folder. play starts one in a
 * way that leaves clock advances free to count as playback.
 */
package com.norterio.nyplayer;

import static com.norterio.nyplayer.TestSupport.auth;
import static com.norterio.nyplayer.TestSupport.settle;
import static com.norterio.nyplayer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.norterio.nyplayer.config.NYPlayerConfig;
import com.norterio.nyplayer.constants.AuthStatus;
import com.norterio.nyplayer.listeners.NYPlayerListener;
import com.norterio.nyplayer.widget.NYPlayerTextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An app's set-up behind an accepted licence: an Activity showing a NYPlayerTextureView with its
 * styled attributes, and a NYPlayer joined to it whose listener records each event.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Activity activity;
    NYPlayerTextureView view;
    NYPlayer player;
    final NYPlayerConfig config = new NYPlayerConfig();
    /**
     * A copy-on-write list, so the test can stream over it while callbacks keep adding.
     */
    final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void attachPlayer() throws Exception {
        // Every test here runs behind a licence accepted with code 200; without it, the gated
        // player calls below would be dropped.
        assertEquals(AuthStatus.NYPlayerSDKAuthStatusSuccess, auth("{\"code\":\"200\"}"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // These attributes set the play-status icon and the size and color of the time text, all
        // of which ViewTest checks.
        view = new NYPlayerTextureView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.playStatusIcon, "@drawable/ny_video_voiceimg")
                .addAttribute(R.attr.progressTextSize, "20px")
                .addAttribute(R.attr.progressTextColor, "#ff00ff00")
                .build());
        activity.setContentView(view);
        player = new NYPlayer(activity, new Handler(Looper.getMainLooper()));
        // autoPlay off makes a loaded source wait for start(). Tests that want autoPlay turn it on
        // themselves before loading.
        config.setAutoPlay(false);
        player.setNYPlayerConfig(config);
        // Each callback becomes one string; for example, onInfo(3, 0) becomes "info 3". Tests look
        // for these strings with contains and frequency.
        player.setListener(new NYPlayerListener() {
            public void onPrepared() {
                events.add("prepared");
            }

            public void onCompletion() {
                events.add("completion");
            }

            public boolean onInfo(int what, int extra) {
                events.add("info " + what);
                return true;
            }

            public void onSeekComplete(long position) {
                events.add("seek " + position);
            }

            public void onBufferingUpdate(int percent) {
                events.add("buffering " + percent);
            }

            public boolean onError(int what, int extra) {
                events.add("error " + what + " " + extra);
                return true;
            }

            public void onVideoResolution(int width, int height, int sarNum, int sarDen) {
                events.add("resolution " + width + "x" + height);
            }

            public void isLiving(boolean isLive) {
                events.add("living " + isLive);
            }
        });
        // Attaching the view is a licence-gated call that runs later. A non-null holder shows it
        // has run, and settle lets any follow-up work on the looper finish.
        player.setNYPlayerTextureView(view);
        waitFor(() -> view.getHolder() != null);
        settle();
    }

    /**
     * Writes a 4x2 YUV4MPEG2 file of one frame a second and gives its path.
     */
    String y4m(String name, int frames) throws IOException {
        File file = folder.newFile(name + ".y4m");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The header declares width 4, height 2, one frame a second, progressive scan and
            // 4:2:0 chroma.
            out.write("YUV4MPEG2 W4 H2 F1:1 Ip C420\n".getBytes(StandardCharsets.US_ASCII));
            for (int i = 0; i < frames; i++) {
                out.write("FRAME\n".getBytes(StandardCharsets.US_ASCII));
                // One 4:2:0 frame of 4x2 pixels is 8 luma bytes plus 4 chroma bytes, 12 zero bytes
                // in all. 100 frames therefore make a 100 s clip.
                out.write(new byte[4 * 2 * 3 / 2]);
            }
        }
        return file.getPath();
    }

    /**
     * Loads the source and, once the bar has been built and has slid out of view, starts it: the
     * clock that Robolectric moves while an animation runs has then moved no playback position.
     */
    void play(String url) throws InterruptedException {
        player.setVideoPath(url);
        waitFor(() -> events.contains("prepared"));
        // 400 ms lets the bar's slide-out animation finish before start, so the clock time that
        // animation uses is not counted as playback.
        advance(400);
        player.start();
        waitFor(player::isPlaying);
    }

    /**
     * Moves the main looper's clock forward by millis, running everything that falls due within
     * that time. waitFor, by contrast, runs only what is already due.
     */
    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
