/*
 * Immutable result of LoadingImage$Builder: index, drawable reference and page bounds are taken at
 * construction, so later changes to the builder do not affect it.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

final class LoadingImage {
    final int index;
    final Drawable drawable;
    final Rect bounds;

    private LoadingImage(LoadingImage$Builder builder) {
        super();
        this.index = builder.position;
        this.drawable = builder.drawable;
        this.bounds = LoadingImage$Builder.computeBounds(builder);
    }

    /**
     * Delegates to the private constructor; the byte is ignored.
     */
    LoadingImage(LoadingImage$Builder builder, byte unused)
    {
        this(builder);
    }
}
