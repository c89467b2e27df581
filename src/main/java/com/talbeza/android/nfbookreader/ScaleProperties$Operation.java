/*
 * The two operation kinds stored in ScaleProperties: zooming or scrolling.
 */
package com.talbeza.android.nfbookreader;

public enum ScaleProperties$Operation
{
    ZOOMING, SCROLLING;
}
