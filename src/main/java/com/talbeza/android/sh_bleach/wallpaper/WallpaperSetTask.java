/*
 * Sets the selected image as the system wallpaper: compute builds it with decodeBitmap and passes
 * it to WallpaperManager.setBitmap on the background thread. An IOException becomes failureResult,
 * and the bitmap is recycled either way.
 */
package com.talbeza.android.sh_bleach.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import com.talbeza.android.sh_bleach.R;

import java.io.IOException;

class WallpaperSetTask extends WallpaperTask {

    final WallpaperView wallpaperView;

    public WallpaperSetTask(WallpaperView wallpaperView) {
        super(wallpaperView);
        this.wallpaperView = wallpaperView;
        messageId = R.string.wallpaper_setting_progress;
        successMessageId = R.string.wallpaper_setting_done_success;
        failureMessageId = R.string.wallpaper_setting_done_fail;
    }

    @Override
    protected final Long compute() {
        Bitmap bitmap = decodeBitmap();
        if (bitmap == null) {
            // A failed decode skips the WallpaperManager call entirely.
            return failureResult;
        }
        Long result;
        try {
            WallpaperManager.getInstance(wallpaperView.getContext()).setBitmap(bitmap);
            result = successResult;
        } catch (IOException e) {
            result = failureResult;
        } finally {
            bitmap.recycle();
        }
        return result;
    }
}
