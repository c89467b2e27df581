/*
 * Holds one shelf's identity, title, sort and type, plus a ShelfBookInfoArray with the ordered
 * content IDs, an optional search result list and a per-book selection list. Edits to the order,
 * such as moveBook and removeSelectedBooks, change the in-memory list and then persist it through
 * the BookshelfDB given at construction. updateBookList and loadBookIds instead go straight to
 * BookshelfDB.databaseManager under its static write and read locks. sortBooks reorders only in
 * memory, sort only stores the chosen sort type, and reloadBooks replaces the in-memory list from
 * the database. While a search result list is present, counts and searched lookups use it instead
 * of the full list, and moving or reloading drops it.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.util.Log;

import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 本棚のモデルクラス。
 * 本棚のタイトルなどの基本情報、所属しているコンテンツIDのリスト、選択状態を保持する。
 */
public class Bookshelf {
    /**
     * Passed in at construction and used by saveBookList, sort, reloadBooks and
     * collectContentsIds, and for the change notice in updateBookList.
     */
    BookshelfDB database = null;
    public UUID uuid;           // 本棚のGUID
    public String title;        // 本棚の名称
    public String subtitle;     // 本棚の説明文
    public Bookshelf$SortType sortType;     // ソートタイプ。現在のソート順
    public Bookshelf$ShelfType shelfType;    // 本棚タイプ。すべての本棚、マイ本棚、あらすじ本棚
    /**
     * Shelf-level selection, toggled by the list adapter and cleared by
     * BookshelfArray.clearSelection. It is separate from the per-book selection in bookInfos.
     */
    boolean selected;           // 本棚の選択状態
    /**
     * Ordered content IDs (books), the optional searchResults list and the per-book selection list
     * for this shelf.
     */
    ShelfBookInfoArray bookInfos;

    /**
     * このコンストラクタはDBの更新を行わない。
     * @param source コピー元の本棚オブジェクト
     */
    public Bookshelf(Bookshelf source) {
        // The UUID is turned into a string and parsed back by the main constructor, so the copy
        // keeps the same identity.
        this(source.uuid.toString(), source.title, source.subtitle, source.sortType, source.shelfType, source.database);
        // Replaces the empty array made by the delegated constructor with one built from the
        // source's array.
        bookInfos = new ShelfBookInfoArray(source.bookInfos);
        this.selected = source.selected;
    }

    /**
     * 本棚を作成する。
     * @param title 本棚タイトル
     * @param subtitle 本棚説明文
     */
    public Bookshelf(String title, String subtitle, Bookshelf$ShelfType shelfType, BookshelfDB database) {
        this(null, title, subtitle, ShelfConfig.DEFAULT_SORT_TYPE, shelfType, database);
    }

    /**
     * 本棚を作成する。
     * @param uuid GUID
     * @param title タイトル
     * @param subtitle 説明文
     * @param sortType 本のソート種
     */
    public Bookshelf(String uuid, String title, String subtitle, Bookshelf$SortType sortType, Bookshelf$ShelfType shelfType, BookshelfDB database) {
        this.selected = false;

        // A malformed non-null string makes UUID.fromString throw IllegalArgumentException.
        if (uuid == null) {
            // 新規作成時はuuidを新たに発行
            this.uuid = UUID.randomUUID();
        } else {
            // DBから読み出し時は引数のuuidを設定
            this.uuid = UUID.fromString(uuid);
        }
        this.title = title;
        this.subtitle = subtitle;
        this.sortType = sortType;
        this.shelfType = shelfType;
        this.database = database;

        // Every shelf starts with no books; the list is filled later, for example by reloadBooks.
        bookInfos = new ShelfBookInfoArray(new ArrayList<String>());
    }

    public final int getBookCount() {
        int ret;
        // While a search is active the count is the number of search hits. This matches the index
        // range that getBookInfo accepts when isSearched is true.
        if (bookInfos.searchResults == null) {
            ret = bookInfos.books.size();
        } else {
            ret = bookInfos.searchResults.size();
        }
        return ret;
    }

    /**
     * 選択されている本の冊数を取得する。
     * @return 本棚内で選択されている本の冊数
     */
    public final int getSelectedCount() {
        return bookInfos.selection.size();
    }

    /**
     * 本一覧をDBに保存し、データセットに変更があったことを通知する。
     * @return 常にtrue
     */
    public final boolean updateBookList(List<String> ids) {
        BookshelfDB database = this.database;
        // Both database writes run under BookshelfDB's static write lock. The unlock sits in
        // finally, so an exception cannot leave the lock held.
        BookshelfDB.writeLock.lock();
        try {
            BookshelfDB.databaseManager.setBookshelfChanged(uuid.toString());   //変化有をマークする
            // The IDs are copied before being handed over, and the in-memory bookInfos list is not
            // touched here.
            BookshelfDB.databaseManager.replaceBookshelfContents(uuid.toString(), new ArrayList<String>(ids));
        } finally {
            BookshelfDB.writeLock.unlock();
        }
        // Viewの更新を行う
        database.dataSetObservable.notifyChanged();
        return true;
    }

