/*
 * Candidate name that keeps the whole path and appends ".enc": "/c/p3.jpg" gives "/c/p3.jpg.enc".
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

class MGWebView$8 implements MGWebView$LoadFileNameGenerater {
    final MGWebView owner;

    MGWebView$8(MGWebView owner) {
        this.owner = owner;
    }

    @Override
    public final String generateFileName(String filePath) {
        StringBuilder fileNameBuilder = new StringBuilder(filePath);
        fileNameBuilder.append(".enc");
        return fileNameBuilder.toString();
    }
}
