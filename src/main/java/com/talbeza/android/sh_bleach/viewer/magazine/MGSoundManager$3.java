/*
 * Runs one step of a player's fade-out through fadeStep, which either lowers the volume and
 * schedules the next step or releases the player. Once released, the player leaves the active set,
 * and when none remain the scheduler is shut down and nulled so the next scheduleFade creates a
 * fresh one.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.media.MediaPlayer;

class MGSoundManager$3 implements Runnable {
    final MGSoundManager manager;
    final MediaPlayer player;
    final int volume;
    final boolean isNext;

    MGSoundManager$3(MGSoundManager manager, MediaPlayer mediaPlayer, int volume, boolean isNext) {
        this.manager = manager;
        this.player = mediaPlayer;
        this.volume = volume;
        this.isNext = isNext;
    }

    @Override
    public void run() {
        if ((MGSoundManager.fadeStep(this.manager, this.player, this.volume, this.isNext))) {
            synchronized (this.manager.lock) {
                this.manager.activePlayers.remove(this.player);
                if (this.manager.activePlayers.size() == 0) {
                    this.manager.scheduler.shutdown();
                    this.manager.scheduler = null;
                }
            }
        }
    }
}
