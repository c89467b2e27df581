package com.talbeza.android.sh_bleach.common;

/**
 * 非同期処理の種類を管理するための列挙体
 */
enum MGTaskManager$TaskType {
    /**
     * AuthConnectionTask(認証処理)
     */
    AUTH,
    /**
     * ユーザ追加処理
     */
    ADD_USER,
    /**
     * GetContentsListConnectionTask(コンテンツリスト取得)
     */
    GET_CONTENTS_LIST,
    /**
     * CheckOrderConnectionTask(課金済みチェック)
     */
    CHECK_ORDER,
    /**
     * LookInsideOrderConnectionTask(立ち読み判定)
     */
    LOOK_INSIDE_ORDER,
    /**
     * DownloadConnectionTask(電子書籍ダウンロード)
     */
    DOWNLOAD,
    /**
     * Combinedコンテンツの展開
     */
    LOAD_COMBINDED_JAR_CONTENTS,
    /**
     * LoadJarContentsTask(Jarコンテンツの展開)
     */
    LOAD_JAR_CONTENTS,
    /**
     * CreateNonceTask(nonce取得)
     */
    CREATE_NONCE,
    /**
     * VerifyReceiptTask(receiptの検証)
     */
    VERIFY_RECEIPT,
}
