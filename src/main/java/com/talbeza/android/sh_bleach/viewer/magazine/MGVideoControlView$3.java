/*
 * Drives the control panel's once-a-second refresh: message 1 calls updateProgress, which reposts
 * it, only while the panel is shown or keepVisible is set, so hiding the panel stops the loop.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.os.Handler;
import android.os.Message;

class MGVideoControlView$3 extends Handler
{
    @Override
    public void handleMessage(Message msg)
    {
        switch(msg.what)
        {
        case 1:
            boolean isVisible = controlView.rootView.isShown() || controlView.keepVisible;
            if (isVisible)
            {
                controlView.updateProgress();
            }
            break;
        }
    }

	MGVideoControlView controlView;
}
