/*
 * Holds one shelf's sync data in final fields and defines when two shelves count as equal: same
 * kind, same sort type and same ordered contents, plus matching id, name and description unless
 * both shelves are MAIN.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import com.talbeza.android.sh_bleach.bookshelf.Bookshelf$SortType;

import java.util.Collections;
import java.util.List;

public class BookShelfJsonTools$BookShelfJsonData$BookshelfInfo {
    public final Boolean changed;
    public final String shelfId;
    public final String name;
    public final String description;
    public final BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType shelfType;
    public final Bookshelf$SortType sortType;
    public final List<String> contents;

    /**
     * contents is wrapped, not copied, so later changes to the caller's list show through here,
     * and a null contents list throws.
     */
    public BookShelfJsonTools$BookShelfJsonData$BookshelfInfo(Boolean changed, String shelfId, String name, String description, BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType shelfType, Bookshelf$SortType sortType, List<String> contents) {
        this.changed = changed;
        this.shelfId = shelfId;
        this.name = name;
        this.description = description;
        this.shelfType = shelfType;
        this.sortType = sortType;
        this.contents = Collections.unmodifiableList(contents);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BookShelfJsonTools$BookShelfJsonData$BookshelfInfo)) {
            return false;
        } else {
            BookShelfJsonTools$BookShelfJsonData$BookshelfInfo info = (BookShelfJsonTools$BookShelfJsonData$BookshelfInfo)obj;
            // Two main shelves match regardless of their id, name and description.
            boolean sameShelf = this.shelfType == BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType.MAIN && info.shelfType == BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType.MAIN
                    || this.shelfId.equals(info.shelfId) && this.name.equals(info.name) && this.description.equals(info.description);
            // changed is never compared, so a parsed shelf (changed false) can equal a local one
            // marked changed.
            if (!sameShelf || this.shelfType != info.shelfType || this.sortType != info.sortType || this.contents.size() != info.contents.size()) {
                return false;
            }
            // Contents must match position by position: [a, b] does not equal [b, a].
            for (int i = 0; i < this.contents.size(); ++i) {
                if (!this.contents.get(i).equals(info.contents.get(i))) {
                    return false;
                }
            }
            return true;
        }
    }
}
