/*
 * Executor task for COMMAND_VOLUME: posts a stop command for each playing slot whose item's fade
 * range does not contain the given volume, so the stop itself goes back through the handler.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

class MGSoundManager$SeChangeState implements Runnable {
    final MGSoundManager manager;
    private final int volume;

    public MGSoundManager$SeChangeState(MGSoundManager soundManager, int volume) {
        this.manager = soundManager;
        this.volume = volume;
    }

    @Override
    public void run() {
        if ((manager.isPlaying(1)) && (MGSoundManager.isInFadeRange(manager.firstItem, volume))) {
            manager.postCommand(MGSoundManager$SMHandler.COMMAND_STOP_FIRST);
        }

        if ((manager.isPlaying(2)) && (MGSoundManager.isInFadeRange(manager.secondItem, volume))) {
            manager.postCommand(MGSoundManager$SMHandler.COMMAND_STOP_SECOND);
        }
    }
}
