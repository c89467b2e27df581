/*
 * Callback through which a sync target reports how its sync ended, as a result code plus a server
 * response that may be null.
 */
package com.talbeza.android.sh_bleach.sync;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

/**
 * 呼び出し元への通知インターフェース
 * 各SyncTargetは処理終了後、これを用いて通知結果を通知する
 */
public interface SyncTargetBase$SyncTargetListener {
    public abstract void onSyncResult(SyncTargetBase$Result result, MGConnectionManager$MGResponse response);
}
