/*
 * Completion listener that closes the inline video activity when the video ends, with result -1,
 * which equals RESULT_OK and so EXIT_BY_FINISH.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.media.MediaPlayer;

class MGInlineVideoActivity$3 implements MediaPlayer.OnCompletionListener {
    final MGInlineVideoActivity activity;

    MGInlineVideoActivity$3(MGInlineVideoActivity activity) {
        super();
        this.activity = activity;
    }

    // 動画が終了した場合
    public void onCompletion(MediaPlayer player) {
        activity.finishWithResult(-1);
    }
}
