/*
 * Reads the viewing permissions stored as JSON in an MGLicense's name field and turns them into a
 * permission kind, an index string or a page range. Each JSON key is the string form of an
 * MGLicensePermissionType constant. license.type holds a content format code whose case labels
 * follow the same numbering as fillBookInfo's format switch. Gson decodes the text into a
 * Map<String, Object>, so JSON numbers arrive as Double and are converted to int.
 * decidePermissionType and the index getters decode through parseLicenseJson, while the two page
 * getters call Gson directly.
 */
package com.talbeza.android.sh_bleach.util;

import android.util.Log;

import com.talbeza.android.sh_bleach.common.MGContentsManager$MGLicense;
import com.talbeza.android.sh_bleach.common.MGContentsManager$MGLicensePermissionType;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * ライセンス情報の共通処理をまとめたクラス
 */
public class ContentPermissionUtil {

    /** JSONデコード時に使用するclass */
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>(){}.getType();

    /**
     * ライセンスの権限種別を決定する
     *
     * @param license ライセンス情報
     * @return 権限種別
     */
    public static MGContentsManager$MGLicensePermissionType decidePermissionType(MGContentsManager$MGLicense license) {

        // none is returned only when the license has no JSON at all; every other exit yields a
        // concrete kind or unknown.
        MGContentsManager$MGLicensePermissionType retType = MGContentsManager$MGLicensePermissionType.none;

        int contentsType = license.type;
        String permissionJson = license.name;
        if (permissionJson != null) {
            // The first test excludes epub_last_page because "page" is a substring of it. When a
            // plain page permission meets a fixed-layout EPUB format, only a warning is logged;
            // the switch below still decides, and it gives unknown unless an EPUB key is present.
            if (!permissionJson.contains(MGContentsManager$MGLicensePermissionType.epub_last_page.toString()) && permissionJson.contains(MGContentsManager$MGLicensePermissionType.page.toString())) {
                switch (contentsType) {
                case 6: // EPUB FixedLayout
                case 9: // EPUB each enc Fixedlayout
                case 11: // EPUB Text FixedLayout
                case 12: // EPUB Fixedlayout v3
                    Log.w("PUBLIS", "ContentPermissionUtil:decidePermissionType() epub_comic cannot perform page specification");
                }
            }
        } else {
            return retType;
        }

        JsonSyntaxException jsonSyntaxException = null;
        Map<String, Object> map = null;
        try {
            // A JSON syntax error prints the stack trace and ends the method with unknown.
            map = parseLicenseJson(permissionJson);
        } catch (JsonSyntaxException e) {
            jsonSyntaxException = e;
        }
        if (jsonSyntaxException != null) {
            jsonSyntaxException.printStackTrace();
            Log.w("PUBLIS", "ContentPermissionUtil:decidePermissionType() exception in decoding JSON");
            return MGContentsManager$MGLicensePermissionType.unknown;
        }

        // For example, type 1 with {"page":[1,10]} gives page. Type 5 holding both epub_last_page
        // and epub_index gives epub_last_page, because that key is checked first. Type 10 gives
        // unknown whatever the JSON holds.
        switch (contentsType) {
        case 0: // MOJIMONO
            if (map.containsKey(MGContentsManager$MGLicensePermissionType.index.toString())) {
                retType = MGContentsManager$MGLicensePermissionType.index;
            } else {
                retType = MGContentsManager$MGLicensePermissionType.unknown;
            }
            break;

        case 1: // MG
            if (map.containsKey(MGContentsManager$MGLicensePermissionType.page.toString())) {
                retType = MGContentsManager$MGLicensePermissionType.page;
            } else {
                retType = MGContentsManager$MGLicensePermissionType.unknown;
            }
            break;

        case 5: // EPUB not FixedLayout
        case 6: // EPUB FixedLayout
        case 8: // EPUB each enc
        case 9: // EPUB each enc Fixedlayout
        case 11: // EPUB Text FixedLayout
        case 12: // EPUB Fixedlayout v3
            if (map.containsKey(MGContentsManager$MGLicensePermissionType.epub_last_page.toString())) {
                retType = MGContentsManager$MGLicensePermissionType.epub_last_page;
            } else if (map.containsKey(MGContentsManager$MGLicensePermissionType.epub_index.toString())) {
                retType = MGContentsManager$MGLicensePermissionType.epub_index;
            } else {
                retType = MGContentsManager$MGLicensePermissionType.unknown;
            }
            break;

        case 2: // WALLPAPER
        case 3: // MUSIC
        case 4: // VIDEO
        case 7: // BF
        case 10: // PDF
        default:
            // Wallpaper, music, video, BF, PDF and any unlisted code always give unknown, whatever
            // keys the JSON contains.
            retType = MGContentsManager$MGLicensePermissionType.unknown;
            break;
        }

        return retType;
    }

