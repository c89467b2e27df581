/*
 * When run, sets CustomActivity's resumed flag, which is posted 300 ms after onResume and lets key
 * events through.
 */
package com.talbeza.android.sh_bleach.app;

class CustomActivity$1 implements Runnable {
    final CustomActivity activity;

    CustomActivity$1(CustomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.resumed = true;
    }
}
