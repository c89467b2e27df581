package com.talbeza.android.sh_bleach.sync;

/**
 * 各Syncの種類毎に発生する通知結果の種類
 */
public enum SyncNotifyData$Result {
    /**
     * Results reported to observers. This is a separate enum from SyncTargetBase$Result, with
     * different values.
     */
    RESULT_OK,                    //OK
    RESULT_OK_NOUPDATE,           //OK-更新情報なし
    RESULT_NG,                    //NG
    RESULT_NG_ALREDY_STATED,      //NG-既に開始されている
    RESULT_NG_BADCONDITION,       //NG-条件不適合
    RESULT_NG_WITH_NETWORK,       //NG-ネットワークエラー
    RESULT_NG_EMPTY_DISKSPACE     //NG-空き容量不足
}
