package com.talbeza.android.sh_bleach.viewer.common;

import android.os.Handler;
import android.os.Message;

// メッセージの表示に用いるハンドラ
class ContentCheckUtil$ContentCheckUtilForViewer$ChkHandler extends Handler {
    final ContentCheckUtil$ContentCheckUtilForViewer viewer;

    private ContentCheckUtil$ContentCheckUtilForViewer$ChkHandler(ContentCheckUtil$ContentCheckUtilForViewer viewer) {
        super();
        this.viewer = viewer;
    }

    /**
     * The byte marker is ignored; it only gives the package a constructor distinct from the
     * private one.
     */
    ContentCheckUtil$ContentCheckUtilForViewer$ChkHandler(ContentCheckUtil$ContentCheckUtilForViewer viewer, byte marker) {
        this(viewer);
    }

    @Override
    public void handleMessage(Message message) {
        // Code 0 and code 1 each show their own message; any other code is ignored.
        switch (message.what) {
            case 0:
                viewer.showMessageDialog(2131100012);
                break;
            case 1:
                viewer.showMessageDialog(2131100202);
                break;
            default:
                break;
        }
    }
}
