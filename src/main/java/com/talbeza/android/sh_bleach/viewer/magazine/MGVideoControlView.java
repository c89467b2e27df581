/*
 * Keeps a playback control panel in step with a VideoView. updateProgress sets the play/pause
 * icon, seek position, buffered amount and time text, then posts message 1 one second later, so
 * each refresh schedules the next. Dragging the seek bar pauses that loop, and releasing it seeks
 * and restarts it. Seek bar progress is treated as milliseconds.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * 動画のコントロールパネルのView。
 */
public class MGVideoControlView implements SeekBar.OnSeekBarChangeListener
{
    /**
     * タイム表記
     */
    private static String formatTime(int time)
    {
        // Example: 3,723,456 ms gives "1:02:03", while 65,000 ms gives "1:05", since minutes are
        // zero-padded only when an hour part is shown. Leftover milliseconds are dropped.
        StringBuilder sb = new StringBuilder();

        int hour = time / (1000 * 60 * 60);
        int minute = (time - hour * (1000 * 60 * 60)) / (1000 * 60);
        int second = (time - hour * (1000 * 60 * 60)  - minute * (1000 * 60) ) / (1000);

        if (hour > 0)
        {
            sb.append(hour);
            sb.append(":");
            if (minute < 10)
            {
                sb.append("0");
            }
        }
        sb.append(minute);
        sb.append(":");
        if (second < 10)
        {
            sb.append("0");
        }
        sb.append(second);
        return sb.toString();
    }
    
    /**
     * プログレスバーを更新。
     */
    public final void updateProgress()
    {
        if (videoView.isPlaying())
        {
            playButton.setImageResource(android.R.drawable.ic_media_pause);
            seekBar.setProgress(videoView.getCurrentPosition());
            // Secondary progress marks the buffered part; for example, a 60,000 ms duration at 50%
            // gives 30,000.
            seekBar.setSecondaryProgress((int)(videoView.getDuration() * videoView.getBufferPercentage()/100.0));
            timeText.setText(formatTime(videoView.getCurrentPosition()));
        }
        else
        {
            // While paused, the time text is not refreshed here.
            playButton.setImageResource(android.R.drawable.ic_media_play);
            seekBar.setProgress(videoView.getCurrentPosition());
        }

        handler.sendEmptyMessageDelayed(1, 1000);
    }

    MGVideoActivity activity;

    // コントローラのView
    View rootView;

    // 再生ボタン
    ImageButton playButton;
    // シークバー
    protected SeekBar seekBar;
    // 再生位置
    private TextView timeText;
private Handler handler;

    // 動画View
    VideoView videoView;

    // rootViewが表示されていなくても更新を続けるか
    boolean keepVisible;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        timeText.setText(formatTime(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // Stops the periodic refresh so it cannot move the thumb while the user drags it.
        handler.removeMessages(1);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Only the release seeks; drag positions before it only update the time text.
        videoView.seekTo(seekBar.getProgress());
        
        handler.sendEmptyMessageDelayed(1, 1000);
    }
}
