/*
 * Wraps a sync listener so that each result first zeroes the shared session retry counter of the
 * given ContentsInfoSync and is then passed on, unchanged, to the wrapped listener.
 */
package com.talbeza.android.sh_bleach.sync.contents.contentsinfo;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener$Result;

/*
 *  リトライカウントをリセットしてから通知を中継するリスナー
 */
public class ContentsInfoSync$1 implements SyncTargetContents$SyncListener {

    final ContentsInfoSync sync;
    final SyncTargetContents$SyncListener listener;
    
    public ContentsInfoSync$1(ContentsInfoSync contentsInfoSync, SyncTargetContents$SyncListener syncListener) {
        this.sync = contentsInfoSync;
        this.listener = syncListener;
    }

    @Override
    public final void onSyncResult(SyncTargetContents$SyncListener$Result result, MGConnectionManager$MGResponse response) {
        // The counter is cleared before forwarding, so it is already zero when the wrapped
        // listener runs, whatever the result was.
        sync.retryCount = 0;
        listener.onSyncResult(result, response);
    }
}
