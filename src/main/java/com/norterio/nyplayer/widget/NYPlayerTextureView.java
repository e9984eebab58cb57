/*
 * Hosts a video SurfaceView under a bottom control bar (play/pause checkbox, seek bar, time text)
 * and sends every touch to a gesture helper. Taps, double taps, gesture seeks and seek-bar drags
 * all go to an INYSurfaceListener. The view keeps the play index and total length, which the
 * helper reads and writes through its callback interface. The listener should be set before
 * setVideoView, because the surface callback captures the reference it holds at that moment.
 * setTotalVideoLength marks live mode when the length is zero and posts the lazy creation of the
 * bar.
 */
package com.norterio.nyplayer.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norterio.nyplayer.R;
import com.norterio.nyplayer.callback.NYSurfaceCallback;
import com.norterio.nyplayer.listeners.INYSurfaceListener;
import com.norterio.nyplayer.utils.NYPlayerGestureControlUtil;

/**
 * onTouchEvent returns the gesture helper's result without calling performClick, which this
 * suppression covers.
 */
@SuppressLint("ClickableViewAccessibility")
public class NYPlayerTextureView extends FrameLayout {
    private Context mContext;

    private View mBottomControlView;
    private CheckBox mCbPlayStatus = null;
    private SeekBar mSbVideoProgress = null;
    private TextView mTvVideoProgress = null;
    private SurfaceView mSurfaceView;

    private NYPlayerGestureControlUtil mNYPlayerGestureControlUtil;

    /**
     * Current position, in the same units as the total length. updateVideoProgress and gesture
     * seeks write it, and the gesture helper reads it.
     */
    private double mPlayIndex = 0;
    /**
     * Zero means live. setTotalVideoLength derives mIsLiving from this value.
     */
    private double mTotalVideoLength = 0;
    /**
     * Resource ids, text size and color read from XML attributes. They are applied only when the
     * bar is first inflated.
     */
    private int mPlayStatusIcon;
    private int mProgressBg;
    private int mProgressThumb;
    private int mProgressTextColor;
    private float mProgressTextSize;


    private INYSurfaceListener mNYSurfaceListener;

    private boolean mIsLiving = false;
    /**
     * Preformatted total time, appended after the slash in the progress text.
     */
    private String mVideoTotal = "00:00";
    /**
     * True while the user drags the seek bar. It stops playback updates from moving the thumb.
     */
    private boolean isTouchTracking = false;
    /**
     * Bar height recorded by hideBottomControl and restored by showBottomControl. It is zero until
     * the first hide.
     */
    private int mBottomControlHeight = 0;

    public NYPlayerTextureView(Context context) {
        this(context, null);
    }

    public NYPlayerTextureView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public NYPlayerTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init must run before the attributes are read, because sp2px reads mContext, which init
        // sets.
        init(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NYPlayerTextureView);
        mPlayStatusIcon = typedArray.getResourceId(R.styleable.NYPlayerTextureView_playStatusIcon, R.drawable.ny_selector_video_play_status);
        mProgressBg = typedArray.getResourceId(R.styleable.NYPlayerTextureView_progressStyle, R.drawable.ny_video_progress_progress);
        mProgressThumb = typedArray.getResourceId(R.styleable.NYPlayerTextureView_progressThumb, R.drawable.ny_video_progress_thumb);
        mProgressTextSize = typedArray.getDimension(R.styleable.NYPlayerTextureView_progressTextSize, sp2px(10));
        mProgressTextColor = typedArray.getColor(R.styleable.NYPlayerTextureView_progressTextColor, Color.parseColor("#eeffffff"));

