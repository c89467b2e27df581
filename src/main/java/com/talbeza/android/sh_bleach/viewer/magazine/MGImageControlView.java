/*
 * Forwards seek bar events to the GL surface handler as scheduled commands carrying progress plus
 * offset. Starting a drag sends code 23, each change sends 24, and release sends 25. When the bar
 * is released at 0, it sends a centre-screen mouse event instead.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.widget.SeekBar;

public class MGImageControlView implements SeekBar.OnSeekBarChangeListener {

    private int offset;
    /**
     * Must be set before the listener gets events, because every callback dereferences it.
     */
    protected MGViewerActivity viewer;

    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        viewer.glSurfaceView.handler.scheduleWithValue(24, offset+progress);
    }

    public void onStartTrackingTouch(SeekBar seekbar) {
        viewer.glSurfaceView.handler.scheduleWithValue(23, seekbar.getProgress()+offset);
    }

    public void onStopTrackingTouch(SeekBar seekbar) {
        // At progress 0 the release becomes a mouse event of type 2 at the screen centre, for
        // example (540, 960) on a 1080 by 1920 display.
        if (seekbar.getProgress() == 0) {
            viewer.glSurfaceView.handler.sendMouseEvent(viewer.getDisplayWidth()/2, viewer.getDisplayHeight()/2, 2);
        }
        else {
            viewer.glSurfaceView.handler.scheduleWithValue(25, seekbar.getProgress()+offset);
        }
    }

}
