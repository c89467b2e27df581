package com.talbeza.android.sh_bleach.common;

/**
 * Told by the cover retrieval task ($6) each time the cover of a registered item has been loaded.
 */
interface MGPurchaseContentsManager$coverLoadedListener {
    void onCoverLoaded(MGOnlineContentsListItem item);
}
