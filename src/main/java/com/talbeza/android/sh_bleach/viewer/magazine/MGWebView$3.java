/*
 * Candidate name that swaps the path's last extension for ".html": "/c/p3.jpg" gives "/c/p3.html".
 * A path with no dot makes substring throw.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

class MGWebView$3 implements MGWebView$LoadFileNameGenerater {
    final MGWebView owner;

    MGWebView$3(MGWebView owner) {
        this.owner = owner;
    }

    @Override
    public final String generateFileName(String epubPath) {
        String filePathBase = epubPath.substring(0, epubPath.lastIndexOf("."));
        StringBuilder fileNameBuilder = new StringBuilder(filePathBase);
        fileNameBuilder.append(".html");
        return fileNameBuilder.toString();
    }
}
