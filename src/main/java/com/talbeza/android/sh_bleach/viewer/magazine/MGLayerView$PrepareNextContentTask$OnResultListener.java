/*
 * Receives the next-content task's error code, 0 on success, together with the content id.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

public interface MGLayerView$PrepareNextContentTask$OnResultListener {
    void onResult(int errorCode, String contentId);
}
