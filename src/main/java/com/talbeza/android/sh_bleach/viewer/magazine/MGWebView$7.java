/*
 * Candidate name that keeps the whole path and appends ".html": "/c/p3.jpg" gives
 * "/c/p3.jpg.html".
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

class MGWebView$7 implements MGWebView$LoadFileNameGenerater {
    final MGWebView owner;

    MGWebView$7(MGWebView owner) {
        this.owner = owner;
    }

    @Override
    public final String generateFileName(String filePath) {
        StringBuilder fileNameBuilder = new StringBuilder(filePath);
        fileNameBuilder.append(".html");
        return fileNameBuilder.toString();
    }
}
