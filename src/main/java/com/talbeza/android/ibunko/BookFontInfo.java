/*
 * Pairs a font file path with the name of its parent folder; both start as empty strings.
 */
package com.talbeza.android.ibunko;

public class BookFontInfo {
    public String path = "";
    /**
     * 親フォルダ名
     */
    private String name = "";

    BookFontInfo() {
    }

    public BookFontInfo(final String folderName, final String ttfPath) {
        this.name = folderName;
        this.path = ttfPath;
    }
}
