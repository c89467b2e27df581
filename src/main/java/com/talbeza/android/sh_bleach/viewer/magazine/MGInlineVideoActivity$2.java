/*
 * Prepared listener for the inline video that does nothing; playback starts from the activity's
 * own start calls.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.media.MediaPlayer;

class MGInlineVideoActivity$2 implements MediaPlayer.OnPreparedListener {
    final MGInlineVideoActivity activity;

    MGInlineVideoActivity$2(MGInlineVideoActivity activity) {
        super();
        this.activity = activity;
    }

    public void onPrepared(MediaPlayer player) {
    }
}