    public final boolean saveBookList(ArrayList<String> idList) {
        // Always reports true, whatever setBookIdsOnShelf does.
        database.setBookIdsOnShelf(this, idList);
        return true;
    }

    public final void sortBooks() {
        ShelfBookInfoArray bookInfos = this.bookInfos;
        // Reorders bookInfos.books in place and never saves, so the stored order changes only
        // through a later save.
        switch (sortType) {
            case NONE:
                // 書籍表示順のソートは一切行わない。
                break;
            case LAST_OPEN_DATE:
                /*
                 * 最終端末操作時刻順
                 * 最終端末操作時刻のデータが無いものはその他へまとめる。
                 */
                ArrayList<String> datedList = new ArrayList<String>();
                // Books without a last-open date keep their own ordering after all dated books.
                // For example, for [a, b, c] where only b lacks a date, the result is the sorted
                // [a, c] followed by [b].
                ArrayList<String> nonDatedList = new ArrayList<String>();
                for (String contentsId : bookInfos.books) {
                    if (BookshelfDB.getLastOpenDate(contentsId) == null) {
                        nonDatedList.add(contentsId);
                    } else {
                        datedList.add(contentsId);
                    }
                }
                Collections.sort(datedList, bookInfos.lastOpenDateSort);
                Collections.sort(nonDatedList, bookInfos.contentsOrderComparator);
                bookInfos.books.clear();
                bookInfos.books.addAll(datedList);
                bookInfos.books.addAll(nonDatedList);
                break;
            case PURCHASED_DATE:
                /*
                 * 購入日順
                 * 購入時刻のデータが無いものはその他へまとめる。
                 */
                ArrayList<String> purchasedDateList = new ArrayList<String>();
                // Uses the same split as above, keyed on the purchase date.
                ArrayList<String> nonPurchasedDateList = new ArrayList<String>();
                for (String contentsId : bookInfos.books) {
                    if (BookshelfDB.getPurchasedDate(contentsId) == null) {
                        nonPurchasedDateList.add(contentsId);
                    } else {
                        purchasedDateList.add(contentsId);
                    }
                }
                Collections.sort(purchasedDateList, bookInfos.purchasedDateSort);
                Collections.sort(nonPurchasedDateList, bookInfos.contentsOrderComparator);
                bookInfos.books.clear();
                bookInfos.books.addAll(purchasedDateList);
                bookInfos.books.addAll(nonPurchasedDateList);
                break;
            case SERIES:
                // The SERIES order uses the genre comparator, while GENRE below leaves the order
                // as it is.
                Collections.sort(bookInfos.books, bookInfos.genreComparator);
                break;
            case SERIES_SHELF_TITLE_HURIGANA:
                Collections.sort(bookInfos.books, bookInfos.titleHuriganaComparator);
                break;
            case SERIES_SHELF_SORT_CODE:
                Collections.sort(bookInfos.books, bookInfos.seriesShelfCodeComparator);
                break;
            case GENRE:
                // ソートしない
                break;
            default:
                break;
        }
    }

    /**
     * 本のインデックスから本のショート情報を取得する。
     * @param index 本のindex
     * @param isSearched 現在検索中かどうか
     * @return 本のショート情報。検索結果に該当する本が無い場合はnull
     */
    public final ShelfBookInfo getBookInfo(int index, boolean isSearched) {
        ShelfBookInfo bookInfo = null;
        if (isSearched) {
            ShelfBookInfoArray bookInfos = this.bookInfos;
            // The assert only runs when assertions are enabled. Otherwise a negative index passes
            // the size check below, and get throws IndexOutOfBoundsException.
            assert index >= 0;
            // With no search list, or with an index past its end, the result stays null instead of
            // throwing.
            if (bookInfos.searchResults != null && bookInfos.searchResults.size() > index) {
                bookInfo = BookshelfDB.getBookInfo(bookInfos.searchResults.get(index));
            }
        } else {
            // Unsearched lookups are not range-checked: an index outside books makes get throw
            // IndexOutOfBoundsException.
            bookInfo = BookshelfDB.getBookInfo(bookInfos.books.get(index));
        }
        return bookInfo;
    }

    /**
     * 購入コンテンツ管理にコールバックを渡し、その結果をコンテンツIDのリストに集める。
     * @return コンテンツIDのリスト
     */
    public final ArrayList<String> collectContentsIds() {
        BookshelfDB database = this.database;
        ArrayList<String> ids = new ArrayList<String>();
        // ShelfContentsCollector receives the store, this shelf and the empty list. The method
        // returns that same list once runOnContentsList returns.
        MGPurchaseContentsManager.runOnContentsList(new ShelfContentsCollector(database, this, ids));
        return ids;
    }

