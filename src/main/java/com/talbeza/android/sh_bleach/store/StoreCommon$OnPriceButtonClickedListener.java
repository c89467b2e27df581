/*
 * Callback for a tap on the price button of one content list item.
 */
package com.talbeza.android.sh_bleach.store;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

interface StoreCommon$OnPriceButtonClickedListener {
    void onClick(MGOnlineContentsListItem item);
}
