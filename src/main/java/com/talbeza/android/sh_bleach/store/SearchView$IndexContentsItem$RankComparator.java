/*
 * Orders index items by their count in the SEARCH_LIST_ITEMS tag group for each item's tag ID,
 * highest count first.
 */
package com.talbeza.android.sh_bleach.store;

import com.talbeza.android.sh_bleach.common.SLIM_CONFIG$TagGroupType;

import java.util.Comparator;

/** ランク順で比較するComparator */
final class SearchView$IndexContentsItem$RankComparator implements Comparator {
    @Override
    public final int compare(Object object1, Object object2) {
        int rank1 = ((SearchView$IndexContentsItem)object1).contents.getTagGroupCount(SLIM_CONFIG$TagGroupType.SEARCH_LIST_ITEMS, ((SearchView$IndexContentsItem)object1).tagItem.tagId);
        int rank2 = ((SearchView$IndexContentsItem)object2).contents.getTagGroupCount(SLIM_CONFIG$TagGroupType.SEARCH_LIST_ITEMS, ((SearchView$IndexContentsItem)object2).tagItem.tagId);
        // Subtracting in reverse gives descending order: counts 5 and 2 give 2 - 5 = -3, so the
        // item with 5 comes first.
        return rank2 - rank1;
    }
}
