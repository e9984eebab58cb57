/*
 * Turns touches on a player view into player gestures. Taps go to an OnNYVideoControlListener; a
 * horizontal drag seeks; a vertical drag on the left half of the screen sets this window's
 * brightness; a vertical drag on the right half sets the music stream volume. The caller passes
 * each MotionEvent to touch(), which feeds a GestureDetector whose MyGestureListener.onScroll
 * picks a mode once per drag, stores it in SCROLL_FLAG, and on later steps updates the value and a
 * floating hint Dialog. On the final ACTION_UP, touch() commits any seek through the listener,
 * clears the mode and hides the hint. The listener must be set before the first tap or drag,
 * because the callbacks call it directly.
 */
package com.norterio.nyplayer.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norterio.nyplayer.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 手势控制工具类
 */
public class NYPlayerGestureControlUtil {

    private static final String TAG = "NYPlayerGestureControl";

    /**
     * Used for system services and also cast to Activity for brightness changes, so brightness
     * gestures need an Activity here.
     */
    private Context mContext;

    private GestureDetector mGestureDetector;


    private MyGestureListener myGestureListener;

    private DisplayMetrics displayMetrics;

    /**
     * Fetched from the listener at most once per drag and cleared in touch(), so a resized video
     * is picked up on the next gesture.
     */
    private Rect VideoViewRect = null;

    /**
     * Static, so one mode is shared by every instance of this class. onScroll sets it on the first
     * qualifying step and touch() returns it to SCROLL_FLAG_RESET.
     */
    private static int SCROLL_FLAG = 0;  // 当前动作为无效动作
    private static final int SCROLL_FLAG_RESET = 0;  // 当前动作为无效动作
    private static final int SCROLL_FLAG_TOPBOTTOM_LEFT = 1; // 当前动作为上下滑动-屏幕亮度调整
    private static final int SCROLL_FLAG_TOPBOTTOM_RIGHT = 2; // 当前动作为上下滑动-声音大小调整
    private static final int SCROLL_FLAG_LEFTRIGHT = 3;  // 当前动作为左右滑动-播放进度调整
    /**
     * Serves both as the dead margin at the left, right and bottom screen edges and as the drag
     * distance needed before a mode is chosen.
     */
    protected static final float FLIP_DISTANCE = 50;// 手势检测的距离


    /**
     * Pixels of drag that map to a full-scale change: half the video length, the whole 0..255
     * brightness range, or the maximum volume.
     */
    private int SCROLL_VIDEO_SCROLL_RANGE = 1000;

    // 视频播放进度调整比例: 滑动 SCROLL_VIDEO_SCROLL_RANGE 像素对应视频长度的该比例
    private float SCROLL_VIDEO_PLAY_RANGE = 0.5F;

    // 播放进度调整的累计滑动距离
    private float SCROLL_VIDEO_PLAY_INDEX = 0;

    // 快进/快退偏移值(毫秒)
    private double videoIndex = 0;

    /**
     * Seek target before clamping to 0..SCROLL_VIDEO_LENGTH.
     */
    private double newVideoIndex;


    // 当前正在播放视频时间/视频起始时间(影响进度条滑动结束后正在播放视频进度)
    private double SCROLL_VIDEO_PLAYING_INDEX = 0;

    // 当前正在播放视频时间/视频起始时间(缓存值 SCROLL_VIDEO_PLAYING_INDEX)
    private double SCROLL_VIDEO_PLAYING_INDEX_CACHE = 0;

    // 全部视频长度
    private double SCROLL_VIDEO_LENGTH = 0;


    //音频服务引用
    private AudioManager audioManager;


    // 声音调整的累计滑动距离
    private int SCROLL_VIDEO_VOICE_INDEX = 0;

    // 屏幕亮度调整的累计滑动距离
    private double SCROLL_VIDEO_LIGHT_INDEX = 0;


    // 声音最大
    private int SCROLL_VOICE_MAX = 0;

    // 屏幕亮度最大
    private int SCROLL_LIGHT_MAX = 255;

