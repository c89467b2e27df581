/*
 * Turns seek bar drags into page jumps. While the user drags, each progress change only updates
 * the page indicator, and the page moves once, on release. Touch start cancels the pending menu
 * hide so the menu stays up during the drag, and release arms the hide again for 5000 ms. Every
 * callback does nothing once the activity is finishing.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.view.View;
import android.widget.SeekBar;

class ReaderActivity$PageSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    
    final ReaderActivity    activity;

    ReaderActivity$PageSeekBarListener(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (this.activity.isFinishing())
            return;
        // Changes made by code rather than by the user are ignored, so they never move the
        // indicator.
        if (fromUser) {
            int destPage = ReaderActivity.progressToPage(this.activity, progress);
            ReaderActivity.updatePageIndicator(this.activity, destPage);
        }    
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (this.activity.isFinishing())
            return;
        // ドラッグ中メニューが消えるとまずいのでメニューを消す処理を止める
        this.activity.hideDelayHandler.removeCallbacks(this.activity.hideMenuTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (this.activity.isFinishing())
            return;
        // ここでメニューが消えるカウントをスタートする
        this.activity.hideDelayHandler.postDelayed(this.activity.hideMenuTask, 5000);
        // While the analyzing progress view is visible, release does not move the page. The hide
        // timer has already been restarted at this point.
        if (this.activity.analyzingProgress.getVisibility() == View.VISIBLE) {
            return;
        }
        int progress = seekBar.getProgress();
        // The page is read again from the bar's final progress, so only the release position
        // counts, not the intermediate values.
        int destPage = ReaderActivity.progressToPage(this.activity, progress);
        this.activity.pageView.moveToPage(destPage);
    }
}