    /**
     * ライセンス情報のjsonから目次のインデックスを取得する
     *
     * @param license ライセンス情報
     * @return index対象のライセンス
     */
    public static String getPermissionIndex(MGContentsManager$MGLicense license) {
        // Returns the index value as a string, or null when the key is absent or the JSON cannot
        // be decoded.
        return getPermissionIndexByMGLicensePermissionType(license, MGContentsManager$MGLicensePermissionType.index);
    }

    /**
     * ライセンス情報のjsonからEPUBの目次のインデックスを取得する
     *
     * @param license ライセンス情報
     * @return epub_index対象のライセンス
     */
    public static String getPermissionEpubIndex(MGContentsManager$MGLicense license) {
        return getPermissionIndexByMGLicensePermissionType(license, MGContentsManager$MGLicensePermissionType.epub_index);
    }

    /**
     * ライセンス情報のjsonから指定した権限種別の値を取得する
     *
     * @param license ライセンス情報
     * @param type 権限種別
     * @return 権限種別の値、取得できない場合はnull
     */
    private static String getPermissionIndexByMGLicensePermissionType(MGContentsManager$MGLicense license, MGContentsManager$MGLicensePermissionType type) {
        String index = null;
        String permissionJson = license.name;
        // The raw-text check is only a quick filter: "index" also matches inside "epub_index", so
        // the key test on the decoded map decides the result.
        if (permissionJson != null && permissionJson.contains(type.toString())) {
            JsonSyntaxException jsonSyntaxException = null;
            Map<String, Object> map = null;
            try {
                map = parseLicenseJson(permissionJson);
            } catch (JsonSyntaxException e) {
                jsonSyntaxException = e;
            }
            if (jsonSyntaxException != null) {
                jsonSyntaxException.printStackTrace();
                Log.e("PUBLIS", "ContentPermissionUtil:getPermissionIndexByMGLicensePermissionType exception in decoding JSON");
                return index;
            }
            if (map.containsKey(type.toString())) {
                // The value is cast to String, so an index stored as a JSON number or array throws
                // ClassCastException instead of returning null.
                index = (String)map.get(type.toString());
            }
        }
        return index;
    }

    /**
     * ライセンス情報のJSONをデコードする<br />
     * 「:0」を一時的に「:koronzerohadame」に置き換えてデコードし、目次のインデックスでは「0」に戻す
     *
     * @param permissionJson
     * @return JSONデコード後の各ページの権限情報
     */
    private static Map<String, Object> parseLicenseJson(String permissionJson) {
        // Every ":0" in the raw text, in keys and values alike, becomes the placeholder token
        // before decoding. Only the index and epub_index values get "0" back: "3:0" inside an
        // index string becomes "3:" plus the token, then "3:0" again. Any other value containing
        // ":0" keeps the token.
        permissionJson = permissionJson.replace(":0", ":koronzerohadame");
        Gson gson = new Gson();
        Map<String, Object> map = (Map<String, Object>)gson.fromJson(permissionJson, MAP_TYPE);

        // Both restorations cast the value to String, so index values are expected to be JSON
        // strings.
        if (map.containsKey(MGContentsManager$MGLicensePermissionType.epub_index.toString())) {
            String indexStr = (String)map.get(MGContentsManager$MGLicensePermissionType.epub_index.toString());
            indexStr = indexStr.replace("koronzerohadame", "0");
            map.put(MGContentsManager$MGLicensePermissionType.epub_index.toString(), indexStr);
        }
        if (map.containsKey(MGContentsManager$MGLicensePermissionType.index.toString())) {
            String indexStr = (String)map.get(MGContentsManager$MGLicensePermissionType.index.toString());
            indexStr = indexStr.replace("koronzerohadame", "0");
            map.put(MGContentsManager$MGLicensePermissionType.index.toString(), indexStr);
        }

        return map;
    }

