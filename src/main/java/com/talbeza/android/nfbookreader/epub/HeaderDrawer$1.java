package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.ResultCallback;

/**
 * Gets the chapter's title and draws the header with it. Without a usable renderer (null) nothing
 * is drawn and the drawer finishes.
 */
class HeaderDrawer$1 implements ResultCallback<String> {
    final HeaderDrawer drawer;

    HeaderDrawer$1(HeaderDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onResult(String title) {
        if (title == null) {
            drawer.finish();
        } else {
            HeaderDrawer.drawHeader(drawer, title);
        }
    }
}
