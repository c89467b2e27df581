/*
 * Runnable that the renderer posts to the view's handler when the first page is shown. It creates
 * the activity's tap-area indicator on first use and shows it. It then stores false under
 * comic_show_tap_page_move_area_indicator, so the renderer's check skips the indicator on later
 * first pages.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_bleach.widget.TapAreaIndicator;

class MgvGLSurfaceView$MgvRenderer$1 implements Runnable {
    final MgvGLSurfaceView$MgvRenderer renderer;

    MgvGLSurfaceView$MgvRenderer$1(MgvGLSurfaceView$MgvRenderer renderer)
    {
        this.renderer = renderer;
    }

    @Override
    public void run()
    {
        MGViewerActivity mgvieweractivity = renderer.view.viewerActivity;
        if (mgvieweractivity.tapAreaIndicator == null)
            mgvieweractivity.tapAreaIndicator = new TapAreaIndicator(mgvieweractivity);
        mgvieweractivity.tapAreaIndicator.show(mgvieweractivity);
        Config.getInstance().putValue("comic_show_tap_page_move_area_indicator", Boolean.valueOf(false));
    }
}
