/*
 * Converts shelf sync JSON to and from BookShelfJsonData. parseShelfJson reads bytes through Gson
 * into a Map, then parseShelfData and parseShelfInfo cast its entries into typed objects;
 * toShelfJson builds nested maps from those objects and lets Gson serialize them with the shared
 * mapType. Both directions put MAIN shelves at the front of the list, and ids are lowercased on
 * read and uppercased on write.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import android.util.Log;

import com.talbeza.android.sh_bleach.bookshelf.Bookshelf$SortType;
import com.talbeza.android.sh_bleach.bookshelf.ShelfConfig;
import com.talbeza.android.util.DateUtils;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BookShelfJsonTools {
    /**
     * Built once from the TypeToken subclass so every Gson call here sees the full Map<String,
     * Object> type.
     */
    private static final Type mapType = new BookShelfJsonTools$1().getType();

    private static BookShelfJsonTools$BookShelfJsonData parseShelfData(Map<String, Object> map) throws ParseException {
        // Text the format cannot read makes parse throw ParseException, which reaches the caller.
        Date timestamp = DateUtils.getDateFormat().parse((String) map.get("timestamp"));
        // Gson reads every JSON number in an Object map as a Double, hence the cast; 600.0 becomes
        // 600 and a fractional value is truncated.
        int syncInterval = ((Double) map.get("sync_interval")).intValue();
        ArrayList<BookShelfJsonTools$BookShelfJsonData$BookshelfInfo> shelves = new ArrayList();
        ArrayList<Map<String, Object>> shelfList = (ArrayList) map.get("shelves");
        // Without a shelves key the result has an empty shelf list.
        if (shelfList == null) {
            return new BookShelfJsonTools$BookShelfJsonData(timestamp, syncInterval, shelves);
        } else {
            for (int i = 0; i < shelfList.size(); ++i) {
                Map<String, Object> shelfInfo = (Map) shelfList.get(i);
                BookShelfJsonTools$BookShelfJsonData$BookshelfInfo info = parseShelfInfo(shelfInfo);
                // Each MAIN shelf is inserted at index 0, so [MY a, MAIN b, MY c] becomes [b, a,
                // c]; with several MAIN shelves the last one read ends up first.
                if (info.shelfType == BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType.MAIN) {
                    shelves.add(0, info);
                } else {
                    shelves.add(info);
                }
            }

            return new BookShelfJsonTools$BookShelfJsonData(timestamp, syncInterval, shelves);
        }
    }

    /**
     * Returns null for null input; malformed JSON raises Gson's exception and a bad timestamp
     * raises ParseException. The reader decodes with the platform default charset.
     */
    public static BookShelfJsonTools$BookShelfJsonData parseShelfJson(byte[] data) throws ParseException {
        if (data == null) {
            Log.w("PUBLIS", "BookShelfJsonTools:parseShelfJson() data == null");
            return null;
        } else {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            Gson gson = new Gson();
            Map<String, Object> rawMap = (Map) gson.fromJson(new InputStreamReader(bis), mapType);
            return parseShelfData(rawMap);
        }
    }

    /**
     * Only shelves whose changed flag is true carry name, description, type, contents and
     * sort_mode values; the others send just id and changed=0.
     */
    public static String toShelfJson(BookShelfJsonTools$BookShelfJsonData shelfData) {
        SimpleDateFormat df = DateUtils.getDateFormat();
        Map<String, Object> root = new HashMap();
        // Compared by reference, so only the unsetTimestamp instance itself is written as an empty
        // string; an equal Date built elsewhere is formatted.
        root.put("timestamp", shelfData.timestamp == BookShelfJsonTools$BookShelfJsonData.unsetTimestamp ? "" : df.format(shelfData.timestamp));
        root.put("sync_interval", 600);
        ArrayList<Map<String, Object>> shelfList = new ArrayList();
        // The list is put into root before it is filled; it is the same object, so later adds
        // appear in the output.
        root.put("shelves", shelfList);
        List<BookShelfJsonTools$BookShelfJsonData$BookshelfInfo> shelves = shelfData.shelves;

        for (int i = 0; i < shelves.size(); ++i) {
            Map<String, Object> shelf = new HashMap();
            BookShelfJsonTools$BookShelfJsonData$BookshelfInfo info = shelves.get(i);
            // MAIN shelves always send a fixed id in place of shelfId; every id is uppercased,
            // reversing the lowercasing in parseShelfInfo.
            shelf.put("id", (info.shelfType == BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType.MAIN ? "00000000-0000-0000-0000-000000000000" : info.shelfId).toUpperCase());
            shelf.put("changed", info.changed ? 1 : 0);
            if (info.changed) {
                if (info.shelfType == BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType.MAIN) {
                    // MAIN shelves send empty name and description even when changed.
                    shelf.put("name", "");
                    shelf.put("description", "");
                } else {
                    shelf.put("name", info.name);
                    shelf.put("description", info.description);
                }

                String shelfTypeString;
                switch(info.shelfType) {
                case MAIN:
                    shelfTypeString = "main_shelf";
                    break;
                case MY:
                    shelfTypeString = "my_shelf";
                    break;
                default:
                    throw new IllegalStateException("can not found ShelfType type=" + info.shelfType);
                }

                shelf.put("type", shelfTypeString);
                shelf.put("contents", info.contents);
                String sortTypeString;
                // PURCHASED_DATE maps to recent_buy, SERIES to series and any other sort type to
                // recent_read; SERIES sits last, so it needs no break.
                switch(info.sortType) {
                case PURCHASED_DATE:
                    sortTypeString = "recent_buy";
                    break;
                default:
                    sortTypeString = "recent_read";
                    break;
                case SERIES:
                    sortTypeString = "series";
                }

                shelf.put("sort_mode", sortTypeString);
            } else {
                // Unchanged shelves keep these keys but set each value to null.
                shelf.put("name", null);
                shelf.put("description", null);
                shelf.put("type", null);
                shelf.put("contents", null);
                shelf.put("sort_mode", null);
            }

            // Same MAIN-first ordering as parsing, so the main shelf leads the output whatever its
            // place in shelfData.
            if (info.shelfType == BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType.MAIN) {
                shelfList.add(0, shelf);
            } else {
                shelfList.add(shelf);
            }
        }

        Gson gson = new Gson();
        // Serializing with mapType writes the nested maps and lists from their runtime contents.
        return gson.toJson(root, mapType);
    }

    /**
     * Every parsed shelf gets changed false; the id is lowercased, so "AB12" becomes "ab12".
     */
    private static BookShelfJsonTools$BookShelfJsonData$BookshelfInfo parseShelfInfo(Map<String, Object> shelf) {
        String shelfId = ((String) shelf.get("id")).toLowerCase();
        String name = (String) shelf.get("name");
        String description = (String) shelf.get("description");
        String type = (String) shelf.get("type");
        String sortType = (String) shelf.get("sort_mode");
        // An unknown sort_mode falls back to ShelfConfig.DEFAULT_SORT_TYPE.
        Bookshelf$SortType sType = ShelfConfig.DEFAULT_SORT_TYPE;
        if (sortType.equals("recent_buy")) {
            sType = Bookshelf$SortType.PURCHASED_DATE;
        } else if (sortType.equals("series")) {
            sType = Bookshelf$SortType.SERIES;
        }

        BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType st = BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType.MAIN;
        // Any type other than main_shelf, whether my_shelf or an unknown value, becomes MY.
        if (!type.equals("main_shelf")) {
            st = BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType.MY;
        }

        ArrayList<String> contentsList = new ArrayList();
        // A missing contents key gives an empty list; entries are copied one by one into a new
        // list.
        ArrayList<String> tmpList = (ArrayList) shelf.get("contents");
        if (tmpList != null) {
            for (int i = 0; i < tmpList.size(); ++i) {
                contentsList.add(tmpList.get(i));
            }
        }

        return new BookShelfJsonTools$BookShelfJsonData$BookshelfInfo(false, shelfId, name, description, st, sType, contentsList);
    }
}
