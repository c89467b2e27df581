/*
 * Receives the result of the asynchronous render started by EPUBIconBuilder.startRendering and
 * picks the next step: a summary leads to drawRendering with the same parameter and broker, a null
 * result to a white blank icon.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.ResultCallback;
import com.talbeza.android.nfbookreader.TaskBroker;

class EPUBIconBuilder$2 implements ResultCallback {
    final EPUBIconBuilder builder;
    final RenderingParameter parameter;
    final TaskBroker broker;

    EPUBIconBuilder$2(EPUBIconBuilder builder, RenderingParameter parameter, TaskBroker broker) {
        this.builder = builder;
        this.parameter = parameter;
        this.broker = broker;
    }

    @Override
    public final void onResult(Object result) {
        Renderer$RenderingSummary summary = (Renderer$RenderingSummary) result;
        if (summary != null) {
            EPUBIconBuilder.drawRendering(builder, parameter, summary, broker);
        } else {
            EPUBIconBuilder.drawBlank(builder, broker);
        }
    }
}
