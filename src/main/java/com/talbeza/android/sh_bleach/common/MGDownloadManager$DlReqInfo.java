/*
 * Carries one download request's options from the caller to the download manager. Every field but
 * waitingForRetry is final and set by the constructor. waitingForRetry starts false and is the
 * only field that can change later.
 */
package com.talbeza.android.sh_bleach.common;

/**
 * ダウンロード要求. contentsId かライセンスのどちらかでコンテンツを指す.
 */
public class MGDownloadManager$DlReqInfo {
    public final String contentsId;
    public final MGContentsManager$MGLicense license;
    /** エラー時にダイアログで通知するか */
    public final boolean showErrorDialog;
    public final MGTaskManager$ConnectionNotifyListener listener;
    public final boolean autoRetry;
    public final boolean withProgress;
    public final boolean isUpdate;
    public final boolean highPriority;
    public final boolean forceCheck;
    public final String itemKey;
    /** 再接続待ちのリトライか */
    public boolean waitingForRetry;

    /**
     * Stores every argument as given, with no checks. A request with both contentsId and license
     * null is not rejected here.
     */
    public MGDownloadManager$DlReqInfo(String contentsId, MGContentsManager$MGLicense license, boolean showErrorDialog,
            MGTaskManager$ConnectionNotifyListener listener, boolean autoRetry, boolean withProgress,
            boolean isUpdate, boolean highPriority, boolean forceCheck, String itemKey) {
        this.contentsId = contentsId;
        this.license = license;
        this.showErrorDialog = showErrorDialog;
        this.listener = listener;
        this.autoRetry = autoRetry;
        this.withProgress = withProgress;
        this.isUpdate = isUpdate;
        this.highPriority = highPriority;
        this.forceCheck = forceCheck;
        this.itemKey = itemKey;
    }
}
