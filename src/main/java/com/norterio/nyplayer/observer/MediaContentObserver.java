/*
 * Turns MediaStore change notifications into snapshot results. Each onChange queries the whole
 * watched Uri again for the DATA column, sorted by DATE_ADDED descending, and passes on only the
 * first row's path. The callback therefore gets the most recently added image, not necessarily the
 * row that changed. The Handler given to super decides which thread runs onChange.
 */
package com.norterio.nyplayer.observer;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.norterio.nyplayer.callback.INYPlayerSnapshotCallback;

/**
 * Watches one MediaStore images Uri; on a change it hands the path of the newest image to the
 * snapshot callback.
 */
public class MediaContentObserver extends ContentObserver {
    private Uri mUri;
    private ContentResolver mContentResolver;
    private INYPlayerSnapshotCallback mSnapshotCallback;

    public MediaContentObserver(Handler handler, Uri uri, ContentResolver contentResolver, INYPlayerSnapshotCallback callback) {
        super(handler);
        this.mUri = uri;
        this.mContentResolver = contentResolver;
        this.mSnapshotCallback = callback;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // A null cursor or an empty result sends nothing. Try-with-resources closes the cursor
        // even if the callback throws.
        try (Cursor cursor = mContentResolver.query(mUri, new String[]{MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                mSnapshotCallback.onResult(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
            }
        }
    }
}
