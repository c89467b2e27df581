/*
 * Runnable that starts icon rendering for builder and reports to broker; both fields must be set
 * before run.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.TaskBroker;

class EPUBIconBuilder$1 implements Runnable {
    TaskBroker broker;
    EPUBIconBuilder builder;

    @Override
    public void run() {
        EPUBIconBuilder.startRendering(builder, broker);
    }
}
