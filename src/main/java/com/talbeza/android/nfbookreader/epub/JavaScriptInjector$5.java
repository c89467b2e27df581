/*
 * Callback that does nothing with a script's result; the injector uses it where it only needs to
 * send the script.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.concurrent.SuccessCallback;

class JavaScriptInjector$5 extends SuccessCallback {
    final JavaScriptInjector injector;

    JavaScriptInjector$5(JavaScriptInjector injector)
    {
        super();
        this.injector = injector;
    }

    @Override
    public final void onSuccess(Object result) {
    }
}
