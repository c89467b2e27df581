/*
 * Connects the sheet tiler to the proxy: tile loads become scaled rendering tasks sent to the
 * operator thread as message 40, and tile changes are reported as sheet updates.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Rect;
import android.graphics.RectF;

import com.google.common.util.concurrent.ListenableFuture;

class TilerCallback implements ScaledSheetTiler$Callback {
    final ContentOperatorProxy proxy;

    TilerCallback(ContentOperatorProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Returns null, so nothing loads, when there is no front sheet or it was not drawn at GOOD
     * quality. The frame is clamped to the scaled sheet: for a 600x800 sheet at scale 2, frame
     * (-10, 0, 1300, 500) becomes (0, 0, 1200, 500). The task itself is returned as the future.
     */
    @Override
    public final ListenableFuture<RenderedSheet> loadSheet(float scale, Rect frame) {
        RenderedSheet frontSheet = proxy.getCurrentSheet();
        if (frontSheet == null) {
            return null;
        }
        if (frontSheet.image.drawResult.quality != ImageQuality.GOOD) {
            return null;
        }

        RectF region = new RectF(frame);
        float width = proxy.sheetSize.width * scale,
              height = proxy.sheetSize.height * scale;
        region.left = Math.max(0, region.left);
        region.top = Math.max(0, region.top);
        region.right = Math.min(width, region.right);
        region.bottom = Math.min(height, region.bottom);

        ContentOperator$ScaledSheetRenderingTask task = new ContentOperator$ScaledSheetRenderingTask(scale, region);
        proxy.operatorHandler.sendObject(40, task);
        return task;
    }

    @Override
    public final void onTilesChanged() {
        proxy.callback.onSheetUpdated();
    }
}
