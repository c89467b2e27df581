/*
 * Adds to IBunkoPageView a flag that marks the view as waiting for its drawing surface from
 * construction until surfaceCreated has run.
 */
package com.talbeza.android.nfbookreader.publis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.talbeza.android.nfbookreader.ibunko.IBunkoPageView;

public class PublisPageView extends IBunkoPageView {
    
    /**
     * Volatile, so a write made on one thread is seen at once by reads on others.
     */
    private volatile boolean awaitingSurface;
    public PublisPageView(Context bvc) {
        super(bvc);
        awaitingSurface = true; // cleared in surfaceCreated
    }

    public PublisPageView(Context c, AttributeSet attrs) {
        super(c, attrs);
        awaitingSurface = true;
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag is cleared only after the superclass has handled the new surface.
        super.surfaceCreated(holder);
        awaitingSurface = false;
    }

}
