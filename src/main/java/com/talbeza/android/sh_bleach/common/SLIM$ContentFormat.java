package com.talbeza.android.sh_bleach.common;

/**
 * SLIM_CONFIG matches formats by toString(), which is the constant name. Renaming a constant
 * changes the string it matches.
 */
public enum SLIM$ContentFormat {
    epub_fixedlayout,
    epub_secured,
    epub_pdf,
    /**
     * epub - OMF
     */
    epub_omf,
    /**
     * epub
     */
    epub,
    epub_text_fixedlayout,
    /**
     * epub
     */
    epub3,
    /**
     * PDF
     */
    pdf,
    /**
     * JPEG
     */
    jpg,
    ibunko,
    /**
     * 青空文庫
     */
    aozora,
    /**
     * 壁紙
     */
    wallpaper,
    /**
     * 動画
     */
    video,
    /**
     * 音声
     */
    sound,
    /**
     * XMDF
     */
    xmdf
}
