/*
 * Runs script strings for JavaScriptInjector; dest receives the reply, or is null.
 */
package com.talbeza.android.nfbookreader.epub;

import android.os.Message;

public interface JavaScriptInjector$JavaScriptRunner {
    void runScript(String script, Message dest);
    void runScriptWithCallback(String script, Message dest);
}
