/*
 * ContentsInfoJsonTools maps each constant to and from JSON by changing the case of its name.
 */
package com.talbeza.android.sh_bleach.sync.contents.contentsinfo;

/**
 * 位置文字列の書式。JSON では小文字の名前で表す。
 */
public enum ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$FormatType {
    PDF,
    MAGAZINE,
    NOVEL,
    EPUB,
    XMDF
}
