/*
 * Wraps an IjkMediaPlayer and drives an NYPlayerTextureView with it. Most public actions that
 * change playback or wiring first pass through isAuthSuccess. That method waits on a background
 * thread until NYPlayerBase reports that the licence check has finished, then runs the action on
 * the main thread only if the stored status is success. Setting the texture view registers surface
 * callbacks whose onChanged triggers load, which rebuilds the player for mUrl and prepares it
 * asynchronously. Player callbacks push duration, buffered and played positions into the view,
 * while the main Handler runs a 100 ms progress loop and a 3 s control-hide task that start,
 * completion, release and touch handlers cancel or reschedule.
 */
package com.norterio.nyplayer;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.apkfuns.logutils.LogUtils;
import com.norterio.nyplayer.callback.IAuthInfoCallback;
import com.norterio.nyplayer.callback.INYPlayerSnapshotCallback;
import com.norterio.nyplayer.config.NYPlayerConfig;
import com.norterio.nyplayer.constants.AuthStatus;
import com.norterio.nyplayer.listeners.INYSurfaceListener;
import com.norterio.nyplayer.listeners.NYPlayerListener;
import com.norterio.nyplayer.observer.SnapshotObserver;
import com.norterio.nyplayer.widget.NYPlayerTextureView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class NYPlayer{

    /**
     * Shared by the progress loop, the control-hide task and the snapshot observer;
     * removeCallbacks on this handler is the only way those tasks are stopped.
     */
    private Handler mMainHandler;       //主线程hander
    private Context mContext;
    private NYPlayerTextureView mNYPlayerTextureView;   //播放器视图
    private IMediaPlayer mMediaPlayer = null;           //ijkplayer
    /**
     * Starts empty, so the first changePlaySource with any non-empty url differs from it and
     * triggers load.
     */
    private String mUrl = "";                           //视频url地址
    /**
     * Read each time createPlayer builds a player, so config changes take effect on the next load.
     */
    private NYPlayerConfig mNYPlayerConfig;             //播放器配置
    /**
     * Optional; every player callback checks it for null, and onInfo and onError return false when
     * it is absent.
     */
    private NYPlayerListener listener;
    private SnapshotObserver mSnapshotObserver;

    public NYPlayer(@NonNull Context context, Handler main) {
        mContext = context;
        mMainHandler = main;
        mNYPlayerConfig = new NYPlayerConfig();
    }

    /**
     * Polls NYPlayerBase.isLoaded every 300 ms on an io thread, then emits true when the auth
     * state is anything but success. On the main thread a true result only logs, so the callback
     * runs only when the state is success and receives that state. An exception from the poll or
     * sleep is logged and the callback does not run.
     */
    private void isAuthSuccess(IAuthInfoCallback callback) {
        Observable.create((ObservableEmitter<Boolean> emitter) -> {
                    while(!NYPlayerBase.isLoaded){
                        Thread.sleep(300);
                    }
                    // Inverted flag: true means not authorized, which is why the subscriber treats
                    // a true result as failure.
                    emitter.onNext(NYPlayerBase.getInstance(mContext).playerSDKAuthState() != AuthStatus.NYPlayerSDKAuthStatusSuccess);
                }
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    if (result) {
                        LogUtils.e("auth licence failed");
                    } else {
                        if (callback != null) {
                            callback.onAuthInfo(
                                    NYPlayerBase.getInstance(mContext).playerSDKAuthState());
                        }
                    }
                }, e ->{
                    LogUtils.e(e);
                });
    }

    /**
     * Builds the observer on the main handler and the context's ContentResolver; release calls
     * onDestroy on the most recently set one.
     */
    public void setNYSnapshotCallback(INYPlayerSnapshotCallback callback) {
        mSnapshotObserver = new SnapshotObserver(mMainHandler, mContext.getContentResolver(), callback);
    }

    /**
     * Queries the player directly with no auth gate; returns false before any player exists or
     * after release.
     */
    public boolean isPlaying() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Goes through the auth gate twice, here and again inside changePlaySource, so loading happens
     * only after both checks succeed.
     */
    public void setVideoPath(String url) {
        isAuthSuccess(statusCode -> changePlaySource(url));
    }

    /**
     * Reloads only when url differs from the current mUrl, so passing the same url again is
     * ignored.
     */
    public void changePlaySource(String url) {
        isAuthSuccess(statusCode -> {
            if (!url.equals(mUrl)) {
                this.mUrl = url;
                load();
            }
        });
    }

    /**
     * 加载数据源
     */
    private void load() {
        // Any previous player is released before a new one is built, so one native player is held
        // at a time.
        createPlayer();
        try {
            this.mMediaPlayer.setDataSource(this.mUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Uses the texture view's holder, so setNYPlayerTextureView must have run first; the
        // prepared listener then decides whether playback starts.
        mMediaPlayer.setDisplay(this.mNYPlayerTextureView.getHolder());
        mMediaPlayer.prepareAsync();
    }

    /**
     * 创建播放器
     */
    private void createPlayer() {
        // Stop, detach the display, then release, before the field is replaced at the end of this
        // method.
        if(this.mMediaPlayer != null) {
            this.mMediaPlayer.stop();
            this.mMediaPlayer.setDisplay(null);
            this.mMediaPlayer.release();
        }
        IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
        // The native layer logs errors only.
        ijkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);

        //开启硬解码
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "videotoolbox", 1);
        //audio opensl es模式
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", mNYPlayerConfig.isOpenSlesAudioDecode() ? 1 : 0);
        //设置像素格式为RV32
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        //开启or关闭丢帧
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", mNYPlayerConfig.isEnableFrameDrop() ? 1 : 0);

        //start-on-prepared, 0 off, 1 on
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

        //设置Buffer值
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", mNYPlayerConfig.getMaxBufferSize());
        //开启or关闭快进快退精度
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        //开启or关闭MediaCodec硬解码
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", mNYPlayerConfig.isDXVA()? 1 : 0);
        // The rotation and resolution-change options apply to MediaCodec decoding, so they are set
        // only when isDXVA is true.
        if (mNYPlayerConfig.isDXVA()){
            //MediaCodec自动旋转及分辨率变化处理
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", mNYPlayerConfig.isAutoRotate()?1:0);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
        }
        //重连次数 断网后自动再次播放
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", mNYPlayerConfig.getReconnectCount());

        //关闭HTTP范围请求检测
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        //清除DNS缓存
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
        //设置探测数据的大小
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", mNYPlayerConfig.getProbeSize());
        //快进优化
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "fastseek");
        //开启跳过循环过滤来加速视频解码
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", mNYPlayerConfig.isSkipLoopFilter() ? 48 : 0);

        // Assigned only after all options are set; setMediaPlayerListener reads this field, so
        // these two lines must stay in this order.
        this.mMediaPlayer = ijkMediaPlayer;
        setMediaPlayerListener();
    }

    /**
     * 设置播放器listener
     */
    private void setMediaPlayerListener() {
        // 准备好的监听
        mMediaPlayer.setOnPreparedListener(iMediaPlayer -> {
            // mDurationUS is in microseconds; dividing by 1000 gives milliseconds, e.g.
            // 120,000,000 becomes 120,000.
            this.mNYPlayerTextureView.setTotalVideoLength(this.mMediaPlayer.getMediaInfo().mMeta.mDurationUS / 1000);
            if (listener != null) {
                listener.isLiving(mNYPlayerTextureView.isLiving());
                listener.onPrepared();
            }

            //是否自动播放
            if (mNYPlayerConfig != null && mNYPlayerConfig.isAutoPlay()) {
                // Needed because start-on-prepared is 0; without autoplay the caller must call
                // start, which passes the auth gate again.
                start();
            }
        });

        //信息监听
        mMediaPlayer.setOnInfoListener((iMediaPlayer, what, extra) -> {
            // Every info event, whatever its code, calls updateVideoPlayStatus(false) before the
            // listener sees it.
            mNYPlayerTextureView.updateVideoPlayStatus(false);
            return listener != null ? listener.onInfo(what, extra) : false;
        });

        //监听seek完成
        mMediaPlayer.setOnSeekCompleteListener(iMediaPlayer -> {
            // Resumes playback after every seek, including one made while paused.
            start();
            if (listener != null) {
                listener.onSeekComplete(iMediaPlayer.getCurrentPosition());
            }
        });

        // 缓冲监听
        mMediaPlayer.setOnBufferingUpdateListener((iMediaPlayer, progress) -> {
            // The percentage is turned into milliseconds. For example, progress 50 with a 120 s
            // duration gives 50 * 120,000,000 / 1000 / 100 = 60,000 ms.
            long secondProgress = progress * this.mMediaPlayer.getMediaInfo().mMeta.mDurationUS / 1000 / 100;
            // The view gets the buffered position in milliseconds, while the listener gets the raw
            // percentage.
            mNYPlayerTextureView.updateSecondProgress(secondProgress);
            if (listener != null) {
                listener.onBufferingUpdate(progress);
            }
        });


        // 播放错误监听
        mMediaPlayer.setOnErrorListener((iMediaPlayer, what, extra) -> listener != null ?  listener.onError(what, extra) : false);


        // 播放完成监听
        mMediaPlayer.setOnCompletionListener(iMediaPlayer -> {
            // The 100 ms loop is stopped first so it cannot overwrite the final position set on
            // the next line.
            mMainHandler.removeCallbacks(mVideoProgressUpdateRunnable);
            mNYPlayerTextureView.updateVideoProgress(this.mMediaPlayer.getMediaInfo().mMeta.mDurationUS / 1000);
            mNYPlayerTextureView.updateVideoPlayStatus(true);
            // Posted to the handler: any pending hide is cancelled, and if the control was hidden
            // it is shown with a new hide scheduled 3 s later.
            mMainHandler.post(() -> {
                //如果底部控件显示,则将自动隐藏任务取消掉,并在设置自动隐藏任务
                mMainHandler.removeCallbacks(mHideBottomControlRunnable);
                if (!mNYPlayerTextureView.isShowBottomControl()) {
                    mNYPlayerTextureView.showBottomControl();
                    //设置延迟隐藏任务
                    mMainHandler.postDelayed(mHideBottomControlRunnable, 3000);
                }
            });

            //是否循环播放
            if (mNYPlayerConfig != null && mNYPlayerConfig.isLoop()) {
                // With looping on, start resumes the player, and the listener still receives
                // onCompletion afterwards.
                start();
            }
            if (listener != null) {
                listener.onCompletion();
            }
        });

        // 视频宽高变化监听
        mMediaPlayer.setOnVideoSizeChangedListener((iMediaPlayer, width, height, sarNum, sarDen) -> {
            mNYPlayerTextureView.onChangeSize(width, height);
            if (listener != null) {
                listener.onVideoResolution(width, height, sarNum, sarDen);
            }
        });
    }

    /**
     * The listener is stored only after auth succeeds, so events fired before then are not
     * forwarded.
     */
    public void setListener(NYPlayerListener listener) {
        isAuthSuccess(statusCode -> {
            this.listener = listener;
        });
    }
    /**
     * After starting, non-live content restarts the 100 ms progress loop, while live content
     * cancels it.
     */
    public void start() {
        isAuthSuccess(statusCode -> {
            if (mMediaPlayer != null) {
                mMediaPlayer.start(); //启动
                if (!this.mNYPlayerTextureView.isLiving()) {
                    //如果不是直播，更新进度
                    updateVideoProgress();
                } else {
                    //直播移除进度
                    mMainHandler.removeCallbacks(mVideoProgressUpdateRunnable);
                }
            }
        });

    }

    /**
     * Resets and releases the player, then nulls the field so every null-checked method does
     * nothing until load creates a new player. Both handler tasks are cancelled so neither runs
     * against the released player.
     */
    public void release() {
        isAuthSuccess(statusCode -> {
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
                mMainHandler.removeCallbacks(mVideoProgressUpdateRunnable);

                //释放时取消底部控件的自动隐藏任务
                mMainHandler.removeCallbacks(mHideBottomControlRunnable);

            }
            // The snapshot observer is destroyed even when no player exists.
            if(mSnapshotObserver!=null){
                mSnapshotObserver.onDestroy();
            }
        });

    }

    public void pause() {
        isAuthSuccess(statusCode -> {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
        });

    }

    public void stop() {
        isAuthSuccess(statusCode -> {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
        });
    }

    public void reset() {
        isAuthSuccess(statusCode -> {
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
            }
        });
    }

    /**
     * Returns 0 without a player and, like getCurrentPosition, skips the auth gate.
     */
    public long getDuration() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getDuration();
        }
        return 0;
    }

    public long getCurrentPosition() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public void seekTo(long time) {
        isAuthSuccess((statusCode) ->{
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(time);
            }
        });
    }

    /**
     * 视频进度，每100毫秒更新一次
     */
    private Runnable mVideoProgressUpdateRunnable = () -> {
        // Reads the player on each tick, then reschedules itself through updateVideoProgress,
        // forming a loop that only the removals in start, completion and release end.
        if (mNYPlayerTextureView != null) {
            mNYPlayerTextureView.updateVideoProgress(mMediaPlayer.getCurrentPosition());
            updateVideoProgress();
        }
    };


    //更新video进度
    private void updateVideoProgress() {
        // Removing first leaves at most one pending tick, so repeated calls do not speed up the
        // loop.
        mMainHandler.removeCallbacks(mVideoProgressUpdateRunnable);
        mMainHandler.postDelayed(mVideoProgressUpdateRunnable, 100);
    }


    /**
     * 底部控制栏自动隐藏任务
     */
    private Runnable mHideBottomControlRunnable = () -> mNYPlayerTextureView.hideBottomControl();


    /**
     * Everything here runs inside the auth gate, so the view gets its listener and SurfaceView
     * only after the licence check succeeds.
     */
    public void setNYPlayerTextureView(NYPlayerTextureView mNYPlayerTextureView) {
        isAuthSuccess(statusCode -> {
            this.mNYPlayerTextureView = mNYPlayerTextureView;
            mNYPlayerTextureView.setNYSurfaceListener(new INYSurfaceListener() {

                    //监听布局变化完成
                    @Override
                    public void onChanged() {
                        // Each layout change rebuilds the player from mUrl, so loading depends on
                        // the surface reporting a change.
                        load();
                    }

                    //监听seek
                    @Override
                    public void onSeekTo(double playIndex) {
                        // Seeks the player and moves the view's progress at once, without waiting
                        // for seek completion; the double is truncated to a long.
                        seekTo((long) playIndex);
                        mNYPlayerTextureView.updateVideoProgress((long) playIndex);
                    }

                    @Override
                    public void onTogglePlayStatus() {
                        //播放 or 暂停
                        if (isPlaying()) {
                            // pause and start run asynchronously through the auth gate, so the
                            // isPlaying read below may still reflect the state from before the
                            // toggle.
                            pause();
                        } else {
                            start();
                        }
                        mNYPlayerTextureView.updateVideoPlayStatus(isPlaying());
                        //如果底部控件显示,则将自动隐藏任务取消掉,并在设置自动隐藏任务
                        if (mNYPlayerTextureView.isShowBottomControl()) {
                            mMainHandler.removeCallbacks(mHideBottomControlRunnable);
                            //开启任务：3秒自动隐藏底部控件
                            mMainHandler.postDelayed(mHideBottomControlRunnable, 3000);
                        }
                    }

                    @Override
                    public void onTouchVideoView() {
                        //如果底部控件显示,则将自动隐藏任务取消掉,并在设置自动隐藏任务
                        mMainHandler.removeCallbacks(mHideBottomControlRunnable);//先移除延迟任务
                        //刷新当前状态，显示或隐藏底部控件
                        if (!mNYPlayerTextureView.isShowBottomControl()) {
                            // Showing is posted while hiding is immediate, and the 3 s hide timer
                            // is set only when the control is being shown.
                            mMainHandler.post(()->{
                                mNYPlayerTextureView.showBottomControl();
                            });
                            //设置延迟隐藏任务
                            mMainHandler.postDelayed(mHideBottomControlRunnable, 3000);
                        } else {
                            mNYPlayerTextureView.hideBottomControl();
                        }
                    }

                    @Override
                    public void onStartSeekBar() {
                        //移动进度条时，若底部控件显示，重置自动隐藏任务：3秒自动隐藏底部控件
                        if (mNYPlayerTextureView.isShowBottomControl()) {
                            mMainHandler.removeCallbacks(mHideBottomControlRunnable);
                            //开启任务：3秒自动隐藏底部控件
                            mMainHandler.postDelayed(mHideBottomControlRunnable, 3000);
                        }
                    }
            });

            // The SurfaceView is handed over only after the listener is attached, so its layout
            // events reach onChanged.
            mNYPlayerTextureView.setVideoView(new SurfaceView(mContext));
        });
    }


    public NYPlayerConfig getNYPlayerConfig() {
        return mNYPlayerConfig;
    }

    /**
     * Affects only the next createPlayer; the current player keeps the options it was built with.
     */
    public void setNYPlayerConfig(NYPlayerConfig nyPlayerConfig) {
        this.mNYPlayerConfig = nyPlayerConfig;
    }

}