    // 屏幕亮度调整值
    private int SCREEN_LIGHT = 0;


    /**
     * Brightness when the drag started; each step adds its offset to this base rather than to the
     * running value.
     */
    private int SCREEN_LIGHT_CACHE = 0;


    // 结束声音大小
    private int SCREEN_VOICE = 0;
    //////////////////////////////////
    // 手势操作 对话框      /////
    /////////////////////////////////
    //手势提示对话框
    private Dialog indexDialog;
    //对话框窗口参数
    private WindowManager.LayoutParams indexDialogLp;
    // 声音调整视图
    private LinearLayout voicell;
    //播放进度调整视图
    private LinearLayout indexll;

    // 视频操作视图
    private View videoDialogView;

    // 图片和文字
    private ImageView indeximg, voiceLightImg;
    private TextView indextv;
    //声音/亮度进度条
    private SeekBar voiceLightsb;

    /**
     * Receives taps, supplies the video length, position and rect, and gets the final seek
     * position.
     */
    private OnNYVideoControlListener nyVideoControlListener;

    /**
     * 视频控制接口
     */
    public interface OnNYVideoControlListener {


        // 设置当前播放时间位置
        void setScrollVideoPlayingIndex(double playingIndex);

        // 获取当前播放时间位置
        double getScrollVideoPlayingIndex();

        // 获取当前视频长度
        double getScrollVideoLength();


        // 获取视频视图区域
        Rect getVideoViewRect();

        // 屏幕被点击触摸
        void onSingleTap();

        // 屏幕被双击触摸
        void onDoubleTap();


    }

