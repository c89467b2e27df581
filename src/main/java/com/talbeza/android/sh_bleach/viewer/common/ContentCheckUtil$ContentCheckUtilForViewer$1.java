/*
 * Dialog button listener that deletes the viewer's content in the background whenever it is
 * clicked.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.content.DialogInterface;

class ContentCheckUtil$ContentCheckUtilForViewer$1 implements DialogInterface.OnClickListener {
    final ContentCheckUtil$ContentCheckUtilForViewer viewer;

    ContentCheckUtil$ContentCheckUtilForViewer$1(ContentCheckUtil$ContentCheckUtilForViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so any button using this listener deletes. A new task is
        // built on each click because an AsyncTask instance can run only once.
        new ContentCheckUtil$ContentCheckUtilForViewer$DeleteContent(viewer, viewer.context, viewer.contentId).execute(new Void[]{null});
    }
}
