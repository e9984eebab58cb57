/*
 * Callback interface whose single method receives a file path as a String.
 */
package com.norterio.nyplayer.callback;

public interface INYPlayerSnapshotCallback {
    void onResult(String filePath);
}
