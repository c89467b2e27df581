/*
 * Keeps the list of bookshelves and per-content display data for the shelf screens, backed by
 * MGDatabaseManager and the online contents list held by MGContentsManager. The static methods
 * share one reentrant read/write lock around database calls and around the finished, bookmark and
 * last-open caches. Per-content values live in ShelfBookInfo entries that start empty and are
 * filled on first request from the online item or the database. initialize must run before the
 * other methods, since it sets the managers they dereference. Shelf edits go through saveShelves,
 * which reorders the list, drops the contents of shelves no longer in it, persists it and then
 * notifies dataSetObservable.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talbeza.android.ibunko.BookInfo$Category;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGContentsManager$ContentsListOperationRunner;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.common.SLIM_CONFIG$TagGroupType;
import com.talbeza.android.sh_bleach.viewer.common.BookMarkListItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BookshelfDB {
    private static BookshelfDB instance = null;

    /**
     * Entries are created by getBookInfo with null or -1 in every field, then filled one field at
     * a time by the getters below; clearDatabase empties the whole map.
     */
    private static final Map<String, ShelfBookInfo> bookInfoCache = new ConcurrentHashMap<>();

    /**
     * Reentrant, so a thread holding the write lock can still take the read lock; moveShelf, for
     * example, holds the write lock while getShelves and saveShelves take the locks again.
     */
    private static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    static final ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
    static final ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();

    /**
     * shelfNames, shelfIds and shelfTypes are parallel arrays read at the same index; initialize
     * fills all three with the same length, and resetShelves rebuilds the preset shelves from
     * them.
     */
    private static String[] shelfNames;
    private static String[] shelfIds;
    private static int[] shelfTypes;

    /**
     * Its connecting flag is checked by filterAvailableCids before any filtering is done.
     */
    private static volatile NetworkConnection networkConnection;
    /**
     * Notified by the shelf-saving methods after the write lock has been released.
     */
    final DataSetObservable dataSetObservable = new DataSetObservable();
    /**
     * Orders content ids by getPriority with the larger value first, because ShelfOrderComparator
     * returns rhs minus lhs.
     */
    private final Comparator<String> comparator = new ShelfOrderComparator(this);
    /**
     * These three caches are null until reloadCache runs and again after clearDatabase; while
     * null, isFinishReading, hasBookmark and getLastOpenDate log a warning and query the database
     * on every call.
     */
    private static volatile List<String> mIsFinishReadingList;
    private static volatile List<String> mHasBookmarkCidList;
    private static volatile Map<String, Date> mLastOpenDates;
    static volatile MGPurchaseContentsManager purchaseContentsManager;
    static volatile MGDatabaseManager databaseManager;

    private static class EachSeriesShelfInfo {
        
    }

    private BookshelfDB() {
    }

    /**
     * Returns the one instance, created on the first call.
     */
    public static synchronized BookshelfDB getInstance() {
        // The method is synchronized, so two threads calling at once cannot both see null and
        // create two instances.
        if (instance == null) {
            instance = new BookshelfDB();
        }
        return instance;
    }

    /**
     * Sets the managers and the preset shelves. When the database holds no shelf yet, the preset
     * shelves are stored.
     */
    public static synchronized void initialize(Context context, MGDatabaseManager databaseManager,
            MGPurchaseContentsManager purchaseContentsManager, NetworkConnection networkConnection) {
        BookshelfDB.databaseManager = databaseManager;
        BookshelfDB.purchaseContentsManager = purchaseContentsManager;
        BookshelfDB.networkConnection = networkConnection;
        // Exactly one preset shelf is defined: the main shelf, of type ALL_SHELF.
        shelfNames = new String[] {context.getString(R.string.main_shelf)};
        shelfIds = new String[] {"00000000-0000-0000-0000-000000000000"};
        shelfTypes = new int[] {Bookshelf$ShelfType.indexOf(Bookshelf$ShelfType.ALL_SHELF)};
        // loadShelves dereferences databaseManager, so this check has to come after the
        // assignments above.
        if (loadShelves().isEmpty()) {
            ArrayList<Bookshelf> presets = new ArrayList<>();
            for (int i = 0; i < shelfNames.length; i++) {
                // Preset shelves get an empty third argument and the default sort type.
                presets.add(new Bookshelf(shelfIds[i], shelfNames[i], "", ShelfConfig.DEFAULT_SORT_TYPE,
                        Bookshelf$ShelfType.fromIndex(shelfTypes[i]), getInstance()));
            }
            getInstance().saveShelves(presets);
        }
    }

    /**
     * Drops the cached per-content entries and the finished, bookmark and last-open caches.
     */
    public static void clearDatabase() {
        // After this runs, the finished, bookmark and last-open lookups fall back to direct
        // database queries until reloadCache is called again.
        writeLock.lock();
        try {
            bookInfoCache.clear();
            mIsFinishReadingList = null;
            mHasBookmarkCidList = null;
            mLastOpenDates = null;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * position indexes the sorted list from getShelves; a negative or too-large position returns
     * null instead of throwing.
     */
    public static Bookshelf getShelf(int position) {
        readLock.lock();
        try {
            ArrayList<Bookshelf> shelves = getShelves();
            if (position >= shelves.size() || position < 0) {
                return null;
            }
            return shelves.get(position);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * A null result from the database is treated as an empty list. The order comes from
     * ShelfUtils.sortShelves, not from the private sortShelves further down.
     */
    public static ArrayList<Bookshelf> getShelves() {
        ArrayList<Bookshelf> shelves = BookshelfDB.loadShelves();
        if (shelves == null) {
            shelves = new ArrayList<>();
        }
        return ShelfUtils.sortShelves(shelves);
    }

    /**
     * Scans the unsorted stored list and returns the first ALL_SHELF found; it throws if there is
     * none. initialize stores one only when the database holds no shelf at all.
     */
    public static Bookshelf getMainShelf() {
        for (Bookshelf bookshelf : BookshelfDB.loadShelves()) {
            if (bookshelf.shelfType == Bookshelf$ShelfType.ALL_SHELF) {
                return bookshelf;
            }
        }
        throw new IllegalStateException("BookshelfDB: Main shelf dose not exist!!");
    }

    private static ArrayList<Bookshelf> loadShelves() {
        readLock.lock();
        try {
            return BookshelfDB.databaseManager.loadBookshelves();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Like the other cached getters, a null field means not yet known. The value is taken from the
     * online item and stored in the entry. When there is no online item, null is returned and the
     * lookup repeats on the next call.
     */
    public static String getTitle(final String contentId) {
        ShelfBookInfo ei = getBookInfo(contentId);
        String title = ei.title;
        if (title == null) {
            MGOnlineContentsListItem onlineItem = MGContentsManager.getOnlineItem(contentId);
            if (onlineItem != null) {
                title = onlineItem.getTitle();
                ei.title = title;
            }
        }
        return title;
    }

    public static String getDescription(final String contentId) {
        ShelfBookInfo ei = getBookInfo(contentId);
        String description = ei.description;
        if (description == null) {
            final MGOnlineContentsListItem findContent = MGContentsManager.getOnlineItem(contentId);

            if(findContent != null) {
                // The description comes from the online item's leading name.
                description = findContent.getLeadingName();
                ei.description = description;
            }
        }
        return description;
    }

    public static int getNoneId() {
        return -1;
    }

    public static BookInfo$Category getCategory(final String contentId) {
        ShelfBookInfo ei = getBookInfo(contentId);
        BookInfo$Category category = ei.category;
        if (category == null) {
            MGOnlineContentsListItem onlineItem = MGContentsManager.getOnlineItem(contentId);
            if (onlineItem != null) {
                // Maps the online contents type to a category: comic, magazine and none give
                // COMMIC, wallpaper gives WALLPAPER, and novel, bunko and any other type give
                // NOVEL. For example, a magazine item is cached as COMMIC.
                switch (onlineItem.getContentsType()) {
                    case comic:
                    case magazine:
                    case none:
                        category = BookInfo$Category.COMMIC;
                        break;
                    case novel:
                    case bunko:
                        category = BookInfo$Category.NOVEL;
                        break;
                    case wallpaper:
                        category = BookInfo$Category.WALLPAPER;
                        break;
                    default:
                        category = BookInfo$Category.NOVEL;
                        break;
                }
                ei.category = category;
            }
        }
        return category;
    }

    /**
     * Counts the shelves, in getShelves order, that come before the first EACH_SERIES_SHELF. For
     * example, ALL, SERIES, MY, EACH, EACH gives 3; a list with no EACH_SERIES_SHELF returns its
     * full size.
     */
    public static int getFixedShelfCount() {
        int fixedCount = 0;
        for (Bookshelf shelf : getShelves()) {
            if (shelf.shelfType == Bookshelf$ShelfType.EACH_SERIES_SHELF) {
                break;
            }
            fixedCount++;
        }
        return fixedCount;
    }

    public static Date getPublishDate(final String contentId) {
        ShelfBookInfo ei = getBookInfo(contentId);

        // The publish date is cached in the entry's updatedDate field.
        Date date = ei.updatedDate;
        if(date == null) {
            MGOnlineContentsListItem onlineItem = MGContentsManager.getOnlineItem(contentId);
            if(onlineItem != null) {
                date = onlineItem.publishDate;
                ei.updatedDate = date;
            }
        }
        return date;
    }

    /**
     * The purchase date of the content's store item; null when the item or its date is unknown.
     */
    public static Date getPurchasedDate(final String contentId) {
        // Not cached; the online item is looked up on every call.
        MGOnlineContentsListItem onlineItem = MGContentsManager.getOnlineItem(contentId);
        return onlineItem == null ? null : onlineItem.getPurchaseDate();
    }

    /**
     * Loads the finished-reading, bookmark and last-open-date caches from the database.
     */
    public static void reloadCache() {
        // Holding the write lock keeps readers from seeing a mix of old and new caches while the
        // three lists are replaced.
        writeLock.lock();
        try {
            mIsFinishReadingList = databaseManager.loadFinishedCids();
            mHasBookmarkCidList = databaseManager.loadBookmarkCids();
            mLastOpenDates = databaseManager.loadLastOpenDates();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Cached in the entry's addedDate field. A null "DOWNLOAD_DATE" result is not cached, so
     * the database is queried again on the next call.
     */
    public static Date getDownloadDate(final String cid) {
        Date date;
        ShelfBookInfo bookInfo = getBookInfo(cid);

        date = bookInfo.addedDate;
        if(date == null) {
            // The read lock is held only around the database query, not around the cache update.
            readLock.lock();
            try {
                date = BookshelfDB.databaseManager.loadShelfTimestamp(cid, "DOWNLOAD_DATE");
            } finally {
                readLock.unlock();
            }

            bookInfo.addedDate = date;
        }
        return date;
    }

    public static Date getLastOpenDate(String contentId) {
        readLock.lock();
        try {
            // A content id missing from a loaded map gives null here without a database query;
            // only a null map triggers the direct query.
            if (mLastOpenDates == null) {
                Log.w("PUBLIS", "BookshelfDB#getLastOpenDate: last open date cache is null.");
                return BookshelfDB.databaseManager.loadLastOpenDate(contentId);
            }
            return mLastOpenDates.get(contentId);
        } finally {
            readLock.unlock();
        }
    }

    public static String getGroupName(final String contentId) {
        String language;
        final ShelfBookInfo findContent = getBookInfo(contentId);

        // The language field holds the online item's kind.
        language = findContent.language;
        if(language == null) {
            final MGOnlineContentsListItem findOnlineContent = MGContentsManager.getOnlineItem(contentId);

            if(findOnlineContent != null) {
                language = findOnlineContent.kind;
                findContent.language = language;
            }
        }
        return language;
    }

    public static String getTagName(final String cid) {

        final ShelfBookInfo findContent = getBookInfo(cid);
        String seriesName = findContent.seriesTagName;

        if(seriesName == null) {
            final MGOnlineContentsListItem.TagGroup seriesTagGroup = ShelfUtils.getSeriesTagGroup(cid);

            // Uses the name of the first tag in the series tag group. A missing group or an empty
            // tag list returns null, and nothing is cached, so the lookup runs again next time.
            if(seriesTagGroup != null && seriesTagGroup.infos != null && seriesTagGroup.infos.length != 0) {
                seriesName = seriesTagGroup.infos[0].name;
                findContent.seriesTagName = seriesName;
            } else {
                seriesName = null;
            }
        }
        return seriesName;
    }

    public static int getPriority(String contentId) {
        int priority;
        final ShelfBookInfo findContent = getBookInfo(contentId);

        priority = findContent.shelfOrder;
        // -1 means not yet computed. The series count from ShelfUtils is cached here; if that
        // count is itself -1, it is recomputed on every call. ShelfOrderComparator sorts by this
        // value.
        if(priority == -1) {
            priority = ShelfUtils.getSeriesCount(contentId);
            findContent.shelfOrder = priority;
        }
        return priority;
    }

    /**
     * Entries are shared and never replaced: callers and the getters write fields straight into
     * the returned object.
     */
    public static ShelfBookInfo getBookInfo(String bookId) {
        ShelfBookInfo bookInfo;
        if (bookInfoCache.containsKey(bookId)) {
            bookInfo = bookInfoCache.get(bookId);
        } else {
            bookInfo = new ShelfBookInfo();
            bookInfo.setContentId(bookId);
            bookInfo.title = null;
            bookInfo.subTitle = null;
            bookInfo.category = null;
            bookInfo.updatedDate = null;
            bookInfo.addedDate = null;
            bookInfo.lastReadDate = null;
            bookInfo.language = null;
            // Numeric fields start at -1, the marker that getSeriesIndex (volume) and getPriority
            // (shelfOrder) test for.
            bookInfo.fileSize = -1;
            bookInfo.volume = -1;
            bookInfo.description = null;
            bookInfo.progress = -1;
            bookInfo.seriesName2 = null;
            bookInfo.titleHurigana = null;
            bookInfo.seriesTagName = null;
            bookInfo.shelfOrder = -1;
            bookInfoCache.put(bookId, bookInfo);
        }
        return bookInfo;
    }

    /**
     * The series number is cached in the entry's volume field, with -1 meaning unknown. It is
     * taken from the first SERIAL tag group that has tags, using that group's first tag. If none
     * is found, -1 is stored and the lookup repeats on the next call.
     */
    public static int getSeriesIndex(String bookId) {
        int seriesIndex;
        ShelfBookInfo bookInfo = getBookInfo(bookId);

        seriesIndex = bookInfo.volume;
        if(seriesIndex == -1) {
            MGOnlineContentsListItem onlineItem = MGContentsManager.getOnlineItem(bookId);
            // Example: with a group of another type followed by a SERIAL group whose first tag has
            // count 5, the loop skips the first group, takes 5, stops, and caches 5 in volume.
            if (onlineItem != null && onlineItem.tagGroups != null && onlineItem.tagGroups.length != 0) {
                for (MGOnlineContentsListItem.TagGroup group : onlineItem.tagGroups) {
                    if (group.type == SLIM_CONFIG$TagGroupType.SERIAL && group.infos != null && group.infos.length != 0) {
                        seriesIndex = group.infos[0].count;
                        break;
                    }
                }
            }
            bookInfo.volume = seriesIndex;
        }
        return seriesIndex;
    }

    public static String getAuthor(String bookId) {
        ShelfBookInfo ei = getBookInfo(bookId);

        // The author is cached in the entry's author field and comes from the online item's sub
        // name.
        String imageUrl = ei.author;
        if(imageUrl == null) {
            MGOnlineContentsListItem onlineItem = MGContentsManager.getOnlineItem(bookId);
            if(onlineItem != null) {
                imageUrl = onlineItem.getSubName();
                ei.author = imageUrl;
            }
        }
        return imageUrl;
    }

    public static String getSortKey(final String contentId) {

        final ShelfBookInfo ei = getBookInfo(contentId);
        String titleHurigana = ei.titleHurigana;

        // The sort key from ShelfUtils.getTagHead is stored in titleHurigana. A null result is not
        // remembered and is computed again next time.
        if (titleHurigana == null) {
            titleHurigana = ShelfUtils.getTagHead(contentId);
            ei.titleHurigana = titleHurigana;
        }
        return titleHurigana;
    }

    public static String getSearchKey(final String contentId) {
        final ShelfBookInfo ei = getBookInfo(contentId);
        String seriesName2 = ei.seriesName2;
        // The search key comes from ShelfUtils.getSeriesMiddlePart and is stored in seriesName2. A
        // null result is recomputed on the next call.
        if (seriesName2 == null) {
            seriesName2 = ShelfUtils.getSeriesMiddlePart(contentId);
            ei.seriesName2 = seriesName2;
        }
        return seriesName2;
    }

    public static boolean isFinishReading(String contentId) {
        readLock.lock();
        try {
            if (mIsFinishReadingList == null) {
                Log.w("PUBLIS", "BookshelfDB#isFinishReading: mIsFinishReadingList is null.");
                return BookshelfDB.databaseManager.isShelfFinished(contentId);
            }
            return mIsFinishReadingList.contains(contentId);
        } finally {
            readLock.unlock();
        }
    }

    public static boolean hasBookmark(String contentId) {
        readLock.lock();
        try {
            if (mHasBookmarkCidList == null) {
                Log.w("PUBLIS", "BookshelfDB#hasBookmark: mHasBookmarkCidList is null.");
                // Without the cache, all bookmarks for this content are loaded into a list, and
                // any entry at all counts as having a bookmark.
                ArrayList<BookMarkListItem> items = new ArrayList<BookMarkListItem>();
                databaseManager.loadBookmarks(items, contentId);
                return !items.isEmpty();
            }
            return mHasBookmarkCidList.contains(contentId);
        } finally {
            readLock.unlock();
        }
    }


    /**
     * Holds the write lock throughout. It clears the bookmark tables, then resume pages, then
     * shelf content info, opening and closing the database for each step. It then rebuilds the
     * preset shelves, leaving out any SERIES_SHELF, and saves them. instance is used directly, so
     * getInstance must already have created it.
     */
    public static void resetShelves() {
        writeLock.lock();
        try {
            databaseManager.open();
            try {
                SQLiteDatabase writeableDatabase = databaseManager.helper.getWritableDatabase();
                // One transaction covers both bookmark tables, so either both are emptied or, if a
                // delete fails, neither is.
                writeableDatabase.beginTransaction();
                try {
                    writeableDatabase.delete("BOOKMARK_PAGE", null, null);
                    writeableDatabase.delete("BOOKMARK_NUMBER", null, null);
                    writeableDatabase.setTransactionSuccessful();
                } finally {
                    writeableDatabase.endTransaction();
                }
            } finally {
                databaseManager.close();
            }

            databaseManager.open();
            try {
                SQLiteDatabase writeableDatabase = databaseManager.helper.getWritableDatabase();
                writeableDatabase.delete("RESUME_PAGE", null, null);
            } finally {
                databaseManager.close();
            }

            databaseManager.open();
            try {
                SQLiteDatabase writeableDatabase = databaseManager.helper.getWritableDatabase();
                writeableDatabase.delete("SHELF_CONTENT_INFO", null, null);
            } finally {
                databaseManager.close();
            }

            ArrayList<Bookshelf> preShelves = new ArrayList<>();
            for (int i = 0; i < BookshelfDB.shelfNames.length; i++) {
                if (Bookshelf$ShelfType.fromIndex(BookshelfDB.shelfTypes[i]) != Bookshelf$ShelfType.SERIES_SHELF) {
                    Bookshelf$SortType sortType = ShelfConfig.DEFAULT_SORT_TYPE;
                    if (Bookshelf$ShelfType.fromIndex(BookshelfDB.shelfTypes[i]) == Bookshelf$ShelfType.SERIES_SHELF) {
                        sortType = Bookshelf$SortType.SERIES_SHELF_TITLE_HURIGANA;
                    }
                    Bookshelf findShelf = new Bookshelf(shelfIds[i],
                            shelfNames[i],
                            "",
                            sortType,
                            Bookshelf$ShelfType.fromIndex(shelfTypes[i]),
                            instance);
                    preShelves.add(findShelf);
                }
            }
            // saveShelves takes the write lock again, which works because the lock is reentrant;
            // it deletes the contents of stored shelves that are not in the preset list.
            BookshelfDB.instance.saveShelves(preShelves);

            BookshelfDB.deleteShelves(preShelves);
            preShelves.isEmpty();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Calls setBookshelfChanged for each shelf's uuid; it removes no rows itself.
     */
    public static void deleteShelves(ArrayList<Bookshelf> shelves) {
        writeLock.lock();
        try {

            for (Bookshelf shelf : shelves) {
                BookshelfDB.databaseManager.setBookshelfChanged(shelf.uuid.toString());
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * The result is whatever databaseManager.isBookshelfChanged reports for this id.
     */
    public static boolean containsBook(String contentId) {
        readLock.lock();
        try {
            return databaseManager.isBookshelfChanged(contentId);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Loads the uuids from loadChangedBookshelfUuids and removes those that belong to SERIES_SHELF
     * or EACH_SERIES_SHELF shelves. For example, stored uuids {a, b, c}, where b is a series
     * shelf, give [a, c].
     */
    public static ArrayList<String> getUnshelvedCids() {
        readLock.lock();
        try {
            final ArrayList<Bookshelf> subShelves = BookshelfDB.getShelves();
            final ArrayList<String> seriesShelves = new ArrayList<>();
            for (Bookshelf shelf : subShelves) {
                if (shelf.shelfType == Bookshelf$ShelfType.SERIES_SHELF
                        || shelf.shelfType == Bookshelf$ShelfType.EACH_SERIES_SHELF) {
                    seriesShelves.add(shelf.uuid.toString());
                }
            }

            final ArrayList<String> notShelvedCids = databaseManager.loadChangedBookshelfUuids();

            // Removing through the iterator avoids a ConcurrentModificationException while walking
            // the list.
            Iterator<String> iterator = notShelvedCids.iterator();
            while (iterator.hasNext()) {
                String currentUuid = iterator.next();
                if (seriesShelves.contains(currentUuid)) {
                    iterator.remove();
                }
            }

            return notShelvedCids;
        } finally {
            readLock.unlock();
        }
    }

    public static MGOnlineContentsListItem getContentsItem(String contentId) {
        return MGContentsManager.getOnlineItem(contentId);
    }

    /**
     * The shelf's ids go into a set, so duplicates collapse and the result order is undefined. The
     * returned list copies the set as it stands when runOnContentsList returns.
     */
    public final ArrayList<String> getBookIdsOnShelf(final Bookshelf shelf) {
        final HashSet set = new HashSet();
        purchaseContentsManager.runOnContentsList(new MGContentsManager$ContentsListOperationRunner() {

            @Override
            public int runOnList(List<MGOnlineContentsListItem> list) {
                // The list passed in is not used; each id is looked up one by one with
                // getOnlineItem.
                readLock.lock();
                List shelfContents;
                try {
                    shelfContents = databaseManager.loadBookshelfContents(shelf.uuid.toString());
                    set.addAll(shelfContents);
                    Iterator iterator = set.iterator();
                    while (iterator.hasNext()) {
                        MGOnlineContentsListItem item = MGContentsManager.getOnlineItem((String) iterator.next());
                        // An id is dropped when its item is missing, unavailable, of type
                        // bulk_buying or hidden.
                        if (item == null || !item.isAvailable() || item.getContentsType() == MGOnlineContentsListItem.ContentsType.bulk_buying || item.isHidden()) {
                            iterator.remove();
                        }
                    }
                } finally {
                    readLock.unlock();
                }
                return 0;
            }
        });
        return new ArrayList<>(set);
    }

    public final void setBookIdsOnShelf(Bookshelf bookshelf, ArrayList<String> list) {
        // Marks the shelf changed, then replaces its stored contents with list. Observers are
        // notified only after the lock is released.
        writeLock.lock();
        try {
            BookshelfDB.databaseManager.setBookshelfChanged(bookshelf.uuid.toString());
            BookshelfDB.databaseManager.replaceBookshelfContents(bookshelf.uuid.toString(), list);

        } finally {
            writeLock.unlock();
        }

        dataSetObservable.notifyChanged();
    }

    /**
     * Deduplicates input into a set. Items are filtered only when no list update is running, the
     * network is not connecting and the list update time is valid; otherwise the deduplicated
     * input comes back unfiltered.
     */
    final ArrayList<String> filterAvailableCids(Bookshelf shelf, List<String> input) {
        final HashSet set = new HashSet(input);
        ArrayList result;
        if (!BookshelfDB.purchaseContentsManager.isContentsListUpdateBusy()
                && !BookshelfDB.networkConnection.connecting
                && BookshelfDB.purchaseContentsManager.hasValidListUpdateTime()) {
            int contentsStatus = MGPurchaseContentsManager.runOnContentsList(new MGContentsManager$ContentsListOperationRunner() {

                @Override
                public int runOnList(List<MGOnlineContentsListItem> list) {
                    Iterator iterator = set.iterator();
                    // status becomes 1 as soon as any id is removed. Example: input [a, a, b] with
                    // b hidden gives the set {a, b}; b is removed, status is 1, and the result
                    // holds a.
                    int status = 0;
                    while (iterator.hasNext()) {
                        MGOnlineContentsListItem item = MGContentsManager.getOnlineItem((String) iterator.next());
                        if (item != null && item.isAvailable()
                                && item.getContentsType() != MGOnlineContentsListItem.ContentsType.bulk_buying
                                && !item.isHidden()) {
                            continue;
                        }
                        status = 1;
                        iterator.remove();
                    }
                    return status;
                }
            });
            if (contentsStatus != 0) {
                result = new ArrayList(set);
                filterAvailableCids(shelf, result);
            } else {
                result = new ArrayList<>(set);
            }
        } else {
            result = new ArrayList<>(set);
        }
        return result;
    }

    /**
     * Moves one shelf within the sorted list, shifts the shelves in between by one place, marks
     * each moved shelf changed and saves. Equal positions just save the unchanged list.
     */
    public final boolean moveShelf(int oldPosition, int newPosition) {
        writeLock.lock();
        try {
            ArrayList<Bookshelf> shelfArrayList = BookshelfDB.getShelves();
            try {
                if (oldPosition > newPosition) {
                    Bookshelf oldBookshelf = shelfArrayList.get(oldPosition);
                    // Example: old 3, new 1 on [A, B, C, D]. D is held aside, C goes to 3, B goes
                    // to 2, and D is placed at 1, giving [A, D, B, C].
                    for (int j = oldPosition; j > newPosition; --j) {
                        Bookshelf newBookshelfItemAtJ = shelfArrayList.get(j - 1);
                        shelfArrayList.set(j, newBookshelfItemAtJ);
                        BookshelfDB.databaseManager.setBookshelfChanged(newBookshelfItemAtJ.uuid.toString());
                    }
                    shelfArrayList.set(newPosition, oldBookshelf);
                    BookshelfDB.databaseManager.setBookshelfChanged(oldBookshelf.uuid.toString());
                } else if (oldPosition < newPosition) {
                    Bookshelf oldBookshelf = shelfArrayList.get(oldPosition);
                    for (int j = oldPosition; j < newPosition; ++j) {
                        Bookshelf newBookshelfItemAtJ = shelfArrayList.get(j + 1);
                        shelfArrayList.set(j, newBookshelfItemAtJ);
                        BookshelfDB.databaseManager.setBookshelfChanged(newBookshelfItemAtJ.uuid.toString());
                    }
                    shelfArrayList.set(newPosition, oldBookshelf);
                    BookshelfDB.databaseManager.setBookshelfChanged(oldBookshelf.uuid.toString());
                }
            } catch (IndexOutOfBoundsException e) {
                // An out-of-range position ends the move with false, and nothing is saved.
                return false;
            }
            return saveShelves(shelfArrayList);
        } finally {
            writeLock.unlock();
        }
    }

    public final boolean saveShelves(ArrayList<Bookshelf> shelves) {
        writeLock.lock();
        boolean result;
        try {
            // Matching below is by uuid string. Each stored shelf whose uuid is absent from the
            // new list has its contents deleted before the list is saved.
            shelves = sortShelves(shelves);
            for (Bookshelf shelf : getShelves()) {
                boolean found = false;
                for (Bookshelf searchedShelf : shelves) {
                    if (searchedShelf.uuid.toString().equals(shelf.uuid.toString())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    BookshelfDB.databaseManager.deleteBookshelfContents(shelf.uuid.toString());
                }
            }
            result = BookshelfDB.databaseManager.saveBookshelves(shelves);
        } finally {
            writeLock.unlock();
        }
        // Observers are notified after the lock is released, even when the save returned false.
        this.dataSetObservable.notifyChanged();
        return result;
    }

    /**
     * Builds a new list in this order: the ALL_SHELF, the SERIES_SHELF, MY_SHELF entries in input
     * order, then EACH_SERIES_SHELF entries in input order. When several ALL_SHELF or SERIES_SHELF
     * entries appear, only the last of each is kept; any other type is dropped.
     */
    private static ArrayList<Bookshelf> sortShelves(ArrayList<Bookshelf> shelves) {

        ArrayList<Bookshelf> myShelves = new ArrayList<>();
        ArrayList<Bookshelf> seriesShelves = new ArrayList<>();
        Bookshelf allShelf = null;
        Bookshelf seriesShelf = null;
        for (Bookshelf shelf : shelves) {
            switch (shelf.shelfType) {
                case ALL_SHELF:
                    allShelf = shelf;
                    break;
                case MY_SHELF:
                    myShelves.add(shelf);
                    break;
                case SERIES_SHELF:
                    seriesShelf = shelf;
                    break;
                case EACH_SERIES_SHELF:
                    seriesShelves.add(shelf);
                    break;
                default:
            }
        }

        ArrayList<Bookshelf> sortedShelves = new ArrayList<>();
        if (allShelf != null) {
            sortedShelves.add(allShelf);
        }
        if (seriesShelf != null) {
            sortedShelves.add(seriesShelf);
        }
        sortedShelves.addAll(myShelves);
        sortedShelves.addAll(seriesShelves);
        return sortedShelves;
    }

    public final boolean addShelf(Bookshelf shelf) {
        writeLock.lock();
        boolean result;
        try {
            // Marks the new shelf changed and stores it alone. On success, the full stored list is
            // saved again in sorted order; observers are notified even when saving fails.
            BookshelfDB.databaseManager.setBookshelfChanged(shelf.uuid.toString());
            result = BookshelfDB.databaseManager.saveBookshelf(shelf);
            if (result) {
                saveShelves(sortShelves(BookshelfDB.getShelves()));
            }
        } finally {
            writeLock.unlock();
        }
        this.dataSetObservable.notifyChanged();
        return result;
    }

    /**
     * Removes the shelf from the caller's list in place. saveShelves then deletes the removed
     * shelf's contents, because its uuid is no longer in the list.
     */
    public final boolean removeShelf(ArrayList<Bookshelf> shelves, Bookshelf shelf) {
        writeLock.lock();
        boolean result;
        try {
            shelves.remove(shelf);
            BookshelfDB.databaseManager.setBookshelfChanged(shelf.uuid.toString());
            result = this.saveShelves(shelves);
        } finally {
            writeLock.unlock();
        }
        this.dataSetObservable.notifyChanged();
        return result;
    }
}
