/*
 * A Guava future that carries one scaled, clipped render request. ContentOperator's message 40
 * calls render, which completes the future with renderSheet's result for the current page as
 * request type 4. If the task was already cancelled, render leaves the future unset.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.RectF;

import com.google.common.util.concurrent.AbstractFuture;

public final class ContentOperator$ScaledSheetRenderingTask extends AbstractFuture<RenderedSheet> {
    final float scale;
    final RectF region;

    public ContentOperator$ScaledSheetRenderingTask(float scale, RectF region) {
        super();
        this.scale = scale;
        this.region = region;
    }

    // Renders the operator's current sheet unless this task has been cancelled.
    void render(ContentOperator operator) {
        if (!isCancelled()) {
            set(operator.renderSheet(operator.currentPage, 4, scale, region));
        }
    }
}
