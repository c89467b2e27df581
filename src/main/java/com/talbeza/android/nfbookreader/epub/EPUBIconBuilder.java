/*
 * Builds a thumbnail bitmap for one content URI in asynchronous steps: startRendering asks the
 * controller to render at a fixed 360×480 size, drawRendering derives a bitmap size and scaling
 * matrix from the resulting summary and renders again onto that bitmap, and the callbacks pass the
 * bitmap, or a white blank, to the TaskBroker. width, height, controller, contentUri and
 * rendererType must be set before startRendering; baseUri may be null.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.TaskBroker;
import com.google.common.util.concurrent.Futures;

import java.net.URI;

final class EPUBIconBuilder {
    final static BookEPUB$FontFace FONT_FACE = BookEPUB$FontFace.AUTHOR;

    int width, height;
    RenderingController controller;
    URI contentUri;
    URI baseUri;
    RenderingParameter.RendererType rendererType;

    static void startRendering(EPUBIconBuilder builder, TaskBroker broker) {
        String baseUri = builder.baseUri != null ? builder.baseUri.toString() : null;
        RenderingParameter rp = new RenderingParameter(builder.rendererType,
                builder.contentUri.toASCIIString(),
                baseUri,
                360, 480, false, 100, FONT_FACE,
                "ja", "sans-serif", "", -1);
        builder.controller.renderAsync(rp, PaginationType.NONE,
                new EPUBIconBuilder$2(builder, rp, broker));
    }

    static void drawRendering(EPUBIconBuilder builder, RenderingParameter rp,
            Renderer$RenderingSummary summary, TaskBroker broker) {
        // 縦横比が近ければ全体を収め、そうでなければ上端または右端を基準に合わせます。
        float scale2d = (float) builder.width / builder.height;
        // rate compares the content's aspect ratio with the icon's: content 800×1000 with a
        // 120×160 icon gives 0.8 / 0.75 ≈ 1.07, inside the range, so the whole content is fitted.
        float rate = ((float) summary.contentRect.width() / summary.contentRect.height()) / scale2d;
        Matrix matrix = new Matrix();
        RectF rect = new RectF(summary.contentRect);
        RectF rect2 = new RectF(0.0f, 0.0f, builder.width, builder.height);
        if (0.75f <= rate && rate <= (1.0f * 4) / 3) {
            matrix.setRectToRect(rect, rect2, Matrix.ScaleToFit.START);
            // rect2 becomes the scaled content bounds, here a scale of 0.15 giving 120×150, which
            // sets the bitmap size.
            matrix.mapRect(rect2, rect);
        } else {
            if (summary.topToBottom) {
                // Collapsing the source to a one-pixel band makes setRectToRect scale by width
                // alone, so the content fills the icon width from the top and the bitmap keeps the
                // icon size.
                rect.bottom = rect.top + 1.0f;
                matrix.setRectToRect(rect, rect2, Matrix.ScaleToFit.START);
            } else {
                // Likewise a one-pixel column at the right edge scales by height alone, and END
                // aligns it to the icon's right side.
                rect.left = rect.right - 1.0f;
                matrix.setRectToRect(rect, rect2, Matrix.ScaleToFit.END);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap((int) rect2.width(), (int) rect2.height(),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.concat(matrix);
        // Renders again with the same parameter; the callback runs on the rendering executor and
        // draws through the matrix applied to this canvas.
        Futures.addCallback(builder.controller.render(rp, PaginationType.NONE),
                new EPUBIconBuilder$3(builder, canvas, bitmap, broker),
                RenderingController.getExecutor());
    }

    static void drawBlank(EPUBIconBuilder builder, TaskBroker broker) {
        // Used when the render gave no summary; the icon is white at the requested size.
        Bitmap bitmap = Bitmap.createBitmap(builder.width, builder.height, Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.WHITE);
        broker.setResult(bitmap);
    }
}
