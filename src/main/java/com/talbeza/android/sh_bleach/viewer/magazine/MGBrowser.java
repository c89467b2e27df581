/*
 * Marker type with no members that lets either browser activity be passed to MGBrowserJSHandler.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

interface MGBrowser {
}
