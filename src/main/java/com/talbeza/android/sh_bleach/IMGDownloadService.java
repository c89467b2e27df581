package com.talbeza.android.sh_bleach;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * MGDownloadService にダウンロードを依頼するインタフェース (AIDL インタフェース).
 * MGDownloadServiceManager が bind して使う.
 */
public interface IMGDownloadService extends IInterface {
    /** 待機中・実行中のコンテンツIDを list に追加し、件数を返す. */
    int fetchDownloadList(IMGDownloadManager callback, List list) throws RemoteException;

    /** ダウンロード要求を追加する. */
    int addDownload(String url, String countPath, long size, String cid, String name, boolean preempt,
            IMGDownloadManager callback, boolean withoutPermission, int type) throws RemoteException;

    /** ダウンロード要求を追加する(データ同梱版). */
    int addDownloadWithData(String path, byte[] body, int offset, String cid, String name, boolean preempt,
            IMGDownloadManager callback, boolean withoutPermission, int fileCount, int type) throws RemoteException;

    /** 待機中または実行中のダウンロードを取り消し、件数を返す. */
    int setWifiOnly(String cid, boolean onoff) throws RemoteException;

    /** 待機中または実行中なら true. */
    boolean isDownloading(String cid) throws RemoteException;

    /** 実行中のリクエストの保存先ファイル名を extra にする. 設定した場合 true. */
    boolean isDownloadingTo(String id, String extra) throws RemoteException;

    /** ダウンロード中コンテンツの一覧を list に追加し、件数を返す. */
    int fetchCompletedList(IMGDownloadManager callback, List list) throws RemoteException;

    /** 先頭以外の位置で待機しているなら true. */
    boolean cancelDownload(String key) throws RemoteException;
}
