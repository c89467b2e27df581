/*
 * Empty type; UrlDownloader's eventHandler only checks its listener field against null.
 */
package com.talbeza.android.sh_bleach.browsefile;

interface DownloaderListener {
}
