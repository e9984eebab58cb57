/*
 * Drives NYPlayerTextureView with touch events and widget callbacks, then checks the bottom bar,
 * tap handling, drag gestures and the dialogs and settings they change. Taps and drags are fed
 * straight to onTouchEvent, with the events of one gesture sharing a down time. The main looper
 * clock is moved by advance, so the view's delayed shows and hides can be checked exactly.
 * Horizontal drags seek; vertical drags set the volume on the right and the brightness on the
 * left; drags starting near the edge do nothing.
 */
package com.norterio.nyplayer;

import static com.norterio.nyplayer.TestSupport.settle;
import static com.norterio.nyplayer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norterio.nyplayer.utils.NYPlayerGestureControlUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class ViewTest extends PlayerTestBase {

    /**
     * The bar is the parent of the play-status checkbox.
     */
    private View bar() {
        return (View) view.findViewById(R.id.cb_video_play_status).getParent();
    }

    private void touch(long downTime, int action, float x, float y) {
        // Events that share downTime are read as one gesture.
        view.onTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private void tap() {
        long down = SystemClock.uptimeMillis();
        // Down and up at the same point with no time between them make a tap, not a drag.
        touch(down, MotionEvent.ACTION_DOWN, 160, 200);
        touch(down, MotionEvent.ACTION_UP, 160, 200);
    }

    /**
     * A drag through three points: the first move picks the gesture, the second one acts.
     */
    private void drag(float x0, float y0, float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x0, y0);
        // The first move, 70 px from the down point, picks the gesture's direction; only the
        // distance of the second move is acted on.
        touch(down, MotionEvent.ACTION_MOVE, x1, y1);
        touch(down, MotionEvent.ACTION_MOVE, x2, y2);
        touch(down, MotionEvent.ACTION_UP, x2, y2);
    }

    @Test
    public void bottomBarTakesTheStyledAttributesAndControlsPlayback() throws Exception {
        play(y4m("clip", 100));
        TextView text = view.findViewById(R.id.tv_current_and_total);
        // "20px" from the attributes reads back as a text size of 20 pixels.
        assertEquals(20f, text.getTextSize(), 0);
        assertEquals(0xff00ff00, text.getCurrentTextColor());
        CheckBox playStatus = view.findViewById(R.id.cb_video_play_status);
        // The background was made from the drawable named in playStatusIcon.
        assertEquals(R.drawable.ny_video_voiceimg, shadowOf(playStatus.getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, view.findViewById(R.id.sb_video_progress).getVisibility());

        // Clicking the play-status box pauses playback.
        playStatus.performClick();
        waitFor(() -> !player.isPlaying());

        SeekBar seekBar = view.findViewById(R.id.sb_video_progress);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(61000);
        // The progress ticks go on while the thumb is held, and must not move it.
        advance(200);
        // Releasing the thumb seeks to the held value, 61000, and playback resumes. The text then
        // shows that value, 01:01.
        listener.onStopTrackingTouch(seekBar);
        waitFor(() -> events.contains("seek 61000") && player.isPlaying());
        assertEquals("01:01/01:40", text.getText().toString());
    }

    @Test
    public void singleTapShowsOrHidesTheBarWhichHidesItselfAfterThreeSeconds() throws Exception {
        play(y4m("clip", 100));
        // While playing, the bar is gone. A tap shows it within 310 ms, and with no further touch
        // it hides itself again within the next 3300 ms.
        assertEquals(View.GONE, bar().getVisibility());
        tap();
        advance(310);
        assertEquals(View.VISIBLE, bar().getVisibility());
        advance(3300);
        assertEquals(View.GONE, bar().getVisibility());

        tap();
        advance(400);
        assertEquals(View.VISIBLE, bar().getVisibility());
        // A tap while the bar is shown hides it instead.
        tap();
        advance(700);
        assertEquals(View.GONE, bar().getVisibility());
    }

    @Test
    public void doubleTapTogglesPlayback() throws Exception {
        play(y4m("clip", 100));
        // Two taps 100 ms apart make a double tap, which pauses. The 1000 ms gap keeps the next
        // pair from joining this one.
        tap();
        advance(100);
        tap();
        waitFor(() -> !player.isPlaying());
        advance(1000);
        tap();
        advance(100);
        tap();
        waitFor(player::isPlaying);

        player.release();
        waitFor(() -> player.getDuration() == 0);
        // After release, a double tap starts nothing.
        tap();
        advance(100);
        tap();
        settle();
        assertFalse(player.isPlaying());
    }

    @Test
    public void horizontalDragShowsTheTimeAndSeeksOnRelease() throws Exception {
        play(y4m("clip", 100));
        // Pausing first keeps the position still, so the seek target can be worked out exactly.
        player.pause();
        waitFor(() -> !player.isPlaying());
        advance(100);
        long at = player.getCurrentPosition();
        // 30 px of the second move to the right seek 30 / 1000 of half the length forward.
        drag(160, 200, 230, 200, 260, 200);
        // For the 100000 ms clip, 30 / 1000 of half the length is 30 / 1000 × 50000 = 1500 ms
        // ahead of the paused position.
        long target = at + 1500;
        // While dragging, the view shows a dialog with the target time; on release it seeks there.
        TextView time = ShadowDialog.getLatestDialog().findViewById(R.id.indextv);
        assertEquals(String.format("00:%02d/01:40", target / 1000), time.getText().toString());
        waitFor(() -> events.contains("seek " + target));
        // Lengths of an hour or more are written with hours, as HH:mm:ss.
        assertEquals("01:00:00", NYPlayerGestureControlUtil.parse2TimeStr(3600000));
    }

    @Test
    public void verticalDragsSetTheVolumeOnTheRightAndTheBrightnessOnTheLeft() throws Exception {
        // Brightness starts at 100 in the system setting, and the music volume starts at 5.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        AudioManager audio = activity.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // 100 px up on the right raises the music volume from 5 to 6.
        drag(250, 300, 250, 230, 250, 130);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        drag(60, 300, 60, 230, 60, 130);
        // From the setting's 100, 100 px up add 100 / 1000 of 255.
        assertEquals(125 / 255f, activity.getWindow().getAttributes().screenBrightness, 0);
        // The next drag goes on from this window's brightness, not from the setting.
        drag(60, 300, 60, 230, 60, 130);
        assertEquals(150 / 255f, activity.getWindow().getAttributes().screenBrightness, 0);

        // With the write-settings grant refused, a brightness drag opens the screen that asks for
        // that grant for this package.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        drag(60, 300, 60, 230, 60, 130);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        assertEquals("package:com.norterio.nyplayer", intent.getDataString());

        // Below API 23 no grant is asked for, and the window's brightness changes.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is restored in finally, so a failing drag cannot leave the faked level in place
        // for other tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            drag(60, 300, 60, 230, 60, 130);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // 150 plus another 25 gives 175, which also shows that the refused drag before this one
        // left the brightness unchanged.
        assertEquals(175 / 255f, activity.getWindow().getAttributes().screenBrightness, 0);
    }

    @Test
    public void dragsFromTheEdgeAreIgnored() throws Exception {
        play(y4m("clip", 100));
        // A drag starting 20 px from the left edge opens no dialog and seeks nothing.
        drag(20, 200, 100, 200, 130, 200);
        assertNull(ShadowDialog.getLatestDialog());
        settle();
        assertFalse(events.stream().anyMatch(event -> event.startsWith("seek")));
    }
}