        typedArray.recycle();
    }

    /**
     * Multiplies by scaledDensity and adds 0.5. For example, 10sp at a scale of 3.0 gives 30.5px,
     * returned as a float.
     */
    private float sp2px(int sp) {
        float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
        return sp * fontScale + 0.5F;
    }

    public void init(Context context) {
        mContext = context;
        mNYPlayerGestureControlUtil = new NYPlayerGestureControlUtil(context, this);
        mNYPlayerGestureControlUtil.setOnVideoControlListener(new NYPlayerGestureControlUtil.OnNYVideoControlListener() {
            @Override
            public double getScrollVideoLength() {
                return mTotalVideoLength;
            }

            @Override
            public double getScrollVideoPlayingIndex() {
                return mPlayIndex;
            }

            @Override
            public void setScrollVideoPlayingIndex(double index) {
                // The local index is updated first, so later gesture reads see the new position
                // even without a progress update.
                mPlayIndex = index;
                if (mNYSurfaceListener != null) {
                    mNYSurfaceListener.onSeekTo(index);
                }
            }

            @Override
            public void onDoubleTap() {
                if (mNYSurfaceListener != null) {
                    mNYSurfaceListener.onTogglePlayStatus();
                }
            }

            @Override
            public void onSingleTap() {
                if (mNYSurfaceListener != null) {
                    mNYSurfaceListener.onTouchVideoView();
                }
            }

            @Override
            public Rect getVideoViewRect() {
                Rect rect = new Rect();
                // Returns null when no part of the view is visible on screen.
                if (getGlobalVisibleRect(rect)) {
                    return rect;
                }

                return null;
            }
        });
    }


    public void setVideoView(SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
        // The callback gets the listener held now. A listener set later through
        // setNYSurfaceListener does not reach it.
        mSurfaceView.getHolder().addCallback(new NYSurfaceCallback(mNYSurfaceListener));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT
                , LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mSurfaceView.setLayoutParams(layoutParams);
        // Index 0 puts the surface beneath every other child, so the bar draws on top of the
        // video.
        addView(mSurfaceView, 0);
    }

    /**
     * Inflates the bar once; every later call only reconfigures it. A negative length returns
     * before anything changes.
     */
    public void createBottomControlView(long currentProgress, long totalVideoLength) {
        if (totalVideoLength < 0) {
            return;
        }
        if (mBottomControlView == null) {
            // Inflated without a parent, so its layout params are set explicitly below before it
            // is added.
            mBottomControlView = LayoutInflater.from(mContext).inflate(R.layout.ny_layout_video_control_bottom, null);
            mCbPlayStatus = mBottomControlView.findViewById(R.id.cb_video_play_status);
            mSbVideoProgress = mBottomControlView.findViewById(R.id.sb_video_progress);
            mTvVideoProgress = mBottomControlView.findViewById(R.id.tv_current_and_total);

            mCbPlayStatus.setBackground(mContext.getDrawable(mPlayStatusIcon));
            mTvVideoProgress.setTextSize(TypedValue.COMPLEX_UNIT_PX, mProgressTextSize);
            mTvVideoProgress.setTextColor(mProgressTextColor);
            mSbVideoProgress.setProgressDrawable(mContext.getDrawable(mProgressBg));
            mSbVideoProgress.setThumb(mContext.getDrawable(mProgressThumb));

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT
                    , LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            mBottomControlView.setLayoutParams(layoutParams);
            addView(mBottomControlView);
        }
        mSbVideoProgress.setVisibility(mIsLiving ? INVISIBLE : VISIBLE);
        mSbVideoProgress.setMax(mIsLiving ? 0 : (int) totalVideoLength);
        // Progress is first set to the full length, then overwritten by updateVideoProgress unless
        // a drag is in progress. In live mode max and progress are both 0.
        mSbVideoProgress.setProgress(mIsLiving ? 0 : (int) totalVideoLength);
        mVideoTotal = NYPlayerGestureControlUtil.parse2TimeStr(mIsLiving ? 0.0 : totalVideoLength);
        updateVideoProgress(mIsLiving ? 0 : currentProgress);
        // 播放/暂停监听
        mCbPlayStatus.setOnClickListener(v -> {
            if (mNYSurfaceListener != null) {
                mNYSurfaceListener.onTogglePlayStatus();
            }
        });

        // 进度条监听
        mSbVideoProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // onStartSeekBar fires on every change while dragging, not just once.
                if (isTouchTracking && mNYSurfaceListener != null) {
                    mNYSurfaceListener.onStartSeekBar();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouchTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTouchTracking = false;
                if (mNYSurfaceListener != null) {
                    // Seeks to the thumb position at release, in seek-bar units, which are the
                    // truncated length units.
                    mNYSurfaceListener.onSeekTo(seekBar.getProgress());
                    mNYSurfaceListener.onStartSeekBar();
                }
            }
        });
    }

    /**
     * 根据播放状态改变底部状态栏的图标显示
     *
     * @param isChecked true when playing
     */
    public void updateVideoPlayStatus(boolean isChecked) {
        if (mCbPlayStatus != null) {
            mCbPlayStatus.setChecked(isChecked);
        }
    }

    /**
     * 更新播放进度
     * <p>
     * 当前进度和总进度会在控制栏显示 00:00/00:00
     *
     * @param currentPosition the current progress
     */
    public void updateVideoProgress(long currentPosition) {
        // Stored even before the bar exists, so gesture seeks start from the latest position.
        mPlayIndex = currentPosition;
        if (mTvVideoProgress != null) {
            // The current time goes into %s and mVideoTotal is concatenated into the format
            // string, giving current/total.
            String streamTime = String.format("%s/" + mVideoTotal, NYPlayerGestureControlUtil.parse2TimeStr(currentPosition));
            mTvVideoProgress.setText(streamTime);
        }
        // Skipped while dragging, so playback ticks do not pull the thumb from under the finger.
        if (mSbVideoProgress != null && !isTouchTracking) {
            mSbVideoProgress.setProgress((int) currentPosition);
        }
    }

    /**
     * display the bottom control view
     */
    public void showBottomControl() {
        if (mBottomControlView != null) {
            if (mBottomControlHeight > 0) {
                ViewGroup.LayoutParams layoutParams = mBottomControlView.getLayoutParams();
                layoutParams.height = mBottomControlHeight;
                mBottomControlView.setLayoutParams(layoutParams);
            }
            // Cancels a pending hide, otherwise a show within 300 ms of a hide would be undone by
            // the delayed GONE.
            removeCallbacks(mHideBottomControlViewRunnable);
            mBottomControlView.setVisibility(VISIBLE);
            mBottomControlView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.ny_anim_translate_from_bottom_in));
        }
    }

    /**
     * Make the bottom column disappear
     */
    public void hideBottomControl() {
        if (mBottomControlView != null) {
            // The height is read before hiding, because a GONE view reports no useful height
            // later.
            mBottomControlHeight = mBottomControlView.getHeight();
            mBottomControlView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.ny_anim_translate_from_bottom_out));
            // The 300 ms delay lets the slide-out animation play before the bar becomes GONE.
            postDelayed(mHideBottomControlViewRunnable, 300);
        }
    }

    /**
     * Only posted by hideBottomControl after its null check on the bar.
     */
    private final Runnable mHideBottomControlViewRunnable = () -> mBottomControlView.setVisibility(GONE);

    public double getTotalVideoLength() {
        return mTotalVideoLength;
    }

    /**
     * 如果是直播，视频长度给 0 ，如果是回放，视频长度给视频总长
     *
     * @param totalVideoLength 视频总长度
     */
    public void setTotalVideoLength(final double totalVideoLength) {
        this.mTotalVideoLength = totalVideoLength;
        // Only an exact 0.0 counts as live. Any other value, including negative, is playback.
        mIsLiving = mTotalVideoLength == 0;
        mNYPlayerGestureControlUtil.setLive(mIsLiving);
        // Posted to the UI queue, so the bar is created at progress 0 on the view's thread and
        // then hidden at once.
        post(() -> {
            createBottomControlView(0, (long) totalVideoLength);
            hideBottomControl();
        });
    }

    /**
     * When the video screen is adjusted, the surface that adapts to the width and height of the video is dynamically adjusted to accurately display the video screen.
     *
     * @param videoWidth  video width
     * @param videoHeight video height
     */
    public void onChangeSize(int videoWidth, int videoHeight) {
        // Fits the video inside the view while keeping its aspect ratio. Example 1: view
        // 1080x1920, video 1920x1080. Width 1920*1920/1080 = 3413 exceeds 1080, so the height
        // becomes 1080*1080/1920 = 607 and the surface is 1080x607. Example 2: view 1920x1080,
        // video 640x480. Width is 1440, so the surface is 1440x1080. videoHeight must be nonzero
        // and setVideoView must have run first.
        int viewWidth;
        int left = 0;
        int top = 0;
        int right = getWidth();
        int bottom = getHeight();

        viewWidth = right - left;

        int width = videoWidth * bottom / videoHeight;
        int height;
        if (width > getWidth()) {
            height = videoHeight * viewWidth / videoWidth;
            // top and bottom serve only to compute the height. The surface stays centered through
            // its CENTER gravity.
            top = (getHeight() - height) / 2;
            bottom = top + height;
        } else {
            left = (getWidth() - width) / 2;
            right = left + width;
        }

        ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
        layoutParams.width = right - left;
        layoutParams.height = bottom - top;
        mSurfaceView.setLayoutParams(layoutParams);
    }

    public INYSurfaceListener getNYSurfaceListener() {
        return mNYSurfaceListener;
    }

    public void setNYSurfaceListener(INYSurfaceListener nySurfaceListener) {
        this.mNYSurfaceListener = nySurfaceListener;
    }

    /*************************************** 内部事件 ***************************************************/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed or passed on according to the gesture helper's return value.
        return mNYPlayerGestureControlUtil.touch(event);
    }

    public SurfaceHolder getHolder() {
        // Null until setVideoView has run.
        return mSurfaceView == null ? null : mSurfaceView.getHolder();
    }

    /**
     * 根据缓冲时间长度更新底部进度条
     *
     * @param cacheLength 缓冲时间长度
     */
    public void updateSecondProgress(long cacheLength) {
        if (mSbVideoProgress != null) {
            // Secondary progress uses the same units as the seek bar's max.
            mSbVideoProgress.setSecondaryProgress((int) cacheLength);
        }
    }

    public boolean isShowBottomControl() {
        // Still reports true during the slide-out animation, until the delayed GONE runs.
        return mBottomControlView == null ? false : mBottomControlView.getVisibility() == VISIBLE;
    }

    public boolean isLiving() {
        return mIsLiving;
    }
}
