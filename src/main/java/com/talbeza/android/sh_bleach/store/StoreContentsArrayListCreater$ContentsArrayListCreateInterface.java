package com.talbeza.android.sh_bleach.store;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Builds the contents of one tag list. StoreConfig.contentsCreaters holds one per list item;
 * StoreContentsArrayListCreater picks the one whose item matches the requested tag group.
 */
public interface StoreContentsArrayListCreater$ContentsArrayListCreateInterface {
    /**
     * @return the list item this creater builds
     */
    StoreConfig$ListCreateItem getListCreateItem();

    /**
     * Adds to allContentsInTag the contents of contentsInCategory that belong to sortKey.
     *
     * @param sortKey the tag name (some creaters take several, separated by "/")
     * @param contentsInCategory the contents to choose from
     * @param allContentsInTag receives the chosen contents
     */
    void createContents(String sortKey, Collection<MGOnlineContentsListItem> contentsInCategory,
                        ArrayList<MGOnlineContentsListItem> allContentsInTag);
}
