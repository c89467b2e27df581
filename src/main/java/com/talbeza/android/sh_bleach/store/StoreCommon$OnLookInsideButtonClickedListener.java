/*
 * Callback for a tap on the look-inside button of one content list item.
 */
package com.talbeza.android.sh_bleach.store;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

interface StoreCommon$OnLookInsideButtonClickedListener {
    void onClick(MGOnlineContentsListItem item);
}
