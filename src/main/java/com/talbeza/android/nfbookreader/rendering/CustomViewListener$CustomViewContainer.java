/*
 * Holds a custom view together with the WebChromeClient$CustomViewCallback supplied with it.
 * ContentOperator.onCustomViewUpdated posts one of these as message 18.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.view.View;

import com.talbeza.android.nflifebrowser.webkit.WebChromeClient$CustomViewCallback;

public class CustomViewListener$CustomViewContainer {
    public final WebChromeClient$CustomViewCallback callback;
    public final View view;

    public CustomViewListener$CustomViewContainer(View view, WebChromeClient$CustomViewCallback callback) {
        super();
        this.view = view;
        this.callback = callback;
    }
}
