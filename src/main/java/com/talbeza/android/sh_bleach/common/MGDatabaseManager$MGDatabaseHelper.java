/*
 * Creates the app's SQLite schema at version 113 and upgrades older databases to it inside one
 * transaction. onCreate builds every table directly, while onUpgrade enters a switch at the old
 * version and falls through each later block in order, so an old database runs every migration
 * step after its own version. Several blocks call the same helpers, and two instance flags keep
 * tag-group cleanup and resume/bookmark conversion to one run per helper instance. The resume
 * conversion borrows the manager's contents manager, setting one book's contents info at a time
 * and clearing it at the end. The old APPDATA table is moved into SharedPreferences during the
 * upgrade.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talbeza.android.sh_bleach.bookshelf.Bookshelf$ShelfType;
import com.talbeza.android.sh_bleach.bookshelf.Bookshelf$SortType;
import com.talbeza.android.sh_bleach.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_bleach.viewer.common.ViewerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * DBの新規作成・更新のためのSQLiteOpenHelperの実装
 */
public class MGDatabaseManager$MGDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Owner supplying tag group table names, contents lookups, the contents manager and the
     * SharedPreferences used during upgrades.
     */
    final MGDatabaseManager manager;
    private final Context context;
    /**
     * Set once tag-group cleanup has finished, so later calls in the same upgrade return at once;
     * if cleanup throws first, it stays false.
     */
    private boolean obsoleteTablesDropped = false;
    /**
     * Set at the start of migrateResumeData, so the second call from the fall-through chain (case
     * 16, then cases 17 to 29) does nothing.
     */
    private boolean resumeDataMigrated = false;

    
    public MGDatabaseManager$MGDatabaseHelper(MGDatabaseManager manager, Context context)
    {
        // The file name and version 113 must match the guard at the top of onUpgrade; raising the
        // version also needs a new case in that switch.
        super(context, "publis_database.db", null, 113);

        this.manager  = manager;
        this.context = context;
    }
    
    /**
     * A fresh install gets the full current schema here and never runs onUpgrade; all statements
     * share one transaction, so one failing statement leaves no tables behind.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.beginTransaction();
        try {
            // Key/value store that upgrades from versions 17 to 29 empty into SharedPreferences.
            db.execSQL("CREATE TABLE APPDATA (KEY text primary key, VALUE text);");
            
            db.execSQL("CREATE TABLE CONTENTS_LIST (CID text primary key, NAME text, NAME2 text, COVER_URL text, DESCRIPTION text, DESCRIPTION2 text, PRICE text, CURRENCY integer, " +
                       "PURCHASED integer, CVER text, TAGS text, SERIES text, VOLUME integer, AUTHOR text, " +
                       "AUTHOR2 text, RATING integer, GENRE text, PREVIEW text, PURCHASED_DAY text, " +
                       "FREEPERIOD_START text, FREEPERIOD_END text, LOOKINSIDE integer, SORTCODE integer, " +
                       "DELIVER_START text, PID text, AVAILABLE integer, CONTENT_FORMAT integer, V1PAGE integer, COVER_TIMESTAMP integer default 0, PARENT_ID text, PURCHASED_IN_EXT_STORE integer, " +
                       "ITUNES_PRODUCT_TYPE text, DELIVERED_BY_SUBSCRIPTION integer" +
                       ");");
            
            // Same column set as CONTENTS_LIST; every upgrade step adds columns to both tables in
            // pairs to keep them alike.
            db.execSQL("CREATE TABLE CONTENTS_LIST2 (CID text primary key, NAME text, NAME2 text, COVER_URL text, DESCRIPTION text, DESCRIPTION2 text, PRICE text, CURRENCY integer, " +
                    "PURCHASED integer, CVER text, TAGS text, SERIES text, VOLUME integer, AUTHOR text, " +
                    "AUTHOR2 text, RATING integer, GENRE text, PREVIEW text, PURCHASED_DAY text, " +
                    "FREEPERIOD_START text, FREEPERIOD_END text, LOOKINSIDE integer, SORTCODE integer, " +
                    "DELIVER_START text, PID text, AVAILABLE integer, CONTENT_FORMAT integer, V1PAGE integer, COVER_TIMESTAMP integer default 0, PARENT_ID text, PURCHASED_IN_EXT_STORE integer, " +
                    "ITUNES_PRODUCT_TYPE text, DELIVERED_BY_SUBSCRIPTION integer" +
                    ");");
            
            db.execSQL("CREATE TABLE DOWNLOAD_LIST (CID text primary key, NAME text, DESCRIPTION text, FORMAT integer, COVER_FNAME text, COVER_SUFFIX text, " +
                       "PAGE_NUM integer, SCROLL_MODE integer, IMG_FNAME text, IMG_SUFFIX text, TEXT_FNAME text, TEXT_SUFFIX text, " +
                       "COVER_TYPE integer, M_IMG_W integer, M_IMG_H integer, L_IMG_W integer, L_IMG_H integer, " +
                       "COPYRIGHT text, ISSUER_NAME text, ISSUER_URL text, LAST_UPDATE text, CVER text, " +
                       "LANGUAGE text, INDEXVIEW text, JSON_SUFFIX text, DAILYPAGE text, DAILYINDEX text, " +
                       "ORIENTATION integer, LOOKINSIDE integer, PERMISSION_HEAD integer, PERMISSION_TAIL integer, " +
                       "DOWNLOADED_DATE text" +
                       ");");

            // One resume row per book; migrateResumeData reads PAGE as a file index and EX1 as a
            // page index, and treats EX2 == -1 or a non-empty PAGEREF as already converted.
            db.execSQL("CREATE TABLE RESUME_PAGE (CID text primary key, PAGE integer,EX1 integer, EX2 integer, EX3 integer, PAGEREF text);");

            db.execSQL("CREATE TABLE LAST_MODIFIED (CID text primary key, JARLMD text, DAILYLMD text, RSSLMD text);");

            // Keyed by BID, so one book (CID) can have many bookmarks.
            db.execSQL("CREATE TABLE BOOKMARK_PAGE (BID text primary key, CID text, PAGE integer,EX1 integer, EX2 integer, EX3 integer, BOOKMARK_DESCRIPTION text, BOOKMARK_DATE text, PAGEREF text);");

            db.execSQL("CREATE TABLE BOOKMARK_NUMBER (CID text promary key, NUMBER integer);");

            db.execSQL("CREATE TABLE DOWNLOAD_ALERT (CTYPE text primary key, ALERTED integer );");

            db.execSQL("CREATE TABLE RSS_LIST (CID integer primary key autoincrement, TITLE text, DESCRIPTION text, URL text, PUBDATE text, AUTHOR text, GUID text, CATEGORY text);");
            
            // SHELF_TYPE and SORT_TYPE hold the indexOf values of Bookshelf$ShelfType and
            // Bookshelf$SortType, not names.
            db.execSQL("CREATE TABLE BOOKSHELF_INFO (UUID text primary key not null, NAME text not null, DESCRIPTION text, SORT_TYPE integer default 0, SHELF_TYPE integer);");
            // CHANGED defaults to 1, so a newly inserted shelf row starts marked as changed.
            db.execSQL("CREATE TABLE BOOKSHELF_INFO_CHANGED (UUID text primary key not null, CHANGED integer default 1);");
            db.execSQL("CREATE TABLE BOOKSHELF_CONTENT_LIST (ID integer primary key autoincrement, UUID text not null, CID text not null);");
            // As with BOOKSHELF_INFO_CHANGED, each new row starts with CHANGED = 1 and
            // FINISH_READING = 0.
            db.execSQL("CREATE TABLE SHELF_CONTENT_INFO (CID text primary key, DOWNLOAD_DATE long, LAST_OPEN_DATE long, FINISH_READING integer default 0, CHANGED integer default 1);");
            
            db.execSQL("CREATE TABLE DOWNLOADED_COVER_TIMESTAMP (CID text primary key, COVER_TIMESTAMP integer);");      /* カバーのタイムスタンプを保存 */
            db.execSQL("CREATE TABLE SUB_CONTENTS_INFO (ID integer primary key autoincrement, CID text, SUB_CONTENT_ID text);"); /* 付属書籍関連 */
                
            db.execSQL("CREATE TABLE PREVIOUS_CONTENTS_INFO (ID integer primary key autoincrement, CID text, PREVIOUS_CONTENT_ID text);");
            db.execSQL("CREATE TABLE NEXT_CONTENTS_INFO (ID integer primary key autoincrement, CID text, NEXT_CONTENT_ID text);");
            db.execSQL("CREATE TABLE PURCHASED_SUBSCRIPTION_INFO (CID text primary key, START_DATE text, EXPIRE_DATE text);");
            
            // Tag group tables
            createTagGroupTables(db, "CREATE TABLE ");
            
            // Without this, endTransaction rolls back every table created above.
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }
    
    /**
     * 設定にないTagGroupのテーブルを削除し、不足しているテーブルを作成する
     */
    private void dropObsoleteTagGroupTables(SQLiteDatabase db)
    {
        // Called from most upgrade blocks and from refreshSchema, but only the first call per
        // helper instance does work.
        if (!obsoleteTablesDropped) {
            // sqlite_master lists every table in the file, so tag tables from any earlier
            // configuration are found too.
            Cursor c = db.rawQuery("select name from sqlite_master where type='table' order by name;", null );
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        do {
                            String tablename = c.getString(0);
                            // A TAG_GROUP_ table is kept only when its name equals
                            // manager.tagGroupName for some entry in SLIM_CONFIG.tagGroups; every
                            // other table with that prefix is dropped with its rows.
                            if (tablename.startsWith("TAG_GROUP_")) {
                                boolean found = false;
                                for (SLIM_CONFIG$TagGroupType type : SLIM_CONFIG.tagGroups)
                                    if (tablename.equals(manager.tagGroupName(type))) {
                                        found = true;
                                        break;
                                    }
                                if (!found)
                                    db.execSQL("DROP TABLE " + tablename + ";");
                            }
                        } while (c.moveToNext());
                    }
                } finally {
                    c.close();
                }
            }
            // Then adds a table for each configured group that is still missing; IF NOT EXISTS
            // leaves the surviving tables and their rows alone.
            createTagGroupTables(db, "CREATE TABLE IF NOT EXISTS ");
            obsoleteTablesDropped = true;
        }
    }
    
    /**
     * One table per configured tag group, named by manager.tagGroupName, whose value column is
     * named after the group type's toString() in upper case; prefix chooses between plain CREATE
     * TABLE and the IF NOT EXISTS form.
     */
    private void createTagGroupTables(SQLiteDatabase db, String prefix)
    {
        for (SLIM_CONFIG$TagGroupType type : SLIM_CONFIG.tagGroups) {
            db.execSQL(prefix + manager.tagGroupName(type) + " (ID integer primary key autoincrement, CID text, " + type.toString().toUpperCase() + " text, SORT_CODE integer);");
        }
    }
    
    /**
     * Converts old resume rows and their bookmarks to the file-index/page-index form. oldVersion
     * is the version the upgrade started from, not the case label that made the call, so the inner
     * switches pick the rule for that original version.
     */
    private void migrateResumeData(SQLiteDatabase db, int oldVersion)
    {
        if (!resumeDataMigrated) {
            resumeDataMigrated = true;
            
            /* resume_page, bookmark_pageにPAGEREF列を追加 */
            if (!hasColumn(db, "RESUME_PAGE", "PAGEREF"))
                db.execSQL("ALTER TABLE RESUME_PAGE ADD PAGEREF text;");
            if (!hasColumn(db, "BOOKMARK_PAGE", "PAGEREF"))
                db.execSQL("ALTER TABLE BOOKMARK_PAGE ADD PAGEREF text;");
            
            /* ページ位置情報をファイルインデックスに変換 */
            List<String> cidlist = MGDatabaseManager.queryResumePageCids(db);
            if (cidlist != null) {
                // Read once, so books without bookmarks can skip the bookmark pass cheaply.
                List<String> bookmarkCids = MGDatabaseManager.queryBookmarkCids(db);
                ContentsInfo info;
                try {
                    // Contents info is stored on the contents manager per cid, so getFileSuffixNum
                    // below works on that book; the finally block clears it again.
                    for (String cid : cidlist) {
                        // get resumedata
                        MGDatabaseManager$ResumePageData resumeData = MGDatabaseManager.readResumePage(db, cid);
                        // if resumedata has resumeRef, then nothing to do
                        if (resumeData == null || resumeData.ex2 != -1 || resumeData.pageRef != null && resumeData.pageRef.length() != 0)
                            continue;
                        
                        // get contentsinfo for cid
                        info = manager.queryContentsInfo(db, cid.replaceAll("_lookinside", ""));
                        // Set even when info is null, so the contents manager always holds the
                        // current book's info (or none) during this iteration.
                        manager.contentsManager.setContentsInfo(info);
                        // A resume row with no contents info is deleted; null info also deletes
                        // all of this book's bookmarks further down.
                        if (info == null) {
                            // if contentsinfo is empty, then delete resumedata
                            MGDatabaseManager.deleteResumePage(db, cid);
                        } else if (cid.endsWith("_lookinside") && !info.isLookInside) {
                            // if cid is lookinside but contentsinfo is not available, then delete resumedata
                            MGDatabaseManager.deleteResumePage(db, cid);
                        } else {
                            // createResumePage from data
                            int file           = resumeData.page;
                            int pageIndex     = resumeData.ex1;
                            String resumeRef = resumeData.pageRef;
                            // Versions 14 to 16 force pageIndex to -1 and fall through; for 14 to
                            // 29 a -1 pageIndex is rebuilt from the old file value and file
                            // becomes -1. For example, from version 15 with PAGE 7, pageIndex
                            // becomes clampPageIndex(7, info.numberOfPages) and file -1. Other
                            // versions, such as 13, keep both values.
                            switch (oldVersion) {
                                case 14:
                                case 15:
                                case 16:
                                    pageIndex = -1;
                                case 17:
                                case 18:
                                case 19:
                                case 20:
                                case 21:
                                case 22:
                                case 23:
                                case 24:
                                case 25:
                                case 26:
                                case 27:
                                case 28:
                                case 29:
                                    if (pageIndex == -1) {
                                        pageIndex = MGContentsManager.clampPageIndex(file, info.numberOfPages);
                                        file = -1;
                                    }
                            }
                            // EX2 and EX3 are written as -1, the marker the skip check above
                            // tests, so a row converted here is not converted again.
                            resumeData = new MGDatabaseManager$ResumePageData(file, pageIndex, -1, -1, resumeRef);
                            MGDatabaseManager.writeResumePage(db, cid, resumeData);
                        }
                        
                        /* ブックマークのページ位置情報をファイルインデックスに変換 */
                        // if bookmarkCids has no cid, then nothing to do
                        if (!bookmarkCids.contains(cid))
                            continue;
                        
                        ArrayList<BookMarkListItem> bookmarkDataList = new ArrayList<BookMarkListItem>();
                        // Fills bookmarkDataList with every bookmark stored for this cid.
                        MGDatabaseManager.queryBookmarks(db, bookmarkDataList, cid);
                        for (BookMarkListItem item : bookmarkDataList) {
                            // Bookmarks are deleted only when no contents info exists; a
                            // look-inside book whose info lacks look-inside keeps its bookmarks.
                            if (info == null) {
                                // if contentsinfo is empty, then delete bookmark
                                MGDatabaseManager.deleteBookmark(db, item);
                                continue;
                            }
                            
                            // Versions 14–16 first turn the page into a file index and mark
                            // EX1 as 0, then fall through. Any version outside 14–29 leaves
                            // the bookmark untouched.
                            switch (oldVersion) {
                                case 14:
                                case 15:
                                case 16:
                                    item.page       = manager.contentsManager.getFileSuffixNum(item.page);
                                    // Setting EX1 to 0 makes the conversion below run for every
                                    // bookmark from versions 14 to 16.
                                    item.ex1        = 0;
                                case 17:
                                case 18:
                                case 19:
                                case 20:
                                case 21:
                                case 22:
                                case 23:
                                case 24:
                                case 25:
                                case 26:
                                case 27:
                                case 28:
                                case 29:
                                    break;
                                default:
                                    continue;
                            }
                
                            // convert bookmark position
                            if (item.ex1 == 0) {
                                item.page       = MGContentsManager.clampPageIndex(item.page, info.numberOfPages);
                                item.ex1        = -1;
                                item.ex2        = -1;
                                MGDatabaseManager.writeBookmark(db, item);
                            }
                        }
                    }
                } finally {
                    // Runs even if the loop throws, so the contents manager does not keep the last
                    // book's info afterwards.
                    manager.contentsManager.setContentsInfo(null);
                }
            }
        }
    }
    
    private static boolean hasColumn(SQLiteDatabase db, String tableName, String columnName)
    {
        Cursor c = db.rawQuery("PRAGMA table_info(" + tableName + ");", null);
        try {
            c.moveToFirst();
            do {
                String name = c.getString(1);
                if (name.equals(columnName))
                    return true;
            } while (c.moveToNext());
        } finally {
            c.close();
        }
        return false;
    }

    /**
     * シリーズ本棚を削除する
     */
    private static void deleteSeriesShelves(SQLiteDatabase db)
    {
        
        // This starting value is never used as a delete key; every match overwrites it with that
        // row's UUID first.
        String allShelfUUID = UUID.randomUUID().toString();
        //最初にUUIDを異なるものにセットしておく
        
        String selectQuery = "SELECT * FROM BOOKSHELF_INFO";
        // SELECT * is read by position: index 0 is UUID and index 4 is SHELF_TYPE, both in the
        // onCreate layout and in upgraded tables, where SHELF_TYPE is appended after the four
        // original columns.
        Cursor c = db.rawQuery(selectQuery, null);
        
        try {
            if (c.moveToFirst() && c.getCount() != 0) {
                do {
                    /*
                     * SHELF_TYPEがSERIES_SHELF,EACH_SERIES_SHELFの場合は、削除する
                     */
                    int shelfType = c.getInt(4);
                    
                    // Series shelves of both kinds are removed; other shelf types stay.
                    if (shelfType == Bookshelf$ShelfType.indexOf(Bookshelf$ShelfType.SERIES_SHELF) ||
                        shelfType == Bookshelf$ShelfType.indexOf(Bookshelf$ShelfType.EACH_SERIES_SHELF)) {
                        allShelfUUID = c.getString(0);
                        String where = "UUID=?";
                        String[] whereArgs = {allShelfUUID};
                        // Removes the shelf row and its changed flag; its BOOKSHELF_CONTENT_LIST
                        // rows are not touched here.
                        db.delete("BOOKSHELF_INFO", where, whereArgs);
                        db.delete("BOOKSHELF_INFO_CHANGED", where, whereArgs);
                    }
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
    }
    
    /**
     * Each case falls through into the next until the break after case 112, so an upgrade from
     * version 45 runs the 40–49, 50–69, 70–89, 90–109, 110–111 and 112 blocks in that order. The
     * whole chain is one transaction; versions below 13 match no case, and the empty transaction
     * is still committed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // A database already at 113 or above returns before any transaction is opened.
        if (113 <= oldVersion)
            return;
        
        db.beginTransaction();
        try {
            switch (oldVersion) {
                case 13:
                    // Version 13 receives the older column sets here; later blocks add the newer
                    // columns through hasColumn checks.
                    db.execSQL("CREATE TABLE IF NOT EXISTS CONTENTS_LIST2 (CID text primary key, NAME text, NAME2 text, COVER_URL text, DESCRIPTION text, DESCRIPTION2 text, PRICE text, CURRENCY integer, " +
                               "PURCHASED integer, CVER text, TAGS text, SERIES text, VOLUME integer, AUTHOR text, " +
                               "AUTHOR2 text, RATING integer, GENRE text, PREVIEW text, PURCHASED_DAY text, " +
                               "FREEPERIOD_START text, FREEPERIOD_END text, LOOKINSIDE integer, SORTCODE integer, " +
                               "DELIVER_START text, PID text);");
                    
                    // Created without SHELF_TYPE, which the 30–39 block adds.
                    db.execSQL("CREATE TABLE IF NOT EXISTS BOOKSHELF_INFO (UUID text primary key not null, NAME text not null, DESCRIPTION text, SORT_TYPE integer default 0);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS BOOKSHELF_CONTENT_LIST (ID integer primary key autoincrement, UUID text not null, CID text not null);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS SHELF_CONTENT_INFO (CID text primary key, DOWNLOAD_DATE long, LAST_OPEN_DATE long, FINISH_READING integer default 0);");
                    
                    // Fixed tag table names; the next block's dropObsoleteTagGroupTables drops
                    // whichever ones the current configuration does not name.
                    db.execSQL("CREATE TABLE IF NOT EXISTS TAG_GROUP_STORE_FRONT (ID integer primary key autoincrement, CID text, STORE_FRONT text, SORT_CODE integer);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS TAG_GROUP_CONTENT_TYPE (ID integer primary key autoincrement, CID text, CONTENT_TYPE text, SORT_CODE integer);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS TAG_GROUP_SERIES (ID integer primary key autoincrement, CID text, SERIES text, SORT_CODE integer);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS TAG_GROUP_GENRE (ID integer primary key autoincrement, CID text, GENRE text, SORT_CODE integer);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS TAG_GROUP_SORT50ON (ID integer primary key autoincrement, CID text, SORT50ON text, SORT_CODE integer);");
    
                    // These ALTERs have no hasColumn check, so this block relies on a version 13
                    // schema lacking the columns; an error here rolls back the whole upgrade.
                    db.execSQL("ALTER TABLE CONTENTS_LIST ADD DELIVER_START text;");
                    db.execSQL("ALTER TABLE CONTENTS_LIST ADD PID text;");
                    
                    db.execSQL("ALTER TABLE DOWNLOAD_LIST ADD DOWNLOADED_DATE text;");
                    
                    db.execSQL("ALTER TABLE RESUME_PAGE ADD EX3 integer;");
                    // BOOKMARK_PAGE is rebuilt because its columns change: old STARTLINE and
                    // STARTWORD are copied into EX1 and EX2, EX3 stays null, and PAGEREF is added
                    // later by migrateResumeData.
                    db.execSQL("ALTER TABLE BOOKMARK_PAGE RENAME TO BOOKMARK_PAGE_OLD;");
                    db.execSQL("CREATE TABLE BOOKMARK_PAGE "
                               + "(BID text primary key, CID text, PAGE integer, "
                               + "EX1 integer, EX2 integer, EX3 integer, "
                               + "BOOKMARK_DESCRIPTION text, BOOKMARK_DATE text);");
                    db.execSQL("INSERT INTO BOOKMARK_PAGE (BID, CID, PAGE, EX1, EX2, "
                               + "BOOKMARK_DESCRIPTION, BOOKMARK_DATE) "
                               + "SELECT BID, CID, PAGE, STARTLINE, STARTWORD, "
                               + "BOOKMARK_DESCRIPTION, BOOKMARK_DATE FROM BOOKMARK_PAGE_OLD;");
                    db.execSQL("DROP TABLE BOOKMARK_PAGE_OLD;");
    
                    // Cached contents rows are cleared after the CONTENTS_LIST schema change.
                    MGDatabaseManager.clearTable("CONTENTS_LIST", db);
                case 14:
                    // invalidate downloaded tag groups
                    dropObsoleteTagGroupTables(db);
                    
                    // Checked first because a database entering at version 14 may already have the
                    // column.
                    if (!hasColumn(db, "CONTENTS_LIST", "AVAILABLE"))
                        db.execSQL("ALTER TABLE CONTENTS_LIST ADD AVAILABLE integer;");
                    if (!hasColumn(db, "CONTENTS_LIST2", "AVAILABLE"))
                        db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD AVAILABLE integer;");
                case 15:
                    // invalidate downloaded tag groups
                    dropObsoleteTagGroupTables(db);
                    
                    // Changed-flag table and column for shelves; new rows and existing shelf
                    // contents get CHANGED = 1 by default.
                    db.execSQL("CREATE TABLE IF NOT EXISTS BOOKSHELF_INFO_CHANGED (UUID text primary key not null, CHANGED integer default 1);");
                    if (!hasColumn(db, "SHELF_CONTENT_INFO", "CHANGED"))
                        db.execSQL("ALTER TABLE SHELF_CONTENT_INFO ADD CHANGED integer default 1;");
                    
                    // Both contents lists are emptied after their schema changes.
                    db.execSQL("DELETE FROM CONTENTS_LIST;");
                    db.execSQL("DELETE FROM CONTENTS_LIST2;");
                case 16:
                    // invalidate downloaded tag groups
                    dropObsoleteTagGroupTables(db);
                    
                    // Runs the resume/bookmark conversion with the starting version; the flag
                    // stops the call in the next block from repeating it.
                    migrateResumeData(db, oldVersion);
                    
                    db.execSQL("DELETE FROM CONTENTS_LIST;");
                    db.execSQL("DELETE FROM CONTENTS_LIST2;");
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                    // invalidate downloaded tag groups
                    dropObsoleteTagGroupTables(db);
                    
                    migrateResumeData(db, oldVersion);
                    
                    {
                        // Each APPDATA row with a non-null key and value becomes a string in
                        // manager.getPreferences(); rows with a null key or value are dropped, and
                        // an empty table skips both the delete and the commit.
                        Cursor c = db.rawQuery("SELECT * FROM APPDATA", null);
                        try {
                            // ループして、値を追加
                            c.moveToFirst();
                            if (c.getCount() > 0) {
                                SharedPreferences.Editor editor = manager.getPreferences().edit();
                                do {
                                    String key = null;
                                    String value = null;
                                    
                                    if (c.isNull(0) == false)
                                        key = new String(c.getString(0));
                                    
                                    if (c.isNull(1) == false)
                                        value = new String(c.getString(1));
                                    
                                    if (key != null && value != null)
                                        editor.putString(key, value);
                                } while (c.moveToNext());
                                c.close();
                                /* pull AppData from the database */
                                db.delete("APPDATA", null, null);
                                editor.commit();
                            }
                        } finally {
                            c.close();
                        }
                    }
                    
                    db.execSQL("DELETE FROM CONTENTS_LIST;");
                    db.execSQL("DELETE FROM CONTENTS_LIST2;");
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                    // invalidate downloaded tag groups
                    dropObsoleteTagGroupTables(db);
                    
                    // Each column is added only when missing, so entering at any version from 30
                    // to 39 works.
                    if (!hasColumn(db, "CONTENTS_LIST", "CONTENT_FORMAT")) {
                        db.execSQL("ALTER TABLE CONTENTS_LIST ADD CONTENT_FORMAT integer;");
                    }
                    if (!hasColumn(db, "CONTENTS_LIST2", "CONTENT_FORMAT")) {
                        db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD CONTENT_FORMAT integer;");
                    }
                    
                    if (!hasColumn(db, "CONTENTS_LIST", "V1PAGE"))
                        db.execSQL("ALTER TABLE CONTENTS_LIST ADD V1PAGE integer;");
                    if (!hasColumn(db, "CONTENTS_LIST2", "V1PAGE"))
                        db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD V1PAGE integer;");
                    
                    // Existing shelves get a null SHELF_TYPE here, which the following block fills
                    // in.
                    if (!hasColumn(db, "BOOKSHELF_INFO", "SHELF_TYPE"))
                        db.execSQL("ALTER TABLE BOOKSHELF_INFO ADD SHELF_TYPE integer;");
                    
                    /* SHELF_TYPEのnullチェック */
                    Cursor c = db.rawQuery("SELECT UUID, SHELF_TYPE FROM BOOKSHELF_INFO", null);
                    try {
                        // Only the first returned row is checked. If its SHELF_TYPE is null or not
                        // ALL_SHELF, that row becomes ALL_SHELF and every other row MY_SHELF; if
                        // it is already ALL_SHELF, the other rows are left as they are, even when
                        // null.
                        if (c.moveToFirst() && c.getCount() != 0) {
                            int allShelfType = Bookshelf$ShelfType.indexOf(Bookshelf$ShelfType.ALL_SHELF);
                            if (c.isNull(1) || c.getInt(1) != allShelfType) {
                                String allShelfUUID = c.getString(0);
                                String[] whereArgs = new String[]{allShelfUUID};
                                ContentValues values = new ContentValues();
                                values.put("SHELF_TYPE", allShelfType);
                                db.update("BOOKSHELF_INFO", values, "UUID = ?", whereArgs);
                                
                                values.put("SHELF_TYPE", Bookshelf$ShelfType.indexOf(Bookshelf$ShelfType.MY_SHELF));
                                db.update("BOOKSHELF_INFO", values, "UUID <> ?", whereArgs);
                            }
                        }
                    } finally {
                        c.close();
                    }
                    
                    // Series shelves are removed before the contents lists are cleared and
                    // bookmarks are rewritten.
                    deleteSeriesShelves(db);
                    db.execSQL("DELETE FROM CONTENTS_LIST;");
                    db.execSQL("DELETE FROM CONTENTS_LIST2;");
                    // Rewrites every stored bookmark through ViewerUtil.truncateBookmarkTime.
                    processBookmarks(db);
                    
                    // フォールスルー
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                case 49:
                    // From here each block starts with refreshSchema; its tag cleanup runs once,
                    // but the series shelf deletion and ETag clearing repeat for each block passed
                    // through.
                    refreshSchema(db);
                    
                    // Default 0 gives existing rows a defined timestamp.
                    if (!hasColumn(db, "CONTENTS_LIST", "COVER_TIMESTAMP"))
                        db.execSQL("ALTER TABLE CONTENTS_LIST ADD COVER_TIMESTAMP integer default 0;");
                    if (!hasColumn(db, "CONTENTS_LIST2", "COVER_TIMESTAMP"))
                        db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD COVER_TIMESTAMP integer default 0;");
                    
                    // Both tables use IF NOT EXISTS so this block can run on a database that
                    // already has them.
                    db.execSQL("CREATE TABLE IF NOT EXISTS DOWNLOADED_COVER_TIMESTAMP (CID text primary key, COVER_TIMESTAMP integer);");      /* カバーのタイムスタンプを保存 */
                    db.execSQL("CREATE TABLE IF NOT EXISTS SUB_CONTENTS_INFO (ID integer primary key autoincrement, CID text, SUB_CONTENT_ID text);"); /* 付属書籍関連 */
                    
                    if (!hasColumn(db, "CONTENTS_LIST", "PARENT_ID"))
                        db.execSQL("ALTER TABLE CONTENTS_LIST ADD PARENT_ID text;");
                    if (!hasColumn(db, "CONTENTS_LIST2", "PARENT_ID"))
                        db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD PARENT_ID text;");
                    
                    if (!hasColumn(db, "CONTENTS_LIST", "PURCHASED_IN_EXT_STORE"))
                        db.execSQL("ALTER TABLE CONTENTS_LIST ADD PURCHASED_IN_EXT_STORE integer;");
                    if (!hasColumn(db, "CONTENTS_LIST2", "PURCHASED_IN_EXT_STORE"))
                        db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD PURCHASED_IN_EXT_STORE integer;");
                    
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                case 63:
                case 64:
                case 65:
                case 66:
                case 67:
                case 68:
                case 69:
                    // Versions 50 to 69 only need the refresh.
                    refreshSchema(db);
                    
                case 70:
                case 71:
                case 72:
                case 73:
                case 74:
                case 75:
                case 76:
                case 77:
                case 78:
                case 79:
                case 80:
                case 81:
                case 82:
                case 83:
                case 84:
                case 85:
                case 86:
                case 87:
                case 88:
                case 89:
                    refreshSchema(db);
                    {
                        // 各シリーズ本棚のソート種別がシリーズ用でなければ設定し直す
                        Cursor cursor = db.rawQuery("SELECT SORT_TYPE FROM BOOKSHELF_INFO WHERE SHELF_TYPE='"
                                + Bookshelf$ShelfType.indexOf(Bookshelf$ShelfType.EACH_SERIES_SHELF) + "'", null);
                        if (cursor != null) {
                            boolean needsUpdate = false;
                            try {
                                if (cursor.moveToFirst() && cursor.getCount() != 0) {
                                    needsUpdate = cursor.isNull(0)
                                            || cursor.getInt(0) != Bookshelf$SortType.indexOf(Bookshelf$SortType.SERIES_SHELF_SORT_CODE);
                                }
                            } finally {
                                cursor.close();
                            }
                            if (needsUpdate) {
                                int eachSeriesShelfType = Bookshelf$ShelfType.indexOf(Bookshelf$ShelfType.EACH_SERIES_SHELF);
                                ContentValues values = new ContentValues();
                                values.put("SORT_TYPE", Bookshelf$SortType.indexOf(Bookshelf$SortType.SERIES_SHELF_SORT_CODE));
                                db.update("BOOKSHELF_INFO", values, "SHELF_TYPE='" + eachSeriesShelfType + "'", null);
                            }
                        }
                    }
                    // Tables for links to previous and next contents, created only when missing.
                    db.execSQL("CREATE TABLE IF NOT EXISTS PREVIOUS_CONTENTS_INFO (ID integer primary key autoincrement, CID text, PREVIOUS_CONTENT_ID text);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS NEXT_CONTENTS_INFO (ID integer primary key autoincrement, CID text, NEXT_CONTENT_ID text);");
                    // fall through
                case 90:
                case 91:
                case 92:
                case 93:
                case 94:
                case 95:
                case 96:
                case 97:
                case 98:
                case 99:
                case 100:
                case 101:
                case 102:
                case 103:
                case 104:
                case 105:
                case 106:
                case 107:
                case 108:
                case 109:
                    // Versions 90 to 109 need only the refresh before falling into the 110 block.
                    refreshSchema(db);
                    
                case 110:
                case 111:
                    // A database entering at 110 or 111 first refreshes here.
                    refreshSchema(db);
                    
                    /* iTunes課金コンテンツの属性を保持するカラムを追加 */
                    if (!hasColumn(db, "CONTENTS_LIST", "ITUNES_PRODUCT_TYPE"))
                        db.execSQL("ALTER TABLE CONTENTS_LIST ADD ITUNES_PRODUCT_TYPE integer;");
                    if (!hasColumn(db, "CONTENTS_LIST2", "ITUNES_PRODUCT_TYPE"))
                        db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD ITUNES_PRODUCT_TYPE integer;");
                    
                    /* サブスク配信済み判定の保持を追加 */
                    if (!hasColumn(db, "CONTENTS_LIST", "DELIVERED_BY_SUBSCRIPTION"))
                        db.execSQL("ALTER TABLE CONTENTS_LIST ADD DELIVERED_BY_SUBSCRIPTION integer default 0;");
                    if (!hasColumn(db, "CONTENTS_LIST2", "DELIVERED_BY_SUBSCRIPTION"))
                        db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD DELIVERED_BY_SUBSCRIPTION integer default 0;");
                    
                    // Subscription purchase periods keyed by CID; IF NOT EXISTS keeps any existing
                    // rows.
                    db.execSQL("CREATE TABLE IF NOT EXISTS PURCHASED_SUBSCRIPTION_INFO (CID text primary key, START_DATE text, EXPIRE_DATE text);");
                    // フォールスルー
                case 112:
                    refreshSchema(db);
                    // Every SERIES_SHELF row gets the SERIES_SHELF_TITLE_HURIGANA sort index; the
                    // string argument matches the integer column through SQLite type affinity.
                    String[] whereArgs = {String.valueOf(Bookshelf$ShelfType.indexOf(Bookshelf$ShelfType.SERIES_SHELF))};
                    ContentValues values = new ContentValues();
                    values.put("SORT_TYPE", Bookshelf$SortType.indexOf(Bookshelf$SortType.SERIES_SHELF_TITLE_HURIGANA));
                    db.update("BOOKSHELF_INFO", values, "SHELF_TYPE=?", whereArgs);
                    // The only break in the chain, so every matched case ends here before the
                    // transaction is marked successful.
                    break;
            }
            
            // Without this, endTransaction rolls back every step above.
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }
    
    private static void processBookmarks(SQLiteDatabase db)
    {
        List<BookMarkListItem> list = new ArrayList<BookMarkListItem>();
        // queryBookmarks is called with a null cid to fill the list; a return of 0 writes nothing
        // back.
        if (MGDatabaseManager.queryBookmarks(db, list, null) != 0) {
            for (BookMarkListItem item : list) {
                ViewerUtil.truncateBookmarkTime(item);
            }
            // The edited list is written back in one call after every item has been truncated.
            MGDatabaseManager.syncBookmarks(db, list);
        }
    }
    
    /**
     * TagGroupテーブルの整理、シリーズ本棚の削除、ETagの消去を行う
     */
    private void refreshSchema(SQLiteDatabase db)
    {
        // Only the first call per helper instance changes tag tables; later calls return at once.
        dropObsoleteTagGroupTables(db);
        // Runs on every call, so an upgrade through several blocks deletes series shelves each
        // time.
        deleteSeriesShelves(db);
        // Cached ETags are dropped together with the schema refresh.
        MGConnectionManager.clearEtagStore();
    }
}
