/*
 * Static shelf-screen settings used across the bookshelf package: the default sort, the fixed
 * shelves placed first, per-type row backgrounds and the cover renderer. Two helpers clear the
 * shelf cache and show a one-time first-run message.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.app.Activity;
import android.app.AlertDialog;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;

/**
 * 本棚画面の設定値。
 */
public class ShelfConfig {
    /** 新しい本棚のソート種別 */
    public static final Bookshelf$SortType DEFAULT_SORT_TYPE = Bookshelf$SortType.LAST_OPEN_DATE;

    /** 本棚の並び順で先頭に置く固定の本棚 */
    static final Bookshelf$ShelfType[] shelfTypeOrder = {Bookshelf$ShelfType.ALL_SHELF, Bookshelf$ShelfType.SERIES_SHELF};

    /** 本棚の種別ごとの、グリッドの段の背景 */
    static final int[] allShelfValues = {R.drawable.items_list_th_shelf};
    /**
     * Every shelf type currently uses the same row background drawable.
     */
    static final int[] myShelfValues = {R.drawable.items_list_th_shelf};
    static final int[] seriesShelfValues = {R.drawable.items_list_th_shelf};
    static final int[] eachSeriesShelfValues = {R.drawable.items_list_th_shelf};

    /** 本棚の表紙の描画 */
    static final BookshelfCoverViewRenderer coverRenderer = new ImplBookshelfCoverViewRenderer();

    /**
     * 本棚に表示するコンテンツ情報のキャッシュを破棄する。
     */
    static void clearCache() {
        // Delegates wholly to BookshelfDB.clearDatabase.
        BookshelfDB.clearDatabase();
    }

    /**
     * アカウントが未登録の場合に、初回案内を一度だけ表示する。
     *
     * @param key 表示済みを記録する設定のキー
     */
    static void showFirstContact(Activity activity, MGDatabaseManager databaseManager, MGAccountManager accountManager, String key) {
        // Nothing is shown once an account name is stored, or once the key holds any value at all.
        if (accountManager.getStoredAccountName() != null || databaseManager.getPreference(key) != null) {
            return;
        }
        // The mark is written before the dialog opens, so the message appears at most once per
        // key, even if the app stops while it is on screen.
        databaseManager.setPreference(key, "T");
        MGDialogManager.registerDialog(new AlertDialog.Builder(activity).setMessage(R.string.shelf_msg_first_alert_dialog)
                .setPositiveButton(R.string.ok_button, null).show(), activity);
    }
}
