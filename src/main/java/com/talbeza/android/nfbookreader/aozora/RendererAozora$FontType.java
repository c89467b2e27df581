/*
 * Font kinds that a page's attribute marks can select for drawing.
 */
package com.talbeza.android.nfbookreader.aozora;

public enum RendererAozora$FontType {
    MINCHO,
    GOTHIC,
    UNKNOWN
}
