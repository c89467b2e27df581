package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Rect;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Renders tiles for a ScaledSheetTiler and hears when its tiles change.
 */
public interface ScaledSheetTiler$Callback {
    /** Starts rendering frame (in content coordinates at scale); null when it cannot be done now. */
    ListenableFuture<RenderedSheet> loadSheet(float scale, Rect frame);

    void onTilesChanged();
}
