/*
 * Relays each sync result to the wrapped listener unchanged, after setting the session retry
 * counter on the given ContentsInfoSync back to zero.
 */
package com.talbeza.android.sh_bleach.sync.contents.contentsinfo;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener$Result;

/*
 *  リトライカウントをリセットしてから通知を中継するリスナー
 */
public class ContentsInfoSync$2 implements SyncTargetContents$SyncListener {   

    final ContentsInfoSync sync;
    final SyncTargetContents$SyncListener listener;
    
    public ContentsInfoSync$2(ContentsInfoSync contentsInfoSync, SyncTargetContents$SyncListener syncListener) {
        this.sync = contentsInfoSync;
        this.listener = syncListener;
    }

    @Override
    public final void onSyncResult(SyncTargetContents$SyncListener$Result result, MGConnectionManager$MGResponse response) {
        // Because pull and push share this counter, clearing it here means a later session timeout
        // on either path starts counting from zero again.
        sync.retryCount = 0;
        listener.onSyncResult(result, response);
    }
}
