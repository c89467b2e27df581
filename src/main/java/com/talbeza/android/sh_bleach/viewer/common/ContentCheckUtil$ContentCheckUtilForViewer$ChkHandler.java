/*
 * Handler that turns message codes into dialogs on the viewer. Code 0 shows the dishonest-content
 * text, code 1 shows the no-such-file text, and any other code is ignored. The no-argument Handler
 * constructor binds it to the looper of the thread that creates it, so the dialogs appear on that
 * thread.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.os.Handler;
import android.os.Message;
import com.talbeza.android.sh_bleach.R;

// メッセージの表示に用いるハンドラ
class ContentCheckUtil$ContentCheckUtilForViewer$ChkHandler extends Handler {
    final ContentCheckUtil$ContentCheckUtilForViewer viewer;

    private ContentCheckUtil$ContentCheckUtilForViewer$ChkHandler(ContentCheckUtil$ContentCheckUtilForViewer viewer) {
        super();
        this.viewer = viewer;
    }

    /**
     * Ignores its byte argument and delegates to the private constructor; this is the constructor
     * the viewer calls.
     */
    ContentCheckUtil$ContentCheckUtilForViewer$ChkHandler(ContentCheckUtil$ContentCheckUtilForViewer viewer, byte marker) {
        this(viewer);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                viewer.showMessageDialog(R.string.find_dishonest_content);
                break;
            case 1:
                viewer.showMessageDialog(R.string.reader_no_such_file_error);
                break;
            default:
                break;
        }
    }
}
