/*
 * Holds one viewer start request as it passes through the handler's message queue. It carries the
 * item to open and the streaming and progressive flags that are read when the message is handled.
 */
package com.talbeza.android.sh_bleach.store;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

/**
 * ビューワー起動要求メッセージに載せる情報.
 */
class StoreCommon$ScHandler$ViewerStartInfo {
    final StoreCommon$ScHandler handler;
    final MGOnlineContentsListItem item;
    final boolean streaming;
    final boolean progressive;

    StoreCommon$ScHandler$ViewerStartInfo(final StoreCommon$ScHandler handler,
            final MGOnlineContentsListItem item, final boolean streaming, final boolean progressive) {
        this.handler = handler;
        this.item = item;
        this.streaming = streaming;
        this.progressive = progressive;
    }
}
