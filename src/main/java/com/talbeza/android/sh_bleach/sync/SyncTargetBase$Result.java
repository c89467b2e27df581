package com.talbeza.android.sh_bleach.sync;

/**
 * 通知結果の種類
 */
public enum SyncTargetBase$Result {
    /**
     * Outcome a target gives its listener. It is separate from the SyncNotifyData$Result that
     * observers receive.
     */
    RESULT_OK,                   //OK
    RESULT_OK_NOUPDATE,          //OK-更新無し
    RESULT_NG_WITH_NETWORK,      //NG-ネットワークエラー
    RESULT_NG_WITH_DATABASE,     //NG-DBエラー
    RESULT_NG_BAD_CONDITION,     //NG-同期条件に適合しない
    RESULT_NG                    //NG 汎用エラー
}
