/*
 * Receives sound commands on the looper of the thread that created it and hands each one to the
 * manager's executor as a task. Play tasks read their parameters from the volatile fields when
 * they run, not when the message is posted. Messages are dropped while ready is false or the
 * executor is null, and COMMAND_SHUTDOWN shuts the executor down and clears it.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.os.Handler;
import android.os.Message;

class MGSoundManager$SMHandler extends Handler {
    static final int COMMAND_PLAY_FIRST = 1;
    static final int COMMAND_STOP_FIRST = 2;
    static final int COMMAND_PLAY_SECOND = 3;
    static final int COMMAND_STOP_SECOND = 4;
    static final int COMMAND_SHUTDOWN = 5;
    static final int COMMAND_VOLUME = 6;

    /**
     * Set to true by MGSoundManager right after construction.
     */
    volatile boolean ready;
    volatile String nextPath;
    volatile String path;
    volatile int nextFadeTo;
    volatile int volume;
    volatile int fadeTo;
    volatile int fadeFrom;
    volatile int nextLoopCount;
    volatile int nextFadeFrom;
    volatile int loopCount;
    final MGSoundManager manager;

    MGSoundManager$SMHandler(MGSoundManager manager,
                             byte b) {
        // The byte argument is ignored.
        this(manager);
    }

    private MGSoundManager$SMHandler(MGSoundManager manager) {
        super();

        this.ready = false;
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if ((ready) && (manager.executor != null)) {
            switch (msg.what) {
                case COMMAND_PLAY_FIRST:
                    manager.executor.execute(new MGSoundManager$SMHandler$1(this));
                    break;
                case COMMAND_PLAY_SECOND:
                    manager.executor.execute(new MGSoundManager$SMHandler$2(this));
                    break;
                case COMMAND_STOP_FIRST:
                    manager.executor.execute(new MGSoundManager$SMHandler$3(this));
                    break;
                case COMMAND_STOP_SECOND:
                    manager.executor.execute(new MGSoundManager$SMHandler$4(this));
                    break;
                case COMMAND_SHUTDOWN:
                    // shutdown() still runs tasks already submitted, so stop tasks posted before
                    // this command complete.
                    manager.executor.shutdown();
                    manager.executor = null;
                    break;
                case COMMAND_VOLUME:
                    manager.executor.execute(new MGSoundManager$SeChangeState(manager, volume));
                    break;
            }
        }
    }
}
