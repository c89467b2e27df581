/*
 * Handler carrying refresh (1) and selection-sync (2) messages to the dialog. postMessage removes
 * any pending message with the same id first, so repeated requests collapse into one.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.os.Handler;
import android.os.Message;

class PageSwitcherDialog$PageSwicherHandler extends Handler
{
    final PageSwitcherDialog dialog;
    PageSwitcherDialog$PageSwicherHandler(PageSwitcherDialog dialog)
    {
        super();
        this.dialog = dialog;
    }

    public final void cancelMessages(int messageId)
    {
     if (hasMessages(messageId))
        removeMessages(messageId);
    }

    public final void postMessage(int messageId)
    {
        cancelMessages(messageId);
        Message message    = new Message();
        message.what = messageId;
        sendMessage(message);
    } 

    @Override
    public void handleMessage(Message msg)
    {
        // A null message is treated as id 0 and falls to the default case.
        int messageId = 0;
        
        if (msg !=  null)
        {
            messageId = msg.what;
        }
        
    switch(messageId)
    {
    case 1: // 更新メッセージ
        dialog.galleryAdapter.refresh(false);
        break;
    case 2: // 選択メッセージ
        // Message 2 stores the selection and forces a redraw. Unless landscape scroll is on, it
        // then converts the selection between layouts: in mode 0 a spread index doubles, with 0
        // going to 1; otherwise a single index halves, for example 7 becomes 3.
        dialog.lastSelectedPosition = dialog.galleryView.getSelectedItemPosition();
        dialog.galleryAdapter.refresh(true);
        if (!dialog.landscapeScroll)
        {
            if (dialog.activity.glSurfaceView.nativeGetDisplayMode() == 0)
                if (dialog.lastSelectedPosition == 0)
                    dialog.galleryView.setSelection(1, false);
                else
                    dialog.galleryView.setSelection(dialog.lastSelectedPosition * 2, false);
            else
                dialog.galleryView.setSelection(dialog.lastSelectedPosition / 2, false);
            
        }
        dialog.updateWindowWidth();
        break;
    default:
        break;
    }
    }
}
