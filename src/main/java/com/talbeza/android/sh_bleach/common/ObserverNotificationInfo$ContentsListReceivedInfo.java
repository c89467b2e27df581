/*
 * Result of one contents list receipt, carried to observers inside ObserverNotificationInfo.
 */
package com.talbeza.android.sh_bleach.common;

/** コンテンツ一覧の受信結果。resultCode は MGConnectionManager のエラーコード */
public class ObserverNotificationInfo$ContentsListReceivedInfo {
    /**
     * The constructor derives no flag from another, so the sender must set isError, isCancelled
     * and resultCode consistently.
     */
    public final boolean isError;
    public final boolean isCancelled;
    public final boolean isFinished;
    public final int resultCode;

    public ObserverNotificationInfo$ContentsListReceivedInfo(boolean isError, boolean isCancelled, boolean isFinished, int resultCode) {
        this.isError = isError;
        this.isCancelled = isCancelled;
        this.isFinished = isFinished;
        this.resultCode = resultCode;
    }
}
