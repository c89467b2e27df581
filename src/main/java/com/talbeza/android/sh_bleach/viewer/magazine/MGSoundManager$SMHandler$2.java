/*
 * Executor task for COMMAND_PLAY_SECOND, reading the handler's next fields at the moment it runs.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

class MGSoundManager$SMHandler$2 implements Runnable {
    final MGSoundManager$SMHandler handler;

    MGSoundManager$SMHandler$2(MGSoundManager$SMHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        MGSoundManager soundManager = this.handler.manager;
        String uri = this.handler.nextPath;
        // If the second slot is already playing this URI, the player keeps running and only the
        // item is replaced, so new loop and fade settings apply without restarting the sound.
        boolean samePathPlaying = (soundManager.isPlaying(2)) && (soundManager.secondItem.uri.equals(uri));
        boolean nextIsPlaying = samePathPlaying;

        // Released before secondItem is overwritten, since releasePlayer deletes the file named by
        // the current secondItem.
        if (!nextIsPlaying)
            this.handler.manager.releasePlayer(this.handler.manager.secondPlayer);
        this.handler.manager.secondItem = this.handler.manager.createItem(this.handler.nextPath, this.handler.nextLoopCount, this.handler.nextFadeFrom, this.handler.nextFadeTo);
        if (!nextIsPlaying) {
            this.handler.manager.secondPlayer = this.handler.manager.startPlayer(this.handler.manager.secondItem);
        }
    }
}
