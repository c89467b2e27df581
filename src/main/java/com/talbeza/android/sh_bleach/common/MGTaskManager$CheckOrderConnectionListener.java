package com.talbeza.android.sh_bleach.common;

import java.util.Date;

/**
 * CheckOrderConnectionRunnableからの結果通知を受け取るためのインターフェース。
 *
 */
public interface MGTaskManager$CheckOrderConnectionListener {
    /**
     * ユーザコンテンツの課金問い合わせの結果を渡されます。
     * 
     * @param errorStatus 結果ステータス
     * @param resData Bodyのデータ
     * @param contentId リクエストしたユーザコンテンツのコンテンツID
     * @param dlReqInfo ダウンロード要求情報
     */
    void onResult(int errorStatus, byte [] resData, Date purchasedDate, String contentId, MGDownloadManager$DlReqInfo dlReqInfo);
}
