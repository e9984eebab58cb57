package com.norterio.nyplayer.callback;

import android.view.SurfaceHolder;

import com.norterio.nyplayer.listeners.INYSurfaceListener;

/**
 * Tells the surface listener when the video surface has changed, so the player reloads its source.
 */
public class NYSurfaceCallback implements SurfaceHolder.Callback {
    private INYSurfaceListener mListener;

    public NYSurfaceCallback(INYSurfaceListener listener) {
        this.mListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mListener != null) {
            mListener.onChanged();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
