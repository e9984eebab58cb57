/*
 * Plays small generated YUV4MPEG2 files through NYPlayer under Robolectric and checks the listener
 * events, the playback clock, the bottom bar and the surface layout. The tests expect the playback
 * position to follow the main looper's clock. advance therefore moves playback by exact amounts,
 * while waitFor only runs what is already due. Each test starts from PlayerTestBase's set-up with
 * autoPlay off. A ContentProvider registered under the MediaStore authority lets inserts drive the
 * snapshot callback.
 */
package com.norterio.nyplayer;

import static com.norterio.nyplayer.TestSupport.settle;
import static com.norterio.nyplayer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class PlayerTest extends PlayerTestBase {

    /**
     * Reads the bar's time text, in the form current/total as mm:ss/mm:ss.
     */
    private String barText() {
        return ((TextView) view.findViewById(R.id.tv_current_and_total)).getText().toString();
    }

    @Test
    public void playsSourceIntoTheViewAndIgnoresTheSameUrl() throws Exception {
        // With autoPlay on, setVideoPath alone is expected to start playback, without start().
        config.setAutoPlay(true);
        String url = new File(y4m("clip", 100)).toURI().toString();
        player.setVideoPath(url);
        waitFor(player::isPlaying);
        // 100 frames at one frame a second give 100000 ms, which the bar shows as 01:40.
        assertEquals(100000, view.getTotalVideoLength(), 0);
        assertTrue(events.containsAll(List.of("living false", "prepared", "buffering 100", "info 3")));
        assertEquals("00:00/01:40", barText());
        // 400 ms is enough for the bar to have slid out of view again.
        advance(400);
        assertFalse(view.isShowBottomControl());
        long at = player.getCurrentPosition();
        advance(2000);
        // Position tracks the looper clock exactly: advancing 2000 ms plays 2000 ms.
        assertEquals(at + 2000, player.getCurrentPosition());
        SeekBar bar = view.findViewById(R.id.sb_video_progress);
        int progress = bar.getProgress();
        // The seek bar lags the real position by less than 100 ms, since it only moves on its
        // periodic ticks. Secondary progress at max matches the earlier "buffering 100".
        assertTrue(at + 2000 - progress < 100);
        assertEquals(bar.getMax(), bar.getSecondaryProgress());
        // The text shows the bar's progress in whole seconds; for example, progress 2350 shows as
        // 00:02.
        assertEquals(String.format("00:%02d/01:40", progress / 1000), barText());

        // The 4x2 frame is fitted by width. Since the view is taller than half its width, the
        // surface keeps the view's width and takes half of it as height.
        assertTrue(events.contains("resolution 4x2"));
        ViewGroup.LayoutParams surface = view.getChildAt(0).getLayoutParams();
        assertTrue(view.getHeight() > view.getWidth() / 2);
        assertEquals(view.getWidth(), surface.width);
        assertEquals(view.getWidth() / 2, surface.height);

        // Setting the same URL again is ignored, so "prepared" stays at one.
        player.setVideoPath(url);
        settle();
        assertEquals(1, Collections.frequency(events, "prepared"));
    }

    @Test
    public void surfaceChangeReloadsTheSource() throws Exception {
        play(y4m("clip", 100));
        SurfaceView surface = (SurfaceView) view.getChildAt(0);
        // The view hands out its SurfaceView's own holder, so the shadow's fake holder below is
        // the one the player listens to.
        assertSame(surface.getHolder(), view.getHolder());
        // A size change on that holder makes the player load the source again, which shows up as a
        // second "prepared".
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(0, 320, 160);
        waitFor(() -> Collections.frequency(events, "prepared") == 2);
    }

    @Test
    public void pauseSeekAndRelease() throws Exception {
        play(y4m("clip", 100));
        player.pause();
        waitFor(() -> !player.isPlaying());
        long paused = player.getCurrentPosition();
        // While paused, moving the clock leaves the position where it was.
        advance(1000);
        assertEquals(paused, player.getCurrentPosition());

        // The seek reports its target through onSeekComplete, and playback runs again afterwards
        // even though it was paused.
        player.seekTo(5000);
        waitFor(() -> events.contains("seek 5000") && player.isPlaying());

        // After release, duration and position read 0 and nothing plays.
        player.release();
        waitFor(() -> player.getDuration() == 0);
        assertEquals(0, player.getCurrentPosition());
        assertFalse(player.isPlaying());
    }

    @Test
    public void completionShowsTheBarThenHidesIt() throws Exception {
        play(y4m("short", 3));
        // The 3-frame file lasts 3000 ms, so 3100 ms passes its end.
        advance(3100);
        assertTrue(events.contains("completion"));
        // On completion the bar shows the full time and is made visible, then hides itself within
        // the following 3300 ms.
        assertEquals("00:03/00:03", barText());
        assertTrue(view.isShowBottomControl());
        assertFalse(player.isPlaying());
        advance(3300);
        assertFalse(view.isShowBottomControl());
    }

    @Test
    public void loopPlaysAgainAfterCompletion() throws Exception {
        // With loop on, completion is followed by a fresh start near position 0 instead of
        // stopping.
        config.setLoop(true);
        play(y4m("short", 3));
        advance(3100);
        assertTrue(events.contains("completion"));
        waitFor(player::isPlaying);
        assertTrue(player.getCurrentPosition() < 1000);
    }

    @Test
    public void zeroFramesPlayLiveAndUnreadableSourcesReportErrors() throws Exception {
        // A file with no frames plays as live: the listener hears isLiving(true), and the progress
        // bar is made invisible.
        play(y4m("live", 0));
        assertTrue(view.isLiving());
        assertTrue(events.contains("living true"));
        assertEquals(View.INVISIBLE, view.findViewById(R.id.sb_video_progress).getVisibility());

        // Changing to a file that does not exist reports error 1 with extra -1004 and brings no
        // second "prepared".
        player.changePlaySource(new File(folder.getRoot(), "missing.y4m").getPath());
        waitFor(() -> events.contains("error 1 -1004"));
        assertEquals(1, Collections.frequency(events, "prepared"));
    }

    /**
     * Messages under the IjkMediaPlayer tag have the form "option name=value", one for each option
     * the player was given.
     */
    private static List<String> options() {
        return ShadowLog.getLogsForTag("IjkMediaPlayer").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void configOptionsReachThePlayerOnTheNextLoad() throws Exception {
        config.setOpenSlesAudioDecode(true);
        config.setEnableFrameDrop(false);
        config.setMaxBufferSize(4096);
        config.setDXVA(false);
        config.setReconnectCount(2);
        config.setProbeSize(2048);
        config.setSkipLoopFilter(true);
        // Each config setting set before the load shows up as one option. skipLoopFilter true is
        // sent as 48. With DXVA off, mediacodec is 0 and no mediacodec- sub-option is sent.
        play(y4m("clip", 10));
        assertTrue(options().containsAll(List.of("option opensles=1", "option framedrop=0",
                "option max-buffer-size=4096", "option mediacodec=0", "option reconnect=2",
                "option probesize=2048", "option skip_loop_filter=48")));
        assertFalse(options().stream().anyMatch(option -> option.startsWith("option mediacodec-")));

        // Changed settings only reach the player on the next load, here changePlaySource. DXVA on
        // with autoRotate adds the two mediacodec sub-options.
        config.setDXVA(true);
        config.setAutoRotate(true);
        player.changePlaySource(y4m("other", 10));
        waitFor(() -> options().contains("option mediacodec-handle-resolution-change=1"));
        assertTrue(options().contains("option mediacodec-auto-rotate=1"));
    }

    @Test
    public void snapshotsReachTheCallbackUntilRelease() throws Exception {
        // Inserts through the activity's resolver now reach MediaStoreProvider, and its
        // notifyChange reaches the player's observer.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        List<String> paths = new ArrayList<>();
        player.setNYSnapshotCallback(paths::add);
        snapshot(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/old.png", 10);
        snapshot(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/new.png", 20);
        snapshot(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "/system/older.png", 5);
        // The internal-volume insert also triggers the callback. Both volumes share one table, so
        // the newest path is still new.png and is reported a third time.
        assertEquals(List.of("/sdcard/old.png", "/sdcard/new.png", "/sdcard/new.png"), paths);

        // After release, inserts no longer reach the callback, so the count stays at 3.
        player.release();
        settle();
        snapshot(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/late.png", 40);
        assertEquals(3, paths.size());
    }

    /**
     * Inserts one image row, then idles the main looper so the change notification is delivered
     * before this returns.
     */
    private void snapshot(Uri uri, String path, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        activity.getContentResolver().insert(uri, values);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the device's MediaStore's place: one table of images for both volumes.
     */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens a database that lives only in memory, so each provider instance
            // starts empty.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_data TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The Uri is ignored, so both volumes read the same table. The caller's projection and
            // sort order are passed through, which is how the observer gets the newest row first.
            return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("images", null, values);
            // Notifies on the Uri the row was inserted under; this is what wakes the registered
            // observer.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
