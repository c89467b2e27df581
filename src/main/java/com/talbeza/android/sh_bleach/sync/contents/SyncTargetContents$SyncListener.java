package com.talbeza.android.sh_bleach.sync.contents;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

/** サブ同期クラスとの通知に使うリスナー。 */
public interface SyncTargetContents$SyncListener {

    /** 同期結果通知。 */
    void onSyncResult(SyncTargetContents$SyncListener$Result result, MGConnectionManager$MGResponse response);
}
