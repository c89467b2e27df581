/*
 * Holds a shelf's book ids, an optional search-result list and a selection list. It also holds
 * comparators over book ids that read their sort keys from BookshelfDB and ShelfUtils. The two
 * date sorts fall back to contentsOrderComparator on ties.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import java.util.ArrayList;
import java.util.Comparator;

class ShelfBookInfoArray {
    ArrayList<String> books;
    final Comparator<String> contentsOrderComparator = new ShelfBookInfoArray$5(this);
    final Comparator<String> genreComparator = new ShelfBookInfoArray$7(this);
    ArrayList<String> searchResults;
    final ArrayList<String> selection;
    final Comparator seriesShelfCodeComparator = new ShelfBookInfoArray$6(this);
    final Comparator<String> titleHuriganaComparator = new ShelfBookInfoArray$8(this);

    /**
     * Each non-null list becomes a new ArrayList of the same ids, so adding to or clearing one
     * array's lists leaves the other's alone; null lists stay null.
     */
    ShelfBookInfoArray(ShelfBookInfoArray shelfBookInfoArray) {
        this.books = shelfBookInfoArray.books != null ? new ArrayList<>(shelfBookInfoArray.books) : null;
        this.searchResults = shelfBookInfoArray.searchResults != null ? new ArrayList<>(shelfBookInfoArray.searchResults) : null;
        this.selection = shelfBookInfoArray.selection != null ? new ArrayList<>(shelfBookInfoArray.selection) : null;
    }

    /**
     * Keeps the given list itself rather than a copy; searchResults starts null and selection
     * starts empty.
     */
    ShelfBookInfoArray(ArrayList<String> arrayList) {
        this.books = arrayList;
        this.selection = new ArrayList<>();
    }

    final Comparator<String> lastOpenDateSort = new ShelfBookInfoArray$1(this);
    final Comparator<String> lastOpenDateComparator = new ShelfBookInfoArray$2(this);
    final Comparator<String> purchasedDateSort = new ShelfBookInfoArray$3(this);
    final Comparator<String> purchasedDateComparator = new ShelfBookInfoArray$4(this);
}
