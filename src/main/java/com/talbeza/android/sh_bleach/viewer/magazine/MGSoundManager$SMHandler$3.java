/*
 * Executor task for COMMAND_STOP_FIRST: fades out and clears the first-slot player; nothing
 * happens when the slot is empty.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

class MGSoundManager$SMHandler$3 implements Runnable {
    final MGSoundManager$SMHandler handler;

    MGSoundManager$SMHandler$3(MGSoundManager$SMHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.manager.releasePlayer(handler.manager.firstPlayer);
    }
}