    /**
     * 登録されているライセンス情報から、 ページインデックスを取得する
     *
     * @param license ライセンス情報
     * @return 見れるページ情報の範囲
     */
    public static int[] getPermissionPage(MGContentsManager$MGLicense license) {
        String permissionJson = license.name;
        // This is again a substring filter: JSON holding only epub_last_page passes it, decodes
        // without a page key, and yields {1, 1}.
        if (permissionJson == null || !permissionJson.contains(MGContentsManager$MGLicensePermissionType.page.toString())) {
            return null;
        }
        JsonSyntaxException jsonSyntaxException = null;
        Map<String, Object> map = null;
        try {
            Gson gson = new Gson();
            map = (Map<String, Object>)gson.fromJson(permissionJson, MAP_TYPE);
        } catch (JsonSyntaxException e) {
            jsonSyntaxException = e;
        }
        if (jsonSyntaxException != null) {
            jsonSyntaxException.printStackTrace();
            Log.e("PUBLIS", "ContentPermissionUtil:getPermissionPage exception in decoding JSON");
            return null;
        }
        int from = 1;
        int to = 1;
        if (map.containsKey(MGContentsManager$MGLicensePermissionType.page.toString())) {
            ArrayList<Object> arrayList = (ArrayList)map.get(MGContentsManager$MGLicensePermissionType.page.toString());
            // The page entry must be a two-element array of first and last page; any other length
            // returns null.
            if (arrayList.size() != 2) {
                return null;
            }

            Object value = null;
            value = arrayList.get(0);
            // Each bound may be a JSON number, which Gson gives as a Double truncated to int, or a
            // numeric string; any other type becomes 1. For example, ["3", 10] gives {3, 10}. A
            // non-numeric string throws NumberFormatException out of this method.
            if (value instanceof Double) {
                Double fromD = (Double)value;
                from = fromD.intValue();
            } else if (value instanceof String) {
                String fromS = (String)value;
                from = Integer.valueOf(fromS.toString()).intValue();
            } else {
                from = 1;
            }

            value = arrayList.get(1);
            if (value instanceof Double) {
                Double fromD = (Double)value;
                to = fromD.intValue();
            } else if (value instanceof String) {
                String fromS = (String)value;
                to = Integer.valueOf(fromS.toString()).intValue();
            } else {
                to = 1;
            }
        }
        int[] ret = { from, to };
        return ret;
    }

    /**
     * 登録されているライセンス情報から、 EPUBの見れる最終ページを取得する
     *
     * @param license ライセンス情報
     * @return 見れるページ情報の範囲
     */
    public static int[] getPermissionEPUBLastPage(MGContentsManager$MGLicense license) {
        // Unlike getPermissionPage, there is no raw-text pre-check; the JSON is decoded directly.
        String permissionJson = license.name;
        JsonSyntaxException jsonSyntaxException = null;
        Map<String, Object> map = null;
        try {
            Gson gson = new Gson();
            map = (Map<String, Object>)gson.fromJson(permissionJson, MAP_TYPE);
        } catch (JsonSyntaxException e) {
            jsonSyntaxException = e;
        }
        if (jsonSyntaxException != null) {
            jsonSyntaxException.printStackTrace();
            Log.e("PUBLIS", "ContentPermissionUtil:getPermissionEPUBLastPage exception in decoding JSON");
            return null;
        }
        // The first page is fixed at 1, so the result is {1, last}, e.g. {"epub_last_page":"20"}
        // gives {1, 20}; without that key the result is null.
        int from = 1;
        int to = 1;
        int[] ret = null;
        if (map.containsKey(MGContentsManager$MGLicensePermissionType.epub_last_page.toString())) {
            Object value = map.get(MGContentsManager$MGLicensePermissionType.epub_last_page.toString());
            if (value instanceof Double) {
                Double fromD = (Double)value;
                to = fromD.intValue();
            } else if (value instanceof String) {
                String fromS = (String)value;
                to = Integer.valueOf(fromS.toString()).intValue();
            } else {
                to = 1;
            }

            ret = new int[2];
            ret[0] = from;
            ret[1] = to;
        }
        return ret;
    }

}
