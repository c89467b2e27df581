/*
 * Fills a BitmapInfo with the cover image for a list item and returns true only when a real cover
 * was decoded; otherwise it sets the no-image bitmap and returns false. Covers with an http or
 * https URL are decoded from a file cached under the contents ID, and on a miss a download request
 * is pushed to the front of the shared CoverImageLoader queue in MGTaskManager. While a download
 * is pending, the item's loading flag is set, renders show the no-image bitmap, and
 * CoverRecoveryHandler clears the flag if it is still set when its timer fires. A finished
 * download clears the flag, cancels the timer and notifies observers with the contents ID.
 */
package com.talbeza.android.sh_bleach.util;

import android.content.Context;

import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem.BitmapInfo;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem.CoverBitmapRendere;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager$CoverImageLoader;
import com.talbeza.android.sh_bleach.common.MGTaskManager$CoverImageLoader$RequestParam;
import com.talbeza.android.sh_bleach.common.MGTaskManager$GetCoverImageListener;

import java.io.File;
import java.io.IOException;

public class CoverRenderer extends MGOnlineContentsListItem.CoverBitmapRendere {
    private MGFileManager fileManager = null;
    private MGTaskManager taskManager = null;
    private MGPurchaseContentsManager purchaseManager = null;
    private Context context = null;

    /** カバー画像の復旧ハンドラ */
    final CoverRenderer$CoverRecoveryHandler recoveryHandler = new CoverRenderer$CoverRecoveryHandler(this);

    public CoverRenderer(Context context, MGFileManager fileManager, MGTaskManager taskManager, MGPurchaseContentsManager purchaseManager) {
        super();
        this.context = context;
        this.fileManager = fileManager;
        this.taskManager = taskManager;
        this.purchaseManager = purchaseManager;
    }

    @Override
    public final void notifyCoverChanged(String cid) {
        // 変更したことを通知する
        this.setChanged();
        this.notifyObservers(cid);
    }

    @Override
    public final boolean renderCover(MGOnlineContentsListItem.BitmapInfo bitmapInfo, boolean useDefaultCover) {
        final MGOnlineContentsListItem item = bitmapInfo.item;
        boolean validImage = true;

        // カバー画像取得処理中
        if (item.isCoverLoading() == true) {
            // カバー画像取得に時間が掛かる場合に備えて、復旧用のメッセージを投函する (投函済みなら何もしない)
            recoveryHandler.startRecoveryTimer(item);
            // デフォルトのカバー画像を設定する
            bitmapInfo.bitmap = CoverUtils.getNoImageBitmap(context);
            validImage = false;
        } else {
            // カバー画像取得処理中ではない場合
            // 1. カバー画像URLが未受信の場合はデフォルトのカバー画像を設定する
            if (item.getCoverUrl() == null) {
                // カバー画像に関する情報が読み込まれていないものの場合
                bitmapInfo.bitmap = null;
                // Without a cover URL the bitmap is null here, so the final check below swaps in
                // the no-image bitmap.
                validImage = false;
            } else if ((-1 != item.getCoverUrl().indexOf("http://")) || (-1 != item.getCoverUrl().indexOf("https://"))) {
                // 取得済みのカバー画像を読み込む
                if (useDefaultCover == false) {
                    // When useDefaultCover is true nothing is decoded and the bitmap already in
                    // bitmapInfo is kept; a null bitmap still takes the download path below.
                    bitmapInfo.bitmap = CoverUtils.decodeCoverFile(item.contentsId);
                }
                if (bitmapInfo.bitmap == null) {
                    bitmapInfo.bitmap = CoverUtils.getNoImageBitmap(context);
                    validImage = false;

                    // A download is queued only when MGConnectionManager.isEnabled() returns
                    // false; otherwise the no-image bitmap is returned without a request.
                    if (MGConnectionManager.isEnabled() == false) {
                        // Setting the flag before queuing sends later renders into the pending
                        // branch until the listener or the recovery timer clears it.
                        item.setCoverLoading(true);
                        MGTaskManager manager = taskManager;
                        String coverUrl = item.getCoverUrl();
                        String cid = item.contentsId;
                        MGTaskManager$GetCoverImageListener listener = new MGTaskManager$GetCoverImageListener() {
                            @Override
                            public final void onCoverLoaded(String cid) {
                                item.setCoverLoading(false);

                                CoverRenderer.this.notifyCoverChanged(cid);

                                // カバー取得処理が完了したので、タイムアウトチェック用メッセージを削除する
                                if (recoveryHandler.hasMessages(1)) {
                                    // Code 1 is the one the recovery handler posts, so this
                                    // cancels its pending timer whichever item started it.
                                    recoveryHandler.removeMessages(1);
                                }
                            }
                        };
                        synchronized (MGTaskManager.getLock(manager)) {
                            boolean startLoader;
                            // The loader is created lazily under the manager lock, and start() is
                            // called only for a loader made here, so an existing loader is reused
                            // rather than started twice.
                            if (manager.coverImageLoader == null) {
                                manager.coverImageLoader = new MGTaskManager$CoverImageLoader(manager);
                                manager.coverImageLoader.setPriority(Thread.MIN_PRIORITY);
                                startLoader = true;
                            } else {
                                startLoader = false;
                            }
                            MGTaskManager$CoverImageLoader loader = manager.coverImageLoader;
                            // An earlier request for the same contents ID is removed and the new
                            // one inserted at index 0, e.g. queue [A, B, C] with B requested again
                            // becomes [B, A, C], so the cover asked for most recently is fetched
                            // first.
                            synchronized (MGTaskManager.getLock(loader.manager)) {
                                // 同じコンテンツの要求が積まれていれば外して、先頭に積み直す
                                for (int i = 0; i < loader.requests.size(); i++) {
                                    MGTaskManager$CoverImageLoader$RequestParam param = loader.requests.get(i);
                                    if (cid.equals(param.path)) {
                                        loader.requests.remove(param);
                                        break;
                                    }
                                }
                                MGTaskManager$CoverImageLoader$RequestParam request = new MGTaskManager$CoverImageLoader$RequestParam(loader, coverUrl, cid, listener);
                                loader.requests.add(0, request);
                            }
                            if (startLoader) {
                                manager.coverImageLoader.start();
                            }
                        }
                    }
                    // Returns at once; the final null check below is not needed because the
                    // no-image bitmap is already set.
                    return validImage;
                }
            } else {
                // ローカルのカバー画像を読み込み、読み込めない場合はファイルを削除する
                if (useDefaultCover == false) {
                    // For a cover URL that is not http or https, a failed decode deletes the path
                    // made of the cover URL, a separator and the cover URL again, and clears the
                    // item's cover; an IOException from either call is ignored.
                    bitmapInfo.bitmap = CoverUtils.decodeCoverFile(item.contentsId);
                    if (bitmapInfo.bitmap == null) {
                        StringBuilder fileName = new StringBuilder();
                        fileName.append(item.getCoverUrl());
                        fileName.append(File.separatorChar);
                        fileName.append(item.getCoverUrl());
                        try {
                            MGFileManager.deleteFileAndBackup(fileName.toString());
                            MGContentsManager.clearCover(item.contentsId);
                        } catch (IOException e) {}
                    }
                }
            }
            // カバー画像の取得に失敗した場合は、デフォルトのカバー画像を設定する
            if (bitmapInfo.bitmap == null) {
                // This also covers a null bitmap left by a failed local decode or by
                // useDefaultCover.
                bitmapInfo.bitmap = CoverUtils.getNoImageBitmap(context);
                validImage = false;
            }
        }
        return validImage;
    }
}
