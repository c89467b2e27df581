/*
 * Static helpers for the bookshelf screens, covering shelf configuration lookups, shelf ordering,
 * per-book flag bits, series tag parsing and adding contents to the main shelf. addToBookshelf and
 * addPurchasedToBookshelves build ID lists for addToBookshelves, which starts a low-priority
 * ShelfUtils$3 thread. addToBookshelfWithProgress instead runs a ShelfUtils$1 task behind a
 * progress dialog. Series helpers take the first tag name of an item's SERIES_SHELF tag group and
 * split it on the 亠 character into head, middle and tail, and the current shelf id is stored in
 * Config under CurrentShelfId.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.talbeza.android.ibunko.BookInfo$Category;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem.TagGroup;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.SLIM_CONFIG$TagGroupType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ShelfUtils {

    /**
     * The shelf type's value array is indexed by i modulo its length, so i 5 with three values
     * reads index 2. i must be non-negative, since Java's % keeps the sign, and any type not
     * listed returns 0.
     */
    public static int getShelfConfigValue(int i, Bookshelf$ShelfType shelfType) {
        switch (shelfType) {
            case ALL_SHELF:
                return ShelfConfig.allShelfValues[i % ShelfConfig.allShelfValues.length];
            case MY_SHELF:
                return ShelfConfig.myShelfValues[i % ShelfConfig.myShelfValues.length];
            case SERIES_SHELF:
                return ShelfConfig.seriesShelfValues[i % ShelfConfig.seriesShelfValues.length];
            case EACH_SERIES_SHELF:
                return ShelfConfig.eachSeriesShelfValues[i % ShelfConfig.eachSeriesShelfValues.length];
        }
        return 0;
    }

    /**
     * Adds the truncated f, the header and footer heights in pixels, and i; f 12.7 with header 40,
     * footer 30 and i 5 gives 87.
     */
    public static int getShelfOffset(Context context, float f, int i) {
        Resources resources = context.getResources();
        return ((int) f) + resources.getDimensionPixelSize(R.dimen.shelf_footer_height) + resources.getDimensionPixelSize(R.dimen.shelf_header_height) + i;
    }

    /**
     * Returns 0 when Config has no CurrentShelfId, and canDownloadForShelf treats shelf 0
     * specially.
     */
    static int getCurrentShelfId() {
        return Config.getInstance().getInteger("CurrentShelfId", 0);
    }

    /**
     * Only WALLPAPER maps to the wallpapers string; any other category, or a null category, falls
     * back to the books string.
     */
    public static int getCategoryStringId(String str) {
        BookInfo$Category bookType = BookshelfDB.getCategory(str);
        if (bookType != null) {
            switch (bookType) {
                case WALLPAPER:
                    return R.string.contents_wallpapers;
            }
        }
        return R.string.contents_books;
    }

    /**
     * The output lists ALL_SHELF and SERIES_SHELF in ShelfConfig.shelfTypeOrder order, then
     * MY_SHELF shelves, then EACH_SERIES_SHELF shelves, both in input order. A repeated ALL_SHELF
     * or SERIES_SHELF overwrites the earlier one in the map, so only the last of each is kept.
     */
    public static ArrayList<Bookshelf> sortShelves(ArrayList<Bookshelf> arrayList) {
        HashMap fixedShelves = new HashMap();
        ArrayList myShelves = new ArrayList();
        ArrayList eachSeriesShelves = new ArrayList();
        Iterator<Bookshelf> it = arrayList.iterator();
        while (it.hasNext()) {
            Bookshelf next = it.next();
            switch (next.shelfType) {
                case ALL_SHELF:
                    fixedShelves.put(Bookshelf$ShelfType.ALL_SHELF, next);
                    break;
                case MY_SHELF:
                    myShelves.add(next);
                    break;
                case SERIES_SHELF:
                    fixedShelves.put(Bookshelf$ShelfType.SERIES_SHELF, next);
                    break;
                case EACH_SERIES_SHELF:
                    eachSeriesShelves.add(next);
                    break;
            }
        }
        ArrayList<Bookshelf> sorted = new ArrayList<>();
        for (Bookshelf$ShelfType shelfType : ShelfConfig.shelfTypeOrder) {
            Bookshelf bookshelf = (Bookshelf) fixedShelves.get(shelfType);
            if (bookshelf != null) {
                sorted.add(bookshelf);
            }
        }
        sorted.addAll(myShelves);
        sorted.addAll(eachSeriesShelves);
        return sorted;
    }

    /**
     * Bit flags are 4 for selected on this shelf, 2 for finished reading and 1 for bookmarked, so
     * a selected, bookmarked book gives 5.
     */
    static int getShelfFlags(String str, Bookshelf bookshelf) {
        int flags = (bookshelf.isSelected(str) ? 4 : 0) + 0;
        if (BookshelfDB.isFinishReading(str)) {
            flags += 2;
        }
        return BookshelfDB.hasBookmark(str) ? flags + 1 : flags;
    }

    static ArrayList<Integer> getShelfFlagsList(ArrayList<String> arrayList, Bookshelf bookshelf) {
        ArrayList<Integer> flagsList = new ArrayList<>();
        Iterator<String> it = arrayList.iterator();
        while (it.hasNext()) {
            flagsList.add(Integer.valueOf(getShelfFlags(it.next(), bookshelf)));
        }
        return flagsList;
    }

    static void setCurrentShelfId(int i) {
        Config.getInstance().putValue("CurrentShelfId", Integer.valueOf(i));
    }

    /**
     * IDs with no online item are ignored; the add runs with no listener, so its result is not
     * reported.
     */
    public static void addToBookshelf(final String str, final MGDatabaseManager databaseManager) {
        if (MGContentsManager.getOnlineItem(str) != null) {
            List<String> ids = new ArrayList<>();
            ids.add(str);
            addToBookshelves(ids, databaseManager, null);
        }
    }

    /**
     * The runner passed to runOnContentsList fills ids, and the filled list is then handed to
     * addToBookshelves.
     */
    public static void addPurchasedToBookshelves(MGDatabaseManager databaseManager, ShelfUtils$AddToBookshelvesResultListener listener) {
        ArrayList<String> ids = new ArrayList<>();
        MGPurchaseContentsManager.runOnContentsList(new ShelfUtils$2(ids));
        addToBookshelves(ids, databaseManager, listener);
    }

    /**
     * Returns null unless the tag name splits into at least three parts; A亠B亠C gives A.
     */
    static String getTagHead(String str) {
        String[] split;
        MGOnlineContentsListItem.TagGroup seriesTagGroup = getSeriesTagGroup(str);
        if (seriesTagGroup == null || seriesTagGroup.infos.length <= 0 || (split = seriesTagGroup.infos[0].name.split("亠")).length < 3) {
            return null;
        }
        return split[0];
    }

    /**
     * The series title the shelf grid shows for a content (the head of its series tag), or null
     * when it has no series tag; store lists show it in place of the content's own title.
     */
    public static String getDisplayTitle(String str) {
        return getTagHead(str);
    }

    public static String getSeriesMiddlePart(String str) {
        MGOnlineContentsListItem.TagGroup seriesTagGroup = getSeriesTagGroup(str);
        if (seriesTagGroup == null || seriesTagGroup.infos.length <= 0) {
            return null;
        }
        return getTagMiddle(seriesTagGroup.infos[0].name);
    }

    /**
     * Java's split drops trailing empty parts, so A亠B亠 yields two parts and returns null, while
     * A亠亠C yields an empty middle part.
     */
    static String getTagMiddle(String str) {
        String[] split = str.split("亠");
        if (split.length < 3) {
            return null;
        }
        return split[1];
    }

    /**
     * Uses the same lookup as getSeriesMiddlePart but returns the third part, for example C for
     * A亠B亠C.
     */
    static String getSeriesTailPart(String str) {
        MGOnlineContentsListItem.TagGroup seriesTagGroup = getSeriesTagGroup(str);
        if (seriesTagGroup == null || seriesTagGroup.infos.length <= 0) {
            return null;
        }
        return getTagTail(seriesTagGroup.infos[0].name);
    }

    /**
     * Any parts beyond the third are ignored, so A亠B亠C亠D gives C.
     */
    static String getTagTail(String str) {
        String[] split = str.split("亠");
        if (split.length < 3) {
            return null;
        }
        return split[2];
    }

    /**
     * Returns -1 when the content has no series tag group or that group has no tags.
     */
    static int getSeriesCount(String str) {
        MGOnlineContentsListItem.TagGroup seriesTagGroup = getSeriesTagGroup(str);
        if (seriesTagGroup == null || seriesTagGroup.infos.length <= 0) {
            return -1;
        }
        return seriesTagGroup.infos[0].count;
    }

    /**
     * Returns null when the content is unknown, has no tag groups, or has no group of type
     * SERIES_SHELF; otherwise it returns the first matching group.
     */
    static MGOnlineContentsListItem.TagGroup getSeriesTagGroup(String str) {
        MGOnlineContentsListItem onlineItem = MGContentsManager.getOnlineItem(str);
        if (onlineItem == null || onlineItem.tagGroups == null) {
            return null;
        }
        for (MGOnlineContentsListItem.TagGroup group : onlineItem.tagGroups) {
            if (group.type == SLIM_CONFIG$TagGroupType.SERIES_SHELF) {
                return group;
            }
        }
        return null;
    }

    /**
     * Only i equal to 2 is restricted. In that case any shelf other than id 0 allows the download,
     * and shelf 0 defers to MGDownloadManager.canDownload.
     */
    public static boolean canDownloadForShelf(String str, int i) {
        if (i == 2) {
            return !(getCurrentShelfId() == 0) || MGDownloadManager.canDownload(str);
        }
        return true;
    }

    /**
     * Returns false with a toast and starts nothing while the contents list is updating. Otherwise
     * it returns true as soon as the task starts, before the merge finishes.
     */
    public static boolean addToBookshelfWithProgress(Activity activity, String str) {
        PBApplication application = (PBApplication) activity.getApplication();
        MGPurchaseContentsManager purchaseContentsManager = application.getPurchaseContentsManager();
        if (purchaseContentsManager.isContentsListUpdateBusy()) {
            Toast.makeText(activity, "process cancelled: store is not prepared yet.", Toast.LENGTH_SHORT).show();
            return false;
        }
        ProgressDialog progressDialog = new ProgressDialog(activity);
        // The dialog is registered for this activity before execute runs onPreExecute, which is
        // where it is shown.
        MGDialogManager.registerDialog(progressDialog, activity);
        new ShelfUtils$1(progressDialog, application, str, purchaseContentsManager).execute(new Void[0]);
        return true;
    }

    /**
     * Each call starts its own minimum-priority thread, and ShelfUtils$3 locks on
     * ShelfUtils.class, so concurrent calls apply their shelf updates one at a time.
     */
    public static void addToBookshelves(List<String> list, MGDatabaseManager databaseManager, ShelfUtils$AddToBookshelvesResultListener listener) {
        Thread thread = new Thread(new ShelfUtils$3(list, databaseManager, listener));
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }
}
