/*
 * Reads a JavaScript asset from the "nfbr/" folder of the app's assets, decoded as UTF-8, for
 * readAsset. Each openStream call opens a new stream, and Guava's CharSource.read closes it after
 * reading the whole text.
 */
package com.talbeza.android.nfbookreader.epub;

import com.google.common.io.CharSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * CharSource for JavaScript files to be injected to the content rendered in browser.
 */
class JavaScriptInjector$1 extends CharSource {
    final JavaScriptInjector injector;
    final String assetName;

    JavaScriptInjector$1(JavaScriptInjector injector, String assetName)
    {
        super();
        this.injector = injector;
        this.assetName = assetName;
    }

    @Override
    public final Reader openStream()
            throws IOException {
        InputStream stream = injector.assets.open("nfbr/" + assetName);
        return new InputStreamReader(stream, "UTF-8");
    }
}