    /**
     * Inner class, so it reads and writes the outer fields and shares SCROLL_FLAG with touch().
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        public MyGestureListener() {
        }

        @Override
        public boolean onContextClick(MotionEvent e) {
            Log.e(TAG, "onContextClick");

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.e(TAG, "双击");
            nyVideoControlListener.onDoubleTap();
            return true;
        }

        /**
         * Because a double-tap listener is registered, this fires only after the double-tap
         * timeout passes, so a double tap never also counts as a single tap.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.e(TAG, "单击");
            nyVideoControlListener.onSingleTap();
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            Log.e(TAG, "onDoubleTapEvent");
            return true;
        }

        /**
         * Returning true accepts the gesture so the detector keeps tracking it into scrolls.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            Log.e(TAG, "onDown");
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.e(TAG, "onShowPress");
        }

        /**
         * The true result makes the detector report a plain tap's ACTION_UP as handled, so touch()
         * skips its end-of-drag branch; no mode is set after a tap anyway.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.e(TAG, "onSingleTapUp");
            return true;
        }

        /**
         * distanceX and distanceY are the previous position minus the current one, so dragging
         * right or down gives negative values.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            switch (SCROLL_FLAG) {
                case SCROLL_FLAG_RESET:
                    // Real metrics are read at each new drag, so a rotation between drags is seen.
                    WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                    displayMetrics = new DisplayMetrics();
                    windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);//获取真实屏幕尺寸,不受导航栏显示或隐藏影响

                    // A drag starting in the edge margin returns true with the mode still reset,
                    // so every later step of that drag lands here and is ignored again.
                    if ((e1.getX() < FLIP_DISTANCE) || (e1.getX() > (displayMetrics.widthPixels - FLIP_DISTANCE))
                            || e1.getY() > (displayMetrics.heightPixels - FLIP_DISTANCE)) {
                        Log.d(TAG,"onScroll: 无效动作"+e1.getX());
                        return true;
                    }

                    if (VideoViewRect == null) {

                        VideoViewRect = nyVideoControlListener.getVideoViewRect();

                        Log.d(TAG, "高度: " + displayMetrics.heightPixels);
                        Log.d(TAG, "宽度: " + displayMetrics.widthPixels);

                        if (VideoViewRect != null) {
                            Log.d(TAG, "left: " + VideoViewRect.left);
                            Log.d(TAG, "right: " + VideoViewRect.right);
                            Log.d(TAG, "top: " + VideoViewRect.top);
                            Log.d(TAG, "bottom: " + VideoViewRect.bottom);
                            // Offsets are relative to Gravity.CENTER. Example: rect
                            // (0,0)-(1080,608) on a 1080x1920 screen gives x = 540 - 540 + 0 = 0 and y
                            // = 304 - 960 + 0 = -656, which centres the dialog over the video.
                            indexDialogLp.x = (VideoViewRect.right - VideoViewRect.left) / 2 - displayMetrics.widthPixels / 2 + VideoViewRect.left;
                            indexDialogLp.y = (VideoViewRect.bottom - VideoViewRect.top) / 2 - displayMetrics.heightPixels / 2 + VideoViewRect.top;
                        }

                    }
                    // Horizontal movement is tested first, so a diagonal drag past both thresholds
                    // seeks.
                    if (e1.getX() - e2.getX() > FLIP_DISTANCE
                            || e2.getX() - e1.getX() > FLIP_DISTANCE) {
                        // On a live stream a horizontal drag is refused and the mode stays reset,
                        // so that drag can never become a brightness or volume drag while its
                        // horizontal distance stays past the threshold.
                        if (!isLive){

                            //向左右滑动
                            Log.i(TAG, "向左右滑动...");
                            SCROLL_FLAG = SCROLL_FLAG_LEFTRIGHT;


                            // Accumulated distance and offset restart at zero for each drag.
                            SCROLL_VIDEO_PLAY_INDEX = 0;
                            //快进快退基准索引为0
                            videoIndex = 0;
                            //获取全部视频时间长度
                            SCROLL_VIDEO_LENGTH = nyVideoControlListener.getScrollVideoLength();

                            //获取当前视频播放时间
                            SCROLL_VIDEO_PLAYING_INDEX = nyVideoControlListener.getScrollVideoPlayingIndex();//即当前播放时间
                            // Frozen start position; each step offsets from it and
                            // SCROLL_VIDEO_PLAYING_INDEX becomes the clamped target.
                            SCROLL_VIDEO_PLAYING_INDEX_CACHE = SCROLL_VIDEO_PLAYING_INDEX;


                            indexll.setVisibility(View.VISIBLE);
                            voicell.setVisibility(View.GONE);


                            // 显示快进/快退时间轴索引
                            showIndexDialog();
                            return true;
                        }else {
                            return false;
                        }

                    } else if (e1.getY() - e2.getY() > FLIP_DISTANCE
                            || e2.getY() - e1.getY() > FLIP_DISTANCE) {
                        //上下滑动
                        if (e1.getX() < displayMetrics.widthPixels / 2) {
                            // The half is chosen by where the drag started, not where the finger
                            // is now.
                            SCROLL_FLAG = SCROLL_FLAG_TOPBOTTOM_LEFT;
                            Log.i(TAG, "左屏幕向上下滑...");
                            //调整屏幕亮度

                            //亮度调整累计滑动距离清零
                            SCROLL_VIDEO_LIGHT_INDEX = 0;
                            //更改灯泡样式
                            voiceLightImg.setImageResource(R.drawable.ny_video_lightimg);
                            try {
                                // A brightness this window already has, from an earlier drag, is the start.
                                float windowLight = ((Activity) mContext).getWindow().getAttributes().screenBrightness;
                                SCREEN_LIGHT = windowLight >= 0 ? Math.round(windowLight * SCROLL_LIGHT_MAX)
                                        : Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                                SCREEN_LIGHT_CACHE = SCREEN_LIGHT;
                                voiceLightsb.setMax(SCROLL_LIGHT_MAX);
                                voiceLightsb.setProgress(SCREEN_LIGHT);
                            } catch (Settings.SettingNotFoundException e) {
                                // On failure SCREEN_LIGHT and SCREEN_LIGHT_CACHE keep their
                                // earlier values and the seek bar is not reset.
                                e.printStackTrace();
                            }

                        } else {
                            //右屏幕
                            SCROLL_FLAG = SCROLL_FLAG_TOPBOTTOM_RIGHT;
                            Log.i(TAG, "右屏幕向上下滑...");

                            //调整声音大小
                            //声音索引
                            SCROLL_VIDEO_VOICE_INDEX = 0;
                            //音量
                            SCREEN_VOICE = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            //更改声音样式
                            voiceLightImg.setImageResource(R.drawable.ny_video_voiceimg);
                            // The bar spans the music stream's volume steps.
                            voiceLightsb.setMax(SCROLL_VOICE_MAX);
                            voiceLightsb.setProgress(SCREEN_VOICE);

                        }

                        indexll.setVisibility(View.GONE);
                        voicell.setVisibility(View.VISIBLE);


                        showIndexDialog();
                        return true;
                    }
                    // Neither threshold has been passed yet, so it returns false and the next step
                    // re-tests from the same start point.
                    break;

                case SCROLL_FLAG_LEFTRIGHT:

                    if (isLive){
                        return false;
                    }

                    // A step with more than 1 px of vertical movement is dropped without being
                    // added to the distance.
                    if (Math.abs(distanceY) > 1) {
                        return false;
                    }

                    SCROLL_VIDEO_PLAY_INDEX += distanceX;
                    // Example: length 600000 ms and a 200 px drag to the right give -200 / 1000 *
                    // 300000 = -60000, which is negated to a 60000 ms (one minute) forward offset.
                    videoIndex = (double) SCROLL_VIDEO_PLAY_INDEX / SCROLL_VIDEO_SCROLL_RANGE * (SCROLL_VIDEO_LENGTH * SCROLL_VIDEO_PLAY_RANGE);
                    videoIndex = -videoIndex;
                    // Clamps to the video bounds, so a drag past either end just stops at 0 or the
                    // full length.
                    if ((newVideoIndex = videoIndex + SCROLL_VIDEO_PLAYING_INDEX_CACHE) > SCROLL_VIDEO_LENGTH) {
                        SCROLL_VIDEO_PLAYING_INDEX = SCROLL_VIDEO_LENGTH;
                    } else if (newVideoIndex < 0) {
                        SCROLL_VIDEO_PLAYING_INDEX = 0;
                    } else {
                        SCROLL_VIDEO_PLAYING_INDEX = newVideoIndex;
                    }

                    // A positive offset (seeking forward) picks the first image; a zero or
                    // negative offset picks the second.
                    if (videoIndex / 1000 > 0) {
                        indeximg.setImageResource(R.drawable.ny_indeximg_left);
                    } else {
                        indeximg.setImageResource(R.drawable.ny_indeximg_right);
                    }

                    indextv.setText(parse2TimeStr(SCROLL_VIDEO_PLAYING_INDEX) + "/" + parse2TimeStr(SCROLL_VIDEO_LENGTH));

                    return true;
                case SCROLL_FLAG_TOPBOTTOM_LEFT:
                    // Before API 23 no permission is checked. Without the write-settings grant,
                    // every step of the drag opens the system settings screen for this package and
                    // brightness is left unchanged.
                    boolean settingsCanWrite = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(mContext);

                    if (!settingsCanWrite) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                        // Needed to start an activity from a context that might not be an
                        // Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } else {
                        // Dragging up gives positive distanceY, so brightness rises as the finger
                        // moves up.
                        SCROLL_VIDEO_LIGHT_INDEX += distanceY;
                        Log.e(TAG, "toponScroll：" + SCROLL_VIDEO_LIGHT_INDEX);
                        // Example: start 100 and 200 px up give 200 / 1000 * 255 = 51, so
                        // newLightIndex = 151.
                        double lightIndex = SCROLL_VIDEO_LIGHT_INDEX / SCROLL_VIDEO_SCROLL_RANGE * SCROLL_LIGHT_MAX;
                        double newLightIndex = lightIndex + SCREEN_LIGHT_CACHE;

                        if (newLightIndex > SCROLL_LIGHT_MAX) {
                            SCREEN_LIGHT = SCROLL_LIGHT_MAX;
                        } else if (newLightIndex < 0) {
                            SCREEN_LIGHT = 0;
                        } else {
                            SCREEN_LIGHT = (int) newLightIndex;
                        }


                        // Only this window's brightness is overridden; the system brightness
                        // setting is read but never written here.
                        Window window = ((Activity) mContext).getWindow();
                        WindowManager.LayoutParams lp = window.getAttributes();

                        // Converts to the window's 0..1 scale, so 151 becomes about 0.59.
                        lp.screenBrightness = (float) SCREEN_LIGHT / SCROLL_LIGHT_MAX;
                        window.setAttributes(lp);
                        Log.d(TAG, "屏幕亮度: " + SCREEN_LIGHT);
                        voiceLightsb.setProgress(SCREEN_LIGHT);
                    }


                    return true;
                case SCROLL_FLAG_TOPBOTTOM_RIGHT:


                    // The compound assignment converts the sum back to int, so each step's
                    // fractional pixels are dropped.
                    SCROLL_VIDEO_VOICE_INDEX += distanceY;
                    // Example with a maximum of 15: 70 px up gives 70 / 1000 * 15 = 1.05, which is
                    // above 1, so it raises the volume by one step and restarts the distance. One
                    // step therefore takes about 67 px.
                    double voiceIndex = (double) SCROLL_VIDEO_VOICE_INDEX / SCROLL_VIDEO_SCROLL_RANGE * SCROLL_VOICE_MAX;
                    //判断降低升高
                    if (voiceIndex > 1) {
                        voiceIndex = 1;
                        SCROLL_VIDEO_VOICE_INDEX = 0;
                    } else if (voiceIndex < -1) {
                        voiceIndex = -1;
                        SCROLL_VIDEO_VOICE_INDEX = 0;
                    } else {
                        // Smaller distances change nothing but are kept, so slow drags still add
                        // up to a step.
                        voiceIndex = 0;
                    }
                    Log.d(TAG, "voiceIndex: " + voiceIndex);
                    // SCREEN_VOICE was read from the stream at drag start and is tracked locally
                    // from then on.
                    double newVoiceIndex = SCREEN_VOICE + voiceIndex;

                    //判断声音最大值
                    if (newVoiceIndex > SCROLL_VOICE_MAX) {
                        SCREEN_VOICE = SCROLL_VOICE_MAX;
                    } else if (newVoiceIndex < 0) {
                        SCREEN_VOICE = 0;
                    } else {
                        SCREEN_VOICE = (int) newVoiceIndex;
                    }
                    Log.d(TAG, "结束声音大小: " + SCREEN_VOICE);
                    // FLAG_SHOW_UI also brings up the system volume panel with each change.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, SCREEN_VOICE, AudioManager.FLAG_SHOW_UI);

                    voiceLightsb.setProgress(SCREEN_VOICE);
                    return true;
                default:
                    break;
            }
            return false;
        }



        public void onLongPress(MotionEvent e) {
            Log.e(TAG, "onLongPress");
        }

        /**
         * Returning false leaves a fast drag's ACTION_UP unhandled by the detector, so touch()
         * still commits the seek and resets the mode.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            Log.e(TAG, "onFling");
            return false;
        }

    }

    /**
     * When true, horizontal drags are refused, both when a mode is chosen and on every later seek
     * step.
     */
    private boolean isLive = false;

