/*
 * Maps a page's content path to one candidate file name that MGWebView tries when loading panel
 * text.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

interface MGWebView$LoadFileNameGenerater {

    String generateFileName(String filePath);
}
