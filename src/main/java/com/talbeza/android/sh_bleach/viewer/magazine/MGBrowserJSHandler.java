/*
 * JavaScript interface object for both browser activities; it keeps the MGBrowser that created it.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

public class MGBrowserJSHandler {

    private MGBrowser browser = null;

    public MGBrowserJSHandler(MGBrowser browser) {
        this.browser = browser;
    }

}
