package com.talbeza.android.sh_bleach.store;

import java.util.List;

/**
 * Receives a list built by StoreContentsArrayListCreater. It is called on the creater's worker
 * thread.
 */
public interface StoreActivity$ContentsListCreatedListener {
    /**
     * @param listCreateType the kind of list that was built
     * @param list the rows of the list
     */
    void onContentsListCreated(StoreContentsArrayListCreater$ListCreateType listCreateType,
                               List<StoreListViewAdapter$ContentIdWithIndex> list);
}
