/*
 * Receives the outcome of sending bookmark data to the server and chains the follow-up step. On
 * success it starts a pull with sync, passing the same listener. On failure it reports a network
 * error together with the push response.
 */
package com.talbeza.android.sh_bleach.sync.contents.contentsinfo;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener$Result;

/*
 *  しおり情報送信の結果を受け取り、成功時はサーバからの取得同期を続けて行うリスナー
 */
public class ContentsInfoSync$4 implements ContentsInfoSync$ConnectPushResultListener {
    final ContentsInfoSync sync;
    final SyncTargetContents$SyncListener listener;
    
    public ContentsInfoSync$4(ContentsInfoSync contentsInfoSync, SyncTargetContents$SyncListener syncListener) {
        this.sync = contentsInfoSync;
        this.listener = syncListener;
    }

    /*
     *  isSuccess:Trueの場合は同期を行う
     *            Falseの場合はエラー通知
     *  return void
     */
    @Override
    public final void onResult(boolean isSuccess, MGConnectionManager$MGResponse response) {
        if(!isSuccess) {
            // Every push failure maps to this one result, including a session retry that gave up;
            // the response still carries the server's code or the L08 code made up locally.
            SyncTargetContents$SyncListener$Result result = SyncTargetContents$SyncListener$Result.RESULT_NG_WITH_NETWORK;
            listener.onSyncResult(result, response);    //通知リスナーへコールバック
        } else {
            // The listener is handed straight to sync, so it receives a single final result that
            // covers both the push and the pull.
            sync.sync(listener);
        }
    }
}
