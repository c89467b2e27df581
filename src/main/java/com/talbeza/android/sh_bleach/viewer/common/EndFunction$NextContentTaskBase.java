/*
 * Looks up, in the background, what follows a given content. doInBackground asks the connection
 * manager for the next id, checks the item behind it against the purchasable rules, and returns a
 * Long code. On success it leaves the id in nextContentId, which subclasses read in onPostExecute.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.content.Context;
import android.os.AsyncTask;

import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.store.StoreConfig;
import com.talbeza.android.sh_bleach.store.StoreUtils;

public class EndFunction$NextContentTaskBase extends AsyncTask {
    protected final Context context;
    protected final MGPurchaseContentsManager purchaseManager;
    /**
     * Written by the background step and read after it completes; it stays null unless the result
     * is 0.
     */
    public String nextContentId;
    
    public EndFunction$NextContentTaskBase(final Context context, final MGPurchaseContentsManager purchaseManager) {
        super();
        this.nextContentId = null;
        this.context = context;
        this.purchaseManager = purchaseManager;
    }
    
    /**
     * Returns the loaded item, or null when the item is missing, not downloadable, locked, or
     * marked free-only without a free code.
     */
    public final MGOnlineContentsListItem findPurchasableItem(final String contentId) {
        MGOnlineContentsListItem returnItem = this.purchaseManager.getOrLoadContentsItem(contentId);
        if (returnItem == null || !StoreUtils.isDownloadable(returnItem) || StoreConfig.isLocked(returnItem) || (returnItem.requiresFree && !returnItem.isFreeCode())) {
            returnItem = null;
        }
        return returnItem;
    }
    
    /**
     * Returns 0 with nextContentId set when the next item passes findPurchasableItem, and 1 when
     * the parsed error code is -1. It returns -1 for an empty array, a missing response or body, a
     * rejected item, or any other error code.
     */
    public Long requestNextContent(String... params) {
		Long result = -1L;
        final String[] contentIdList = params;
        if (contentIdList.length == 0) {
            result = -1L;
        }
        else {
            final String contentId = contentIdList[0];
            final MGConnectionManager$MGResponse response = MGConnectionManager.fetchNextContents(contentId);
            if (response == null || response.body == null) {
                result = -1L;
            }
            else {
                int errorCode = MGConnectionManager.parseErrorCode(response.errorCode);
                if (errorCode == 0) {
                    // The response body is taken as the next content id.
                    final String nextContentId = new String(response.body);
                    final MGOnlineContentsListItem testItem = this.findPurchasableItem(nextContentId);
                    if (testItem == null) {
                        result = -1L;
                    }
                    else {
                        result = 0L;
                        this.nextContentId = nextContentId;
                    }
                }
                else if (errorCode == -1) {
                    result = 1L;
                }
                else {
                    result = -1L;
                }
            }
        }
        return result;
    }
    
    @Override
    public Object doInBackground(final Object[] p0) {
        final String[] contentIdList = (String[])p0;
        return this.requestNextContent(contentIdList);
    }
}
