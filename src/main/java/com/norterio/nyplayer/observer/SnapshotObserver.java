/*
 * Watches the internal and external MediaStore image tables and passes their changes to a snapshot
 * callback, using one MediaContentObserver per table. The constructor builds and registers both
 * observers at once, so unRegister or onDestroy must be called to stop them.
 */
package com.norterio.nyplayer.observer;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.MediaStore;

import com.apkfuns.logutils.LogUtils;
import com.norterio.nyplayer.callback.INYPlayerSnapshotCallback;

public class SnapshotObserver {

    private ContentResolver mContentResolver;
    private Handler mHandler;
    private INYPlayerSnapshotCallback mSnapshotCallback;

    /**
     * There is one observer per image table, and both stay null if init returns early.
     */
    private ContentObserver mExternalObserver, mInternalObserver;

    public SnapshotObserver(Handler handler, ContentResolver contentResolver, INYPlayerSnapshotCallback callback) {
        this.mContentResolver = contentResolver;
        this.mSnapshotCallback = callback;
        this.mHandler = handler;
        this.init();
    }

    /**
     * If the handler or resolver is null, no observers are created and nothing is registered.
     */
    private void init() {
        if (mHandler == null) {
            LogUtils.e("Handler is null ！");
            return;
        }
        if (mContentResolver == null) {
            LogUtils.e("ContentResolver is null ！");
            return;
        }
        mInternalObserver = new MediaContentObserver(mHandler, MediaStore.Images.Media.INTERNAL_CONTENT_URI, mContentResolver, mSnapshotCallback);
        mExternalObserver = new MediaContentObserver(mHandler, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mContentResolver, mSnapshotCallback);
        register();
    }

    public void register() {
        // Passing false means changes to descendant URIs, such as single image rows, do not notify
        // these observers.
        mContentResolver.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, mInternalObserver);
        mContentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mExternalObserver);
    }

    public void unRegister() {
        mContentResolver.unregisterContentObserver(mInternalObserver);
        mContentResolver.unregisterContentObserver(mExternalObserver);
    }

    /**
     * Unregisters both media observers.
     */
    public void onDestroy() {
        unRegister();
    }
}
