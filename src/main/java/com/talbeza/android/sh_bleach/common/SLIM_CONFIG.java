/*
 * Fixes the viewer's store configuration as static constants: app IDs, store-front tags, supported
 * and obsolete formats, media extensions and DID filter types. The static block runs after the
 * field initializers. It sorts storeFrontTags in place and builds tagGroups, adding BASELINE and
 * PDF_SETTINGS only when supportedFormats lists xmdf or pdf.
 */
package com.talbeza.android.sh_bleach.common;

import com.talbeza.android.sh_bleach.util.DidUtils$DidType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * ハウジングごとにビューワの設定を行う。
 */
public final class SLIM_CONFIG {
    /**
     * ストア識別用コード。
     */
    public static final String storeCode = null;
    /**
     * Holds no entries.
     */
    public static final String[] excludedTags = new String[]{
    };
    /**
     * サポートするapp_idの一覧。
     */
    public static final String[] appIds = new String[]{
            "YOUR_APP_ID_1",
            "YOUR_APP_ID_2"
    };
    /**
     * 既定のタググループ。
     */
    public static final SLIM_CONFIG$TagGroupType defaultTagGroup = SLIM_CONFIG$TagGroupType.STORE_FRONT;
    /**
     * ストアフロントのカテゴリタグ名（大文字小文字を区別せずにソートされる）
     */
    public static final String[] storeFrontTags = {"New", "Popular", "Featured", "Free"};
    /**
     * 一覧の取得時に指定するタグのグループと ID (storeFrontTags は static 初期化で大文字小文字を区別せずに並ぶ)
     */
    public static final SLIM_CONFIG$TagGroupType localTagGroupType = defaultTagGroup;
    /**
     * This is the same array object as storeFrontTags, so the static sort reorders it too: {"New",
     * "Popular", "Featured", "Free"} becomes {"Featured", "Free", "New", "Popular"}.
     */
    public static final String[] localTagIds = storeFrontTags;
    /**
     * サポートされるコンテンツフォーマット配列
     */
    public static final String[] supportedFormats = new String[]{
            SLIM$ContentFormat.epub.toString(),
            SLIM$ContentFormat.epub_omf.toString(),
            SLIM$ContentFormat.jpg.toString(),
            SLIM$ContentFormat.wallpaper.toString()
    };
    /**
     * 提供を終えたコンテンツフォーマット配列 (先頭が null なら無し)
     */
    public static final String[] OBSOLETE_FORMATS = new String[]{null};
    /**
     * タググループ
     */
    static final SLIM_CONFIG$TagGroupType[] tagGroups;
    /**
     * 青空文庫系のコンテンツタイプ名
     */
    public static final String[] aozoraFormats = new String[]{
            SLIM$ContentFormat.aozora.toString()
    };
    /**
     * Media extension list
     */
    public static final String[] mediaExtensions = new String[]{
            ".MPEG",
            ".AVI",
            ".BMP",
            ".JPEG",
            ".JPG",
            ".GIF",
            ".PNG",
            ".MOV",
            ".FLV",
            ".MP4",
            ".3GP",
            ".WEBM",
            ".ASF",
            ".WMV"
    };
    /**
     * DIDのフィルタタイプ。
     */
    public static final DidUtils$DidType didType = DidUtils$DidType.DID_BASE_UDID_PASS_FILTER;
    public static final DidUtils$DidType fallbackDidType = null;

    /* storeFrontTags を大文字小文字を区別せずにソートし、タググループ一覧を組み立てる。
*/
    static {
        // Sorts the public array in place; readers see the sorted order once class initialisation
        // has finished.
        Arrays.sort(storeFrontTags, new Comparator<String>() {
            @Override
            public final int compare(String first, String second) {
                // A null entry in the array would throw NullPointerException here.
                return first.compareToIgnoreCase(second);
            }
        });
        ArrayList groups = new ArrayList();
        groups.add(SLIM_CONFIG$TagGroupType.STORE_FRONT);
        groups.add(SLIM_CONFIG$TagGroupType.CONTENT_TYPE);
        groups.add(SLIM_CONFIG$TagGroupType.SERIAL);
        groups.add(SLIM_CONFIG$TagGroupType.GENRE);
        groups.add(SLIM_CONFIG$TagGroupType.SORT50ON);
        // Enum toString returns the constant name, so this looks for the string "xmdf". With the
        // listed formats (epub, epub_omf, jpg, wallpaper), neither BASELINE nor PDF_SETTINGS is
        // added.
        if (Arrays.asList(supportedFormats).contains(SLIM$ContentFormat.xmdf.toString()))
            groups.add(SLIM_CONFIG$TagGroupType.BASELINE);
        if (Arrays.asList(supportedFormats).contains(SLIM$ContentFormat.pdf.toString()))
            groups.add(SLIM_CONFIG$TagGroupType.PDF_SETTINGS);
        groups.add(SLIM_CONFIG$TagGroupType.REQUIRED_CONTENTS);
        groups.add(SLIM_CONFIG$TagGroupType.HIDDEN_CONTENT);
        groups.add(SLIM_CONFIG$TagGroupType.AUTO_RENEWABLE);
        // With the current formats the result is eight groups: STORE_FRONT, CONTENT_TYPE, SERIAL,
        // GENRE, SORT50ON, REQUIRED_CONTENTS, HIDDEN_CONTENT, AUTO_RENEWABLE.
        tagGroups = (SLIM_CONFIG$TagGroupType[]) groups.toArray(new SLIM_CONFIG$TagGroupType[0]);
    }
}
