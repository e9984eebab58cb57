/*
 * Mutable holder of player options, read and written through plain getters and setters. No setter
 * validates or clamps its argument, so negative counts, intervals or sizes are stored exactly as
 * passed, and a new instance starts from the field initialisers below.
 */
package com.norterio.nyplayer.config;

public class NYPlayerConfig {
    /**
     * Looping is off and autoplay is on by default, so a fresh config starts playback without
     * repeating.
     */
    private boolean isLoop = false;

    private boolean isAutoPlay = true;

    /**
     * Reconnect count and interval both start at zero and accept negative values, since their
     * setters store any int.
     */
    private int reconnectCount = 0;

    private int reconnectInterval = 0;

    private int cacheTime = 0;

    /**
     * Declared long and written as 1024 * 1024L, so the product is computed in long: 1048576
     * bytes.
     */
    private long maxBufferSize = 1024 * 1024L;

    private boolean skipLoopFilter = false;

    private boolean isAutoRotate = false;

    /**
     * DXVA and frame dropping default to on, while OpenSL ES audio decoding defaults to off.
     */
    private boolean isDXVA = true;

    private boolean isEnableFrameDrop = true;

    private boolean isOpenSlesAudioDecode = false;

    /**
     * Default probe size is 1024, which is 1/1024 of the default max buffer size.
     */
    private long probeSize = 1024;

    public boolean isLoop() {
        return isLoop;
    }

    public void setLoop(boolean loop) {
        isLoop = loop;
    }

    public boolean isAutoPlay() {
        return isAutoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        isAutoPlay = autoPlay;
    }

    public int getReconnectCount() {
        return reconnectCount;
    }

    public void setReconnectCount(int reconnectCount) {
        this.reconnectCount = reconnectCount;
    }

    public int getReconnectInterval() {
        return reconnectInterval;
    }

    public void setReconnectInterval(int reconnectInterval) {
        this.reconnectInterval = reconnectInterval;
    }

    public int getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }

    public long getMaxBufferSize() {
        return maxBufferSize;
    }

    public void setMaxBufferSize(long maxBufferSize) {
        this.maxBufferSize = maxBufferSize;
    }

    public boolean isSkipLoopFilter() {
        return skipLoopFilter;
    }

    public void setSkipLoopFilter(boolean skipLoopFilter) {
        this.skipLoopFilter = skipLoopFilter;
    }

    public boolean isAutoRotate() {
        return isAutoRotate;
    }

    public void setAutoRotate(boolean autoRotate) {
        isAutoRotate = autoRotate;
    }

    public boolean isDXVA() {
        return isDXVA;
    }

    public void setDXVA(boolean DXVA) {
        isDXVA = DXVA;
    }

    public boolean isEnableFrameDrop() {
        return isEnableFrameDrop;
    }

    public void setEnableFrameDrop(boolean enableFrameDrop) {
        isEnableFrameDrop = enableFrameDrop;
    }

    public boolean isOpenSlesAudioDecode() {
        return isOpenSlesAudioDecode;
    }

    public void setOpenSlesAudioDecode(boolean openSlesAudioDecode) {
        isOpenSlesAudioDecode = openSlesAudioDecode;
    }

    public long getProbeSize() {
        return probeSize;
    }

    public void setProbeSize(long probeSize) {
        this.probeSize = probeSize;
    }
}
