package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Supplies what a video in the content needs: the view that shows the video and a frame to show
 * before it plays.
 */
public interface VideoSettingCallback {
    View getVideoView();

    Bitmap getVideoFrame();
}
