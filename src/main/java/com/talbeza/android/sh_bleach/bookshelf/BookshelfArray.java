/*
 * Wraps the shelf list, whose slot 0 is never reached through list positions. getShelf and
 * removeShelf add HEADER_OFFSET, so list position 0 means shelves index 1. getTargetShelf instead
 * maps view rows, where row 1 has no shelf. countMyShelves counts MY_SHELF entries only, and
 * removal is handed to the BookshelfDB instance together with the list.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import java.util.ArrayList;

/**
 * 本棚の一覧を保持する。
 */
public class BookshelfArray {
    ArrayList<Bookshelf> shelves = null;

    private static final int HEADER_OFFSET = 1;
    public static final int HEADER_COUNT = 1;

    /**
     * コンストラクタ。
     * @param shelves 本棚の配列
     */
    public BookshelfArray(ArrayList<Bookshelf> shelves) {
        this.shelves = shelves;
    }

    /**
     * 本棚Index番号からView用の画面位置番号に変換する。
     * @param position 本棚Index番号
     * @return View用の画面位置番号
     */
    public static int toShelfIndex(int position) {
        // For example, position 0 becomes 1 and position 3 becomes 4.
        return position + HEADER_OFFSET;
    }

    /**
     * マイ本棚の数を返す。
     * @return マイ本棚の数。
     */
    public final int countMyShelves() {
        int count = 0;
        for (Bookshelf shelf : shelves) {
            if (shelf.shelfType == Bookshelf$ShelfType.MY_SHELF) {
                count++;
            }
        }
        return count;
    }

    /**
     * 本棚を取得する。
     * @param listIndex 本棚位置
     */
    public final Bookshelf getShelf(int listIndex) {
        try {
            // An index past the end is rethrown unchanged to the caller.
            return shelves.get(toShelfIndex(listIndex));
        } catch (IndexOutOfBoundsException e) {
            throw e;
        }
    }

    /**
     * すべての本棚の選択状態を解除する。
     */
    public final void clearSelection() {
        for (Bookshelf s : shelves) {
            s.selected = false;
        }
    }

    /**
     * 本棚を取得する。
     * @param viewIndex 本棚位置
     */
    public final Bookshelf getTargetShelf(int viewIndex) {
        Bookshelf target;
        // View row 1 has no shelf and yields null. Row 0 maps to shelves[0], and rows above 1
        // shift down by one, so row 2 gives shelves[1] and row 5 gives shelves[4].
        if (HEADER_COUNT == viewIndex) {

            target = null;

        } else {
            int index;
            if (HEADER_COUNT < viewIndex) {
                index = viewIndex - 1; // その他の本棚はすべての本棚の分ずれている
            } else {
                index = viewIndex; // すべての本棚
            }
            try {
                target = shelves.get(index);
            } catch (IndexOutOfBoundsException e) {
                throw e;
            }
        }
        return target;
    }

    /**
     * 本棚を削除する。
     * @param listIndex 本棚リスト位置
     * @return 削除したシェルフ
     */
    public final Bookshelf removeShelf(int listIndex) {
        try {
            Bookshelf removeShelf = shelves.get(toShelfIndex(listIndex));
            BookshelfDB db = BookshelfDB.getInstance();
            // The list and the shelf are both passed to BookshelfDB.removeShelf; this method
            // itself does not take the shelf out of the list.
            db.removeShelf(shelves, removeShelf);
            return removeShelf;
        } catch (IndexOutOfBoundsException e) { // 存在しないindexまでViewからクリックされた機能が動作した場合
            throw e;
        }
    }
}
