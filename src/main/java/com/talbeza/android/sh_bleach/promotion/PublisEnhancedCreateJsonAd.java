/*
 * Turns one ad JSON object into a NetAdJsonInfo and returns null for unparseable JSON, an
 * unsupported type or a missing required key. createAd resolves the ad type, defaulting to
 * standard, then reads the keys that type requires. It builds the action according to the JsonType
 * fixed at construction: parseAction reads the first entry of an action array, createUriAction
 * wraps a plain action string, and AUTO tries the array form before the string form.
 */
package com.talbeza.android.sh_bleach.promotion;

import android.content.Context;

import com.talbeza.netad.Ad;
import com.talbeza.netad.AdType;
import com.talbeza.netad.EnhancedCreateJsonAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublisEnhancedCreateJsonAd implements EnhancedCreateJsonAd {
    /**
     * Fixed for each instance; it decides which action format createAd expects.
     */
    final PublisEnhancedCreateJsonAd$JsonType jsonType;

    // コンストラクタ
    // IN  jsonType      : JsonType(AUTO/NORMAL/TOP_BANNER)
    public PublisEnhancedCreateJsonAd(PublisEnhancedCreateJsonAd$JsonType jsonType) {
        this.jsonType = jsonType;
    }

    @Override
    public final Ad createAd(Context context, String postUrl, String json) {
        Ad ad = null; // nullの場合は呼び出し元でエラー処理する
        JSONObject jsonAd = null;
        String strType = null;

        try {
            jsonAd = new JSONObject(json);
            // typeが無い場合はstandardとして扱う
            strType = jsonAd.has("type") ? jsonAd.getString("type") : "standard";
            if (strType == null)
                return null;

            AdType type = AdType.NONE;
            try {
                // Any IllegalArgumentException or NullPointerException from fromString ends the
                // parse with a null result.
                type = AdType.fromString(strType);
            } catch (IllegalArgumentException e) {
                return null; // 未対応のタイプの場合
            } catch (NullPointerException e) {
                e.printStackTrace();
                return null; // タイプなし
            }

            String lineOne   = null;
            String lineTwo   = null;
            String url       = null;
            String appName   = null;
            String publisher = null;
            String image     = null;
            // infoオブジェクトgenerate
            if (type == AdType.STANDARD) {
                // Each branch reads only its own type's keys with getString, so a missing required
                // key throws JSONException, which the outer catch turns into a null result.
                url = jsonAd.getString("url");
                // image_url(アイコン画像のURL)はオプションであるため存在しないケースも存在する
                image = jsonAd.has("image_url")
                    ? jsonAd.getString("image_url") : null;
                // line1 and line2 are required for standard ads, so a missing one fails the whole
                // ad.
                lineOne = jsonAd.getString("line1");
                lineTwo = jsonAd.getString("line2");
                appName = jsonAd.getString("application");
                publisher = jsonAd.getString("publisher");
            } else if (type == AdType.BANNER) {
                url = jsonAd.getString("url");
                // Unlike standard ads, banner ads require image_url.
                image = jsonAd.getString("image_url");
                appName = jsonAd.getString("application");
                publisher = jsonAd.getString("publisher");
            } else if (type == AdType.HTML) {
                // HTML属性の広告参照
                url = jsonAd.getString("url");
                // HTML ads read no image, so image stays null.
                appName = jsonAd.getString("application");
                publisher = jsonAd.getString("publisher");
            } else {
                // 未対応のタイプの広告
                return null;
            }
            // actionオブジェクト参照(autoの場合のみ判定on)
            PublisEnhancedCreateJsonAd$NetAdJsonInfoAction action = null;
            // In NORMAL mode a missing or non-array action throws JSONException and the ad is
            // dropped, while an empty array leaves action null and the ad is still built.
            if (this.jsonType == PublisEnhancedCreateJsonAd$JsonType.NORMAL) {
                action = parseAction(jsonAd);
            } else if (this.jsonType == PublisEnhancedCreateJsonAd$JsonType.TOP_BANNER) {
                // TOP_BANNER mode expects action to be a plain string.
                action = createUriAction(jsonAd);
            } else {
                // auto判定
                // NORMAL形式で解析できなければTOP_BANNER形式として扱う
                try {
                    action = parseAction(jsonAd);
                } catch (JSONException e) {
                    action = createUriAction(jsonAd);
                }
            }
            ad = new PublisEnhancedCreateJsonAd$NetAdJsonInfo(context, postUrl, strType, appName, url, publisher, image, action);
        } catch (JSONException jsonException) {
            // Only JSONException is caught here.
            jsonException.printStackTrace();
        }
        return ad;
    }

    private static PublisEnhancedCreateJsonAd$NetAdJsonInfoAction parseAction(JSONObject jsonAd) throws JSONException {
        PublisEnhancedCreateJsonAd$NetAdJsonInfoAction action = null;
        // Only the first element is used, and any further entries are ignored.
        JSONArray actionArray = jsonAd.getJSONArray("action");
        if (actionArray.length() != 0) {
            JSONObject actionJson = actionArray.getJSONObject(0);
            // open is required and becomes the handler type that the factory matches, for example
            // "safari"; every other key is optional and becomes null when absent.
            String type = actionJson.getString("open");
            String contentId = actionJson.has("content_id") ? actionJson.getString("content_id") : null;
            String naviHeader = actionJson.has("navi_header") ? actionJson.getString("navi_header") : null;
            String tableHeader = actionJson.has("table_header") ? actionJson.getString("table_header") : null;
            String titleLikes = actionJson.has("title_likes") ? actionJson.getString("title_likes") : null;
            String url = actionJson.has("action_url") ? actionJson.getString("action_url") : null;
            String filename = actionJson.has("action_filename") ? actionJson.getString("action_filename") : null;
            String initialPage = actionJson.has("inital_page") ? actionJson.getString("inital_page") : null;

            action = new PublisEnhancedCreateJsonAd$NetAdJsonInfoAction(type, contentId, naviHeader, tableHeader, titleLikes, url, filename, initialPage);
        }
        return action;
    }

    private static PublisEnhancedCreateJsonAd$NetAdJsonInfoAction createUriAction(JSONObject jsonAd) throws JSONException {
        // The type is fixed so that the uriaction handler matches it regardless of case; the
        // unused display fields are empty strings, not null.
        String type = new String("UriAction");
        // Throws JSONException when action is absent.
        String actionUrl = jsonAd.getString("action");
        return new PublisEnhancedCreateJsonAd$NetAdJsonInfoAction(type, "", "", "", "", actionUrl, "", "");
    }
}
