/*
 * Forms the second stage of JavaScriptInjector.evaluate. Once initialization finishes, it ignores
 * that result and hands the script to the runner with a reply Message from a new MessageFuture. It
 * returns that future, so the caller receives the script's string reply.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.concurrent.MessageFuture;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

class JavaScriptInjector$2 implements AsyncFunction<Object, String> {
    final String script;
    final JavaScriptInjector injector;

    JavaScriptInjector$2(JavaScriptInjector injector, String script)
    {
        super();
        this.injector = injector;
        this.script = script;
    }

    @Override
    public final ListenableFuture<String> apply(Object input) {
        MessageFuture<String> future = new MessageFuture<String>();
        injector.runner.runScript(script, future.handler.obtainMessage());
        return future;
    }
}