    public void setLive(boolean live) {
        isLive = live;
    }



    /**
     * Creates the detector, reads the maximum music volume once, and builds the hint dialog that
     * every gesture reuses.
     */
    public NYPlayerGestureControlUtil(Context context, View view) {

        myGestureListener = new MyGestureListener();

        mContext = context;

        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);


        SCROLL_VOICE_MAX = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);


        mGestureDetector = new GestureDetector(context, myGestureListener);

        // Registers the same listener for tap callbacks, which makes onSingleTapConfirmed wait out
        // the double-tap timeout.
        mGestureDetector.setOnDoubleTapListener(myGestureListener);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        videoDialogView = inflater.inflate(R.layout.ny_video_gesture_dialog, null);
        indexll = videoDialogView.findViewById(R.id.indexll);
        voicell = videoDialogView.findViewById(R.id.voicell);
        indeximg = videoDialogView.findViewById(R.id.indeximg);
        indextv = videoDialogView.findViewById(R.id.indextv);
        voiceLightImg = videoDialogView.findViewById(R.id.voice_light_img);
        voiceLightsb = videoDialogView.findViewById(R.id.voice_light_sb);

        // The dialog is centred by default; onScroll moves it over the video with x and y offsets
        // from the centre.
        indexDialog = new Dialog(context);
        Window dialogWindow = indexDialog.getWindow();
        indexDialogLp = dialogWindow.getAttributes();
        indexDialogLp.x = 0;    // 新位置X坐标
        indexDialogLp.y = 0;    // 新位置Y坐标
        dialogWindow.setGravity(Gravity.CENTER);

        dialogWindow.getDecorView().setBackground(null);
        dialogWindow.setAttributes(indexDialogLp);
        indexDialog.setContentView(videoDialogView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //设置背景无陰影
        dialogWindow.setDimAmount(0);
        //视觉背景透明
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        // 隐藏标题分割线
        try {
            // Looks the divider up by name; the null check and the catch leave the dialog
            // unchanged when no divider is found.
            int dividerId = indexDialog.getContext().getResources()
                    .getIdentifier("android:id/titleDivider", null, null);
            View divider = indexDialog.findViewById(dividerId);
            if (divider != null)
                divider.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With this off, a touch outside the hint does not close it; only touch() dismisses it.
        indexDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Returns true for every event so the view keeps getting the whole gesture. The caller's touch
     * handler should pass every event here and return this result.
     */
    public boolean touch(final MotionEvent event) {
        boolean isTouchEnd = event.getAction() == MotionEvent.ACTION_UP;
        // The end-of-drag branch runs only for an ACTION_UP the detector did not consume. After a
        // scroll that is the case, because onFling returns false.
        if (!mGestureDetector.onTouchEvent(event) && isTouchEnd) {

            //滑屏结束调整视频进度
            switch (SCROLL_FLAG) {
                case SCROLL_FLAG_LEFTRIGHT:
                    //调用接口执行视频快进快退
                    nyVideoControlListener.setScrollVideoPlayingIndex(SCROLL_VIDEO_PLAYING_INDEX);

                    break;
            }
            // Clearing the mode and the rect lets the next drag choose afresh.
            SCROLL_FLAG = SCROLL_FLAG_RESET;
            VideoViewRect = null;
            dismissIndexDialog();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            SCROLL_FLAG = SCROLL_FLAG_RESET;

            VideoViewRect = null;
            dismissIndexDialog();
        }
        return true;
    }

    private void showIndexDialog() {
        // Keeps the hint from taking input focus away from the player's window.
        indexDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        indexDialog.show();
    }

    /* 隐藏 */
    private void dismissIndexDialog() {
        // Dismissing is called on every finished or cancelled gesture, including taps that never
        // showed the hint.
        if (indexDialog != null) {
            indexDialog.dismiss();
        }
    }

    /**
     * 设置控制监听
     */
    public void setOnVideoControlListener(OnNYVideoControlListener videoControlListener){
      this.nyVideoControlListener = videoControlListener;
    }



    /**
     * 把毫秒时间转换成 小时:分钟:秒数
     */
    public static String parse2TimeStr(double time) {
        // GMT keeps the local time-zone offset out of a duration. Example: 3725000 ms gives
        // 01:02:05 and 125000 ms gives 02:05. A value of exactly one hour takes the HH:mm:ss
        // branch, and HH wraps after 24 hours.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        if (time / 1000 >= 3600) {
            sdf.applyPattern("HH:mm:ss");
        } else {
            sdf.applyPattern("mm:ss");
        }

        // DateFormat.format(Object) accepts a Number and treats it as milliseconds, so the double
        // is formatted directly.
        return sdf.format(time);
    }
}
