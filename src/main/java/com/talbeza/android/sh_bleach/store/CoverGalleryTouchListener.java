/*
 * Callback that receives the online item behind a tapped cover.
 */
package com.talbeza.android.sh_bleach.store;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

interface CoverGalleryTouchListener {
    void onCoverTouched(MGOnlineContentsListItem item);
}