    /**
     * 本の表示順を入れ替える。
     * @param from 入れ替え元ポジション
     * @param to 入れ替え先ポジション
     */
    public final void moveBook(int from, int to) {
        // Moving an item to its own slot does nothing, not even a save.
        if (from != to) {
            ShelfBookInfoArray bookInfos = this.bookInfos;
            try {
                // Shifts the items between the two slots by one and drops the moved item into the
                // gap. For [A, B, C, D], moving 3 to 1 gives [A, D, B, C], and moving 0 to 2 gives
                // [B, C, A, D].
                if (from > to) {
                    String target = bookInfos.books.get(from);
                    while (to < from) {
                        bookInfos.books.set(from, bookInfos.books.get(from - 1));
                        from--;
                    }
                    bookInfos.books.set(to, target);
                } else if (from < to) {
                    String target = bookInfos.books.get(from);
                    while (from < to) {
                        bookInfos.books.set(from, bookInfos.books.get(from + 1));
                        from++;
                    }
                    bookInfos.books.set(to, target);
                }

                // 一度でも入れ替えたら検索状態解除
                if (bookInfos.searchResults != null) {
                    bookInfos.searchResults.clear();
                    bookInfos.searchResults = null;
                }

            } catch (IndexOutOfBoundsException e) {
                assert false;
                // A bad index is only logged. The list is still saved below, and the search list
                // is kept.
                Log.e("PUBLIS", e.getMessage());
            }
            // Persists the whole new order through saveBookList.
            saveBookList(this.bookInfos.books);
        }
    }

    /**
     * 書籍の選択/非選択を入れ替える。
     * 選択された書籍のコンテンツIDは選択リストに保持される。
     */
    public final void toggleSelected(String id) {
        ShelfBookInfoArray bookInfos = this.bookInfos;
        // The contains check keeps each ID in the selection at most once.
        if (bookInfos.selection.contains(id)) {
            bookInfos.selection.remove(id);
        } else {
            bookInfos.selection.add(id);
        }
    }

    /**
     * 書籍選択状態をクリアする。
     */
    public final void clearSelection() {
        this.bookInfos.selection.clear();
    }

    /**
     * 本棚に含まれる書籍のリストを取得する。
     * @return 本のコンテンツIDのリスト
     */
    public final ArrayList<String> getBookIds() {
        ShelfBookInfoArray bookInfos = this.bookInfos;
        /* コピーを渡す */
        return new ArrayList<String>(bookInfos.books);
    }

    /**
     * 本棚に含まれる書籍のリストをDBから読み込む。
     * @return 本のコンテンツIDのリスト
     */
    public final ArrayList<String> loadBookIds() {
        BookshelfDB.readLock.lock();
        try {
            // Reads straight from the database under the shared read lock and leaves bookInfos
            // untouched.
            return BookshelfDB.databaseManager.loadBookshelfContents(uuid.toString());
        } finally {
            BookshelfDB.readLock.unlock();
        }
    }

    /**
     * ソート種別を設定してDBに保存する。
     * @param type ソート種別
     */
    public final void sort(Bookshelf$SortType type) {
        this.sortType = type;
        // Only the sort type is stored; the books are not reordered until sortBooks runs.
        database.addShelf(this);
    }

    /**
     * 本棚内のデータをDBから読み直す。
     * 検索状態は解除される。
     * @param keepSelection 選択状態を維持するかどうか。true：維持する false：維持しない
     */
    public final void reloadBooks(boolean keepSelection) {
        ShelfBookInfoArray bookInfos = this.bookInfos;
        // The new list is fetched before the old one is cleared, and then the field is pointed at
        // it.
        ArrayList<String> books = database.getBookIdsOnShelf(this);
        @SuppressWarnings("unchecked")
        ArrayList<String> selection = (ArrayList<String>) bookInfos.selection.clone();    // 選択状態の退避
        bookInfos.books.clear();
        bookInfos.books = books;
        bookInfos.selection.clear();
        if (keepSelection) {
            // Restored IDs are not checked against the reloaded books, so an ID no longer on the
            // shelf stays selected.
            for (String idSelected : selection) { // 重複は登録しない
                if (!bookInfos.selection.contains(idSelected)) {
                    bookInfos.selection.add(idSelected);
                }
            }
        }
        if (bookInfos.searchResults != null) {
            bookInfos.searchResults.clear();
            bookInfos.searchResults = null;
        }
    }

    /**
     * 指定した本が選択中かどうかを取得する。
     *
     * @param cid 対象の書籍のコンテンツID
     * @return true: 選択中、false: 非選択中
     */
    public final boolean isSelected(String cid) {
        return bookInfos.selection.contains(cid);
    }

    /**
     * 本棚内で選択中の本を削除する。
     * @return 本一覧の保存結果
     */
    public final boolean removeSelectedBooks() {
        ShelfBookInfoArray bookInfos = this.bookInfos;

        for (String cid : bookInfos.selection) {
            // remove(Object) drops only the first occurrence of each selected ID.
            bookInfos.books.remove(cid);
        }
        bookInfos.selection.clear();

        // Returns saveBookList's result, which is always true.
        return saveBookList(this.bookInfos.books);
    }
}
