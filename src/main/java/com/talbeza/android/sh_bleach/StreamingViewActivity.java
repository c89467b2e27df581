/*
 * Plays the URL from extra "url" in a VideoView that fills the screen, with a MediaController for
 * the user. Finishing on completion and on error ends the activity when playback ends or fails.
 * Playback pauses in onPause and is stopped in onDestroy.
 */
package com.talbeza.android.sh_bleach;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * ストリーミング動画(HLS, .m3u8)を全画面で再生するアクティビティ。
 * extra "url" に再生する URL を受け取る。再生が終わるか、再生できなければ終了する。
 */
public class StreamingViewActivity extends Activity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("url");
        // Without a URL the activity ends before any view is made, so videoView stays null;
        // onPause and onDestroy check for that.
        if (url == null) {
            finish();
            return;
        }

        videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                finish();
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(url));
        // VideoView begins playback once the stream is prepared, even though start is called at
        // once.
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Pauses playback while the activity is not in the foreground.
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // Stops playback before super.onDestroy runs.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
