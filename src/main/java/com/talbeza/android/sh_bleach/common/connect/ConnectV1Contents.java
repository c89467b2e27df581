/*
 * Builds a GET URL for the v1 contents list from app id, version and screen size, adds optional
 * filters, then fetches it through the connection manager with a cache key and file manager. The
 * shorter overload sends the same request without a sequence id. Each optional list (formats,
 * tags, CID) is written as comma-terminated values. Hidden items and meta data are requested on
 * every call.
 */
package com.talbeza.android.sh_bleach.common.connect;

import android.content.Context;

import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.SLIM_CONFIG;
import com.talbeza.android.util.ScreenUtils;

import java.util.List;

public class ConnectV1Contents {
    public static MGConnectionManager$MGResponse requestContents(Context context, String cachedVer, String aid,
                                                          String aver, String sequenceId, String url,
                                                          String[] formats, String hashtagsGroup,
                                                          String[] hashtags, List<String> cid,
                                                          MGFileManager fileManager, String cacheKey) {
        int w = ScreenUtils.getScreenWidth(context);
        int h = ScreenUtils.getScreenHeight(context);

        if (cachedVer != null) {
            String storeCode = SLIM_CONFIG.storeCode;
        }
        // The query is joined with "&" when url already has a "?", so a base such as "/list?x=1"
        // becomes "/list?x=1&AID=...".
        StringBuilder baseUrl = new StringBuilder(url);
        if (url.contains("?")) {
            baseUrl.append("&");
        } else {
            baseUrl.append("?");
        }
        baseUrl.append("AID=");
        baseUrl.append(aid);
        baseUrl.append("&AVER=");
        baseUrl.append(aver);

        if (formats != null) {
            baseUrl.append("&FORMATS=");
            for (String format: formats) {
                // Any "ibunko" entry is dropped, so {"a","ibunko","b"} gives FORMATS=a,b, with a
                // trailing comma.
                if (format.compareTo("ibunko") != 0) {
                    baseUrl.append(format);
                    baseUrl.append(',');
                }
            }
        }
        baseUrl.append("&W=");
        baseUrl.append(w);
        baseUrl.append("&H=");
        baseUrl.append(h);

        // ハッシュタグ情報
        if (hashtagsGroup != null) {
            // tags is written only inside a tag group, so tags without a group are ignored, and so
            // is an empty tags array.
            baseUrl.append("&");
            baseUrl.append("tag_group=");
            baseUrl.append(hashtagsGroup);
            if (hashtags != null && hashtags.length != 0 ) {
                baseUrl.append("&tags=");
                for (String hashtag: hashtags) {
                    baseUrl.append(hashtag);
                    baseUrl.append(',');
                }
            }
        }

        // CID指定
        if (cid != null) {
            // A non-null but empty cid list still adds an empty CID= parameter.
            baseUrl.append("&CID=");
            for (String id : cid) {
                baseUrl.append(id);
                baseUrl.append(',');
            }
        }

        // シーケンスID
        if (sequenceId != null) {
            // sequel_id carries a single id yet is comma-terminated like the lists.
            baseUrl.append("&sequel_id=");
            baseUrl.append(sequenceId);
            baseUrl.append(',');
        }

        // HiddenItem も返却対象
        baseUrl.append("&include_hidden=1");

        // Meta 情報も返却対象
        baseUrl.append("&include_meta=1");

        // cacheKey is passed straight through; the list loaders pass their device id here.
        return MGConnectionManager.getContent(baseUrl.toString(), cacheKey, null, true, true,
                                              fileManager);
    }

    public static MGConnectionManager$MGResponse requestContents(Context context, String cachedVer, String aid,
                                                          String aver, String url, String[] formats,
                                                          String hashtagsGroup, String[] hashtags,
                                                          List<String> cid, MGFileManager fileManager,
                                                          String cacheKey) {
        // Passes null as sequenceId, so no sequel_id parameter is written.
        return requestContents(context, cachedVer, aid, aver, null, url, formats, hashtagsGroup,
                               hashtags, cid, fileManager, cacheKey);
    }
}
