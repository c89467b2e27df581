/*
 * Converts content-info sync JSON to and from ContentsInfoJsonData through an untyped Map<String,
 * Object> that Gson reads and writes using mapType. parse reads the root map, then parseData walks
 * the timestamp and each contents entry with its bookmarks, turning strings into dates with the
 * DateUtils format and numbers into ints. toJsonString builds the same map shape back from the
 * data. An empty or missing timestamp maps to the shared defaultDate instance and is written back
 * as an empty string, which keeps the TYPE_ALL reference check working across a round trip.
 */
package com.talbeza.android.sh_bleach.sync.contents.contentsinfo;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talbeza.android.util.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * コンテンツ情報（しおり・最後に読んだ位置）同期のJSONの読み書き。
 * <pre>
 * {"timestamp": 最終同期日時 (未同期は ""),
 *  "contents": [{"id": コンテンツID, "bulk": 0|1, "format": "pdf|magazine|novel|epub|xmdf",
 *                "location": 位置文字列, "last_view_date": 最終閲覧日時, "book_end": 0|1,
 *                "bookmark_number": 既読ページ数,
 *                "bookmarks": [{"location": 位置文字列, "label": ページ番号, "memo": メモ, "updated_at": 日時}]}]}
 * </pre>
 * 日時の書式は DateUtils.getDateFormat() による。
 */
public final class ContentsInfoJsonTools {
    /**
     * Built once from the anonymous TypeToken subclass, so both Gson calls use Map<String, Object>
     * rather than a raw type.
     */
    private static final Type mapType = new ContentsInfoJsonTools$1().getType();

    /**
     * JSONを読み込む。読めない場合は null を返す。
     */
    public static ContentsInfoJsonTools$ContentsInfoJsonData parse(InputStream input) {
        // A null stream only logs a warning and returns null, the same result as unreadable input.
        if (input == null) {
            Log.w("PUBLIS", "ContentsInfoJsonTools:parse() input == null");
            return null;
        }
        try {
            // Decodes the bytes as UTF-8. A null root, as Gson gives for empty input, is returned
            // as null.
            Map<String, Object> root = new Gson().fromJson(new InputStreamReader(input, "UTF-8"), mapType);
            return root == null ? null : parseData(root);
        } catch (JsonParseException | ParseException | ClassCastException | NullPointerException | IllegalArgumentException | java.io.IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * JSONを読み込む。読めない場合は null を返す。
     */
    public static ContentsInfoJsonTools$ContentsInfoJsonData parse(byte[] data) {
        // Null bytes are logged and give null before any stream is made.
        if (data == null) {
            Log.w("PUBLIS", "ContentsInfoJsonTools:parse() data == null");
            return null;
        }
        return parse(new ByteArrayInputStream(data));
    }

    private static ContentsInfoJsonTools$ContentsInfoJsonData parseData(Map<String, Object> root) throws ParseException {
        // One formatter serves every date in this call.
        SimpleDateFormat df = DateUtils.getDateFormat();
        String timestamp = (String) root.get("timestamp");
        // A missing or empty timestamp maps to the defaultDate instance itself, so the result has
        // TYPE_ALL. Any other string must parse, or the whole call fails.
        Date serverDate = (timestamp == null || timestamp.length() == 0)
                ? ContentsInfoJsonTools$ContentsInfoJsonData.defaultDate : df.parse(timestamp);
        List<ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo> contents = new ArrayList<>();
        // The raw List casts are unchecked. An element that is not a JSON object fails with
        // ClassCastException only when the loop reaches it.
        List<Map<String, Object>> contentList = (List) root.get("contents");
        if (contentList != null) {
            for (Map<String, Object> content : contentList) {
                List<ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$BookmarkInfo> bookmarks = new ArrayList<>();
                List<Map<String, Object>> bookmarkList = (List) content.get("bookmarks");
                if (bookmarkList != null) {
                    for (Map<String, Object> bookmark : bookmarkList) {
                        // Location, label and memo default to empty strings, but updated_at is
                        // required. If it is missing, df.parse(null) throws and parse returns
                        // null.
                        bookmarks.add(new ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$BookmarkInfo(
                                stringValue(bookmark.get("location")), stringValue(bookmark.get("label")),
                                df.parse((String) bookmark.get("updated_at")), stringValue(bookmark.get("memo"))));
                    }
                }
                // An absent or empty last_view_date becomes a null date instead of a parse
                // failure. Format is required but case-insensitive: "Pdf" becomes PDF through
                // toUpperCase(Locale.US), and a missing format throws NullPointerException.
                String lastViewDate = (String) content.get("last_view_date");
                // Gson reads JSON numbers into an Object map as Double.
                contents.add(new ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo(
                        (String) content.get("id"),
                        intValue(content.get("bulk")) != 0,
                        (String) content.get("location"),
                        (lastViewDate == null || lastViewDate.length() == 0) ? null : df.parse(lastViewDate),
                        ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$FormatType.valueOf(
                                ((String) content.get("format")).toUpperCase(Locale.US)),
                        intValue(content.get("book_end")) != 0,
                        intValue(content.get("bookmark_number")),
                        bookmarks));
            }
        }
        // Contents keep their JSON order. A missing contents key gives an empty list, not null.
        return new ContentsInfoJsonTools$ContentsInfoJsonData(serverDate, contents);
    }

    private static int intValue(Object value) {
        // Numbers arrive as Double, so this truncates: 1.9 becomes 1. A missing key reads as 0.
        return value == null ? 0 : ((Number) value).intValue();
    }

    private static String stringValue(Object value) {
        // A missing key becomes an empty string. A non-string value throws ClassCastException,
        // which parse catches.
        return value == null ? "" : (String) value;
    }

    /**
     * JSONテキストにする。
     */
    public static String toJsonString(ContentsInfoJsonTools$ContentsInfoJsonData data) {
        // Builds plain maps and lists in the same shape parse reads.
        SimpleDateFormat df = DateUtils.getDateFormat();
        Map<String, Object> root = new HashMap<>();
        // Only the defaultDate instance writes an empty timestamp. Any other date, even epoch zero
        // in a new object, is formatted.
        root.put("timestamp", data.serverDate == ContentsInfoJsonTools$ContentsInfoJsonData.defaultDate ? "" : df.format(data.serverDate));
        List<Map<String, Object>> contentList = new ArrayList<>();
        for (ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo info : data.contents) {
            Map<String, Object> content = new HashMap<>();
            content.put("id", info.contentId);
            content.put("bulk", info.isBulk ? 1 : 0);
            content.put("format", info.formatType.name().toLowerCase(Locale.US));
            content.put("location", info.bookmarkLocation);
            // A null date is written as an empty string, which parse reads back as null.
            content.put("last_view_date", info.lastViewDate == null ? "" : df.format(info.lastViewDate));
            content.put("book_end", info.isBookEnd ? 1 : 0);
            content.put("bookmark_number", info.bookmarkNumber);
            List<Map<String, Object>> bookmarkList = new ArrayList<>();
            for (ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$BookmarkInfo bookmark : info.bookmarks) {
                Map<String, Object> map = new HashMap<>();
                map.put("location", bookmark.location);
                map.put("label", bookmark.label);
                map.put("memo", bookmark.memo);
                // updatedAt must not be null here, or df.format throws.
                map.put("updated_at", df.format(bookmark.updatedAt));
                bookmarkList.add(map);
            }
            content.put("bookmarks", bookmarkList);
            contentList.add(content);
        }
        root.put("contents", contentList);
        // The maps are HashMaps, so the key order in the output text is not fixed.
        return new Gson().toJson(root, mapType);
    }
}
