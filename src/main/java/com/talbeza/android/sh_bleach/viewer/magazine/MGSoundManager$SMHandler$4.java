/*
 * Executor task for COMMAND_STOP_SECOND: fades out and clears the second-slot player; nothing
 * happens when the slot is empty.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

class MGSoundManager$SMHandler$4 implements Runnable {
    final MGSoundManager$SMHandler handler;

    MGSoundManager$SMHandler$4(MGSoundManager$SMHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.manager.releasePlayer(handler.manager.secondPlayer);
    }
}
