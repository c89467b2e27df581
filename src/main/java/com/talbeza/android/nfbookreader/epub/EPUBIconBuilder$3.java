/*
 * Finishes an icon once the renderer state is ready. The state draws onto the canvas prepared by
 * drawRendering, which already carries the scaling matrix, and is then released; with no state the
 * bitmap is filled white. Either way broker receives the bitmap.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.concurrent.SuccessCallback;

class EPUBIconBuilder$3 extends SuccessCallback {
    final EPUBIconBuilder builder;
    final Canvas canvas;
    final Bitmap bitmap;
    final TaskBroker broker;

    EPUBIconBuilder$3(EPUBIconBuilder builder, Canvas canvas, Bitmap bitmap, TaskBroker broker) {
        super();
        this.builder = builder;
        this.canvas = canvas;
        this.bitmap = bitmap;
        this.broker = broker;
    }

    @Override
    public final void onSuccess(Object o) {
        RenderingController$RendererState rs = (RenderingController$RendererState) o;
        if (rs != null) {
            rs.draw(null, canvas, null, null, false);
            rs.release();
        } else {
            bitmap.eraseColor(Color.WHITE);
        }
        broker.setResult(bitmap);
    }
}
