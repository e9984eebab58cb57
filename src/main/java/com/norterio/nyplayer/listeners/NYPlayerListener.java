/*
 * Abstract class made only of abstract methods, so a subclass must implement every player event.
 * onInfo and onError return a boolean to the caller, and the rest return nothing.
 */
package com.norterio.nyplayer.listeners;

public abstract class NYPlayerListener {

    public abstract void onPrepared();

    public abstract void onCompletion();

    public abstract boolean onInfo(int what, int extra);

    public abstract void onSeekComplete(long position);

    public abstract void onBufferingUpdate(int percent);

    public abstract boolean onError(int what, int extra);

    public abstract void onVideoResolution(int width, int height, int sar_num, int sar_den);

    public abstract void isLiving(boolean isLive);
}
