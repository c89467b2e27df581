/*
 * Chains the two stages: a successful bookshelf result starts the contents-info sync with a $2$1
 * listener that carries that result, and any failure is reported at once through notifyResult.
 */
package com.talbeza.android.sh_bleach.sync.contents;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.sync.SyncTargetBase$SyncTargetListener;

/** 本棚同期が成功したらコンテンツ情報の同期を行うリスナー。 */
class SyncTargetContents$2 implements SyncTargetContents$SyncListener {
    final SyncTargetContents syncTargetContents;
    final SyncTargetBase$SyncTargetListener listener;

    SyncTargetContents$2(SyncTargetContents contents, SyncTargetBase$SyncTargetListener listener) {
        this.syncTargetContents = contents;
        this.listener = listener;
    }

    @Override
    public final void onSyncResult(SyncTargetContents$SyncListener$Result result, MGConnectionManager$MGResponse response) {
        switch (result) {
            case RESULT_OK:
            case RESULT_OK_NOUPDATE:
                // The bookshelf result is kept in the new listener so that the final report can
                // combine both stages.
                SyncTargetContents.syncContentsInfo(syncTargetContents, new SyncTargetContents$2$1(this, result));
                break;
            default:
                SyncTargetContents.notifyResult(result, listener, response);
                break;
        }
    }
}
