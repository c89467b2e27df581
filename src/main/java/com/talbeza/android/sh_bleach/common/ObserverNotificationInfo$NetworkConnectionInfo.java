/*
 * Plain record with public fields and no constructor, so every field keeps its Java default until
 * the sender sets it.
 */
package com.talbeza.android.sh_bleach.common;

/** ネットワーク接続・認証・コンテンツ一覧更新の結果 */
public class ObserverNotificationInfo$NetworkConnectionInfo {
    public ObserverNotificationInfo$NetworkConnectionInfo$NotifyType notifyType;
    public boolean result;
    public int errorCode;
    public String message;
    public boolean offline;
}
