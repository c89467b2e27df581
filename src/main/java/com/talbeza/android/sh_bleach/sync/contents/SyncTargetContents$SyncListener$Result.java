/*
 * Lists the outcomes a sub-sync stage reports; notifyResult maps them onto SyncTargetBase results.
 */
package com.talbeza.android.sh_bleach.sync.contents;

/** 同期処理結果 */
public enum SyncTargetContents$SyncListener$Result {
    RESULT_OK,              // 成功（更新有り）
    RESULT_OK_NOUPDATE,     // 成功・更新無し
    RESULT_NG,              // 失敗
    RESULT_NG_WITH_NETWORK,         // ネットワーク関連の失敗
    RESULT_NG_WITH_APPLY_DATABASE,  // DBに保存する段階での失敗
    RESULT_NG_WITH_READ_DATABASE    // DBから読み出す段階での失敗
}
