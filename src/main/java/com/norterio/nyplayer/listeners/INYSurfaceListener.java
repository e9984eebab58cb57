/*
 * Receives view touch, change, seek start, seek-to and play-toggle notifications.
 */
package com.norterio.nyplayer.listeners;

public interface INYSurfaceListener {
    void onTouchVideoView();

    void onChanged();

    void onStartSeekBar();

    void onSeekTo(double progress);

    void onTogglePlayStatus();
}
