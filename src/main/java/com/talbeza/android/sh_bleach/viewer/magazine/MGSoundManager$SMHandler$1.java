/*
 * Executor task for COMMAND_PLAY_FIRST. The old first player is released before firstItem is
 * replaced, because releasePlayer deletes the file of the current firstItem; the new item is then
 * built from the handler's fields and started.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

class MGSoundManager$SMHandler$1 implements Runnable {
    final MGSoundManager$SMHandler handler;

    MGSoundManager$SMHandler$1(MGSoundManager$SMHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.manager.releasePlayer(handler.manager.firstPlayer);
        handler.manager.firstItem = handler.manager.createItem(handler.path, handler.loopCount, handler.fadeFrom, handler.fadeTo);
        handler.manager.firstPlayer = handler.manager.startPlayer(handler.manager.firstItem);
    }
}
