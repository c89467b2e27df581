/*
 * Play/pause button handler: toggles the control view's VideoView and swaps the icon to show the
 * action the next tap will take; controlView must be assigned before any click.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.view.View;

class MGVideoControlView$1
        implements View.OnClickListener
{
    @Override
    public void onClick(View v)
    {
        if (controlView.videoView.isPlaying())
        {
            controlView.videoView.pause();
            controlView.playButton.setImageResource(android.R.drawable.ic_media_play);
        }
        else
        {
            controlView.videoView.start();
            controlView.playButton.setImageResource(android.R.drawable.ic_media_pause);
        }
    }

	MGVideoControlView controlView;
}
