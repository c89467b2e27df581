/*
 * Candidate name that drops the last two extensions and adds ".html": "/c/p3.txt.jpg" gives
 * "/c/p3.html". With fewer than two dots in the path, lastIndexOf returns -1 and substring throws.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

class MGWebView$5 implements MGWebView$LoadFileNameGenerater {
    final MGWebView owner;

    MGWebView$5(MGWebView owner) {
        this.owner = owner;
    }

    @Override
    public final String generateFileName(String epubPath) {
        String withoutExtension = epubPath.substring(0, epubPath.lastIndexOf("."));
        String filePathBase = epubPath.substring(0, withoutExtension.lastIndexOf("."));
        StringBuilder fileNameBuilder = new StringBuilder(filePathBase);
        fileNameBuilder.append(".html");
        return fileNameBuilder.toString();
    }
}
