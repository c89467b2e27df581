/*
 * Thread factory that wraps each task in a new thread set to Thread.MIN_PRIORITY and returns it
 * unstarted.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import java.util.concurrent.ThreadFactory;

class MGSoundManager$2 implements ThreadFactory {
    final MGSoundManager manager;

    MGSoundManager$2(MGSoundManager manager) {
        this.manager = manager;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }
}
