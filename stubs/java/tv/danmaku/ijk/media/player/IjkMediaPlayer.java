/*
 * Keeps playback as a millisecond clock: start, pause and seekTo fold uptimeMillis into mPosition,
 * and a delayed task on the main looper stands in for end of stream, where ijkplayer follows its
 * native decoder's clock and reports its events.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer. ijkplayer decodes and renders in native code, which
 * can't run on the JVM; this one "plays" YUV4MPEG2 (.y4m) files, named by a path or a file: URL,
 * from their header and size alone: nothing is decoded and nothing is drawn. Its events come on
 * the main looper, and while it plays the position follows SystemClock.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";

    public static final int IJK_LOG_ERROR = 6;
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    /**
     * The FourCC "RV32".
     */
    public static final int SDL_FCC_RV32 = 0x32335652;

    private static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_IO = -1004;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MediaInfo mMediaInfo = new MediaInfo();
    private String mPath;
    private SurfaceHolder mDisplay;
    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mRenderingStarted;
    private long mPosition;
    private long mPlayingSince;

    private OnPreparedListener mOnPreparedListener;
    private OnInfoListener mOnInfoListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnErrorListener mOnErrorListener;
    private OnCompletionListener mOnCompletionListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    private final Runnable mCompletion = () -> {
        mPosition = getDuration();
        mPlaying = false;
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(this);
        }
    };

    /**
     * Does nothing here, whereas ijkplayer sets the log level of its native layer with it.
     */
    public static void native_setLogLevel(int level) {
        // There is no native log to set.
    }

    /**
     * Only logs the option, whereas ijkplayer hands options to its native layer, where they change
     * how the source is opened, decoded or played.
     */
    public void setOption(int category, String name, long value) {
        Log.i(TAG, "option " + name + "=" + value);
    }

    /**
     * Like the numeric overload, it only logs the option.
     */
    public void setOption(int category, String name, String value) {
        Log.i(TAG, "option " + name + "=" + value);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mPath = path;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mDisplay = holder;
    }

    /**
     * Reads the header (W, H, F num:den, C) and counts the whole frames that the file's size holds.
     */
    @Override
    public void prepareAsync() {
        long width = 0, height = 0, rateNum = 0, rateDen = 0, frames;
        try {
            File file = mPath.startsWith("file:") ? new File(URI.create(mPath)) : new File(mPath);
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            try (InputStream in = new FileInputStream(file)) {
                for (int b = in.read(); b != '\n'; b = in.read()) {
                    if (b < 0 || header.size() > 1024) {
                        throw new IOException("no YUV4MPEG2 header");
                    }
                    header.write(b);
                }
            }
            String[] tags = header.toString("US-ASCII").split(" ");
            double planes = 1.5;
            for (int i = 1; i < tags.length; i++) {
                String value = tags[i].substring(1);
                switch (tags[i].charAt(0)) {
                    case 'W':
                        width = Long.parseLong(value);
                        break;
                    case 'H':
                        height = Long.parseLong(value);
                        break;
                    case 'F':
                        String[] rate = value.split(":");
                        rateNum = Long.parseLong(rate[0]);
                        rateDen = Long.parseLong(rate[1]);
                        break;
                    case 'C':
                        planes = value.startsWith("444") ? 3 : value.startsWith("422") ? 2 : value.startsWith("mono") ? 1 : 1.5;
                        break;
                }
            }
            if (!"YUV4MPEG2".equals(tags[0]) || width <= 0 || height <= 0 || rateNum <= 0 || rateDen <= 0) {
                throw new IOException("not a YUV4MPEG2 header: " + header);
            }
            long frameSize = "FRAME\n".length() + (long) (width * height * planes);
            frames = (file.length() - header.size() - 1) / frameSize;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "can't play " + mPath, e);
            mHandler.post(() -> {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                }
            });
            return;
        }
        final int w = (int) width, h = (int) height;
        final long durationUs = frames * rateDen * 1000000L / rateNum;
        mHandler.post(() -> {
            mPrepared = true;
            mMediaInfo.mMeta.mDurationUS = durationUs;
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(this, w, h, 1, 1);
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(this);
            }
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(this, 100);
            }
        });
    }

    /**
     * Plays on from where the position stands, or from the start once it has reached the end.
     */
    @Override
    public void start() {
        if (!mPrepared || mPlaying) {
            return;
        }
        if (getDuration() > 0 && mPosition >= getDuration()) {
            mPosition = 0;
        }
        mPlaying = true;
        mPlayingSince = SystemClock.uptimeMillis();
        scheduleCompletion();
        if (!mRenderingStarted) {
            mRenderingStarted = true;
            mHandler.post(() -> {
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
                // The real player keeps reporting buffering while it plays; a local file is all buffered.
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(this, 100);
                }
            });
        }
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mCompletion);
        if (mPlaying && getDuration() > 0) {
            mHandler.postDelayed(mCompletion, getDuration() - mPosition);
        }
    }

    @Override
    public void pause() {
        mPosition = getCurrentPosition();
        mPlaying = false;
        mHandler.removeCallbacks(mCompletion);
    }

    @Override
    public void stop() {
        // Only pauses, so a later start resumes from the kept position without a new prepareAsync,
        // whereas ijkplayer's stop aborts native playback.
        pause();
    }

    @Override
    public void reset() {
        mHandler.removeCallbacksAndMessages(null);
        mPath = null;
        mPrepared = false;
        mPlaying = false;
        mRenderingStarted = false;
        mPosition = 0;
        mMediaInfo.mMeta.mDurationUS = 0;
    }

    @Override
    public void release() {
        reset();
        mDisplay = null;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public long getDuration() {
        return mMediaInfo.mMeta.mDurationUS / 1000;
    }

    @Override
    public long getCurrentPosition() {
        if (!mPlaying) {
            return mPosition;
        }
        long position = mPosition + SystemClock.uptimeMillis() - mPlayingSince;
        return getDuration() > 0 ? Math.min(position, getDuration()) : position;
    }

    @Override
    public void seekTo(long msec) {
        if (!mPrepared) {
            return;
        }
        mPosition = Math.max(0, Math.min(msec, getDuration()));
        mPlayingSince = SystemClock.uptimeMillis();
        scheduleCompletion();
        mHandler.post(() -> {
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(this);
            }
        });
    }

    @Override
    public MediaInfo getMediaInfo() {
        // Only mMeta.mDurationUS is ever set, whereas ijkplayer builds a fresh MediaInfo on each
        // call, with decoder names and stream metadata from its native layer.
        return mMediaInfo;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }
}
