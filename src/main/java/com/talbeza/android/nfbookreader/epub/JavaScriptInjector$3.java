/*
 * Callback for adding a highlight from the selection. A non-null string result goes to the
 * injector's highlightChangeListener as a changed highlight; the listener is read when the result
 * arrives.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.concurrent.SuccessCallback;

class JavaScriptInjector$3 extends SuccessCallback {
    final JavaScriptInjector injector;

    JavaScriptInjector$3(JavaScriptInjector injector)
    {
        super();
        this.injector = injector;
    }

    @Override
    public final void onSuccess(Object result) {
        String value = (String) result;
        if (value != null && injector.highlightChangeListener != null) {
            injector.highlightChangeListener.onHighlightChanged(value);
        }
    }
}
