/*
 * Merges the contents-info result with the earlier bookshelf result and reports a single outcome
 * to the parent's SyncTargetBase listener through notifyResult.
 */
package com.talbeza.android.sh_bleach.sync.contents;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

/** コンテンツ情報同期の結果を本棚同期の結果と合わせて通知するリスナー。 */
class SyncTargetContents$2$1 implements SyncTargetContents$SyncListener {
    final SyncTargetContents$2 parent;
    /**
     * The bookshelf stage's result; the parent only creates this listener after a RESULT_OK or
     * RESULT_OK_NOUPDATE.
     */
    final SyncTargetContents$SyncListener$Result prevResult;

    SyncTargetContents$2$1(SyncTargetContents$2 parent, SyncTargetContents$SyncListener$Result prevResult) {
        this.parent = parent;
        this.prevResult = prevResult;
    }

    @Override
    public final void onSyncResult(SyncTargetContents$SyncListener$Result result, MGConnectionManager$MGResponse response) {
        switch (result) {
            case RESULT_OK:
            case RESULT_OK_NOUPDATE:
                // 本棚とコンテンツ情報の両方が更新無しの場合のみ RESULT_OK_NOUPDATE とする
                if (prevResult == SyncTargetContents$SyncListener$Result.RESULT_OK_NOUPDATE
                        && result == SyncTargetContents$SyncListener$Result.RESULT_OK_NOUPDATE) {
                    SyncTargetContents.notifyResult(SyncTargetContents$SyncListener$Result.RESULT_OK_NOUPDATE,
                            parent.listener, response);
                    break;
                }
                // Any other pair of successes gives RESULT_OK; for example, bookshelf RESULT_OK
                // with contents info RESULT_OK_NOUPDATE is reported as RESULT_OK.
                SyncTargetContents.notifyResult(SyncTargetContents$SyncListener$Result.RESULT_OK, parent.listener,
                        response);
                break;
            default:
                // Any other contents-info result forwards prevResult, the bookshelf result,
                // together with this stage's response.
                SyncTargetContents.notifyResult(prevResult, parent.listener, response);
                break;
        }
    }
}
