/*
 * Makes the contents button act like the hardware menu key, so the same menu handling runs for
 * both.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.view.KeyEvent;
import android.view.View;

class ReaderActivity$ContentsButtonClickListener implements View.OnClickListener {
    
    final ReaderActivity    activity;

    ReaderActivity$ContentsButtonClickListener(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override
    public void onClick(View v) {
        View decorView = this.activity.getWindow().getDecorView();
        // A full key press needs both the down and the up event on the decor view.
        decorView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        decorView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
    }
}
