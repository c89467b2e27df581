/*
 * Runs the screen transitions and toasts that ExtendUriAction and its viewer task request. Callers
 * build a Message whose what code (0x0 to 0x9) picks the action and whose obj or arg1 carries the
 * payload, then send it with zero delay. Every sender first cancels all pending codes, and
 * handleMessage cancels them again in its finally block, so a new request replaces any that are
 * still waiting. Each case reads the owner's context, managers, toast and optional extendAction.
 */
package com.talbeza.android.sh_bleach;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.widget.Toast;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.game.GameStarter;
import com.talbeza.android.sh_bleach.main.ExternalMainAccessInterface;
import com.talbeza.android.sh_bleach.news.NewsPvListActivity;
import com.talbeza.android.sh_bleach.store.ContentsDetailActivity;
import com.talbeza.android.sh_bleach.store.StoreUtils;
import com.talbeza.android.sh_bleach.wallpaper.WallpaperActivity;

/**
 * URI変換(ExtendUriAction)処理用のサブのHandler
 */
class ExtendUriAction$ExtHandler extends Handler {
    /**
     * ExtHandlerを生成する。
     * 以降はMessageを送信して処理させる。
     * 
     * @param owner オーナーのUriAction
     */
    ExtendUriAction$ExtHandler(final ExtendUriAction owner) {
        // No Looper is passed, so the handler binds to the looper of the thread that constructs
        // it, and every case below runs on that thread.
        super();
        
        this.owner = owner;
    }
    
    /** ハンドラ処理種別:コンテンツ詳細表示 */
    private final int contentsDetailWhat = 0x0;        
    /** ハンドラ処理種別:ContentsListItem展開処理 */
    private final int storeItemWhat= 0x1;
    /** ハンドラ処理種別:トースト表示処理 */
    private final int toastWhat = 0x2;
    /** ハンドラ処理種別:壁紙画面表示処理 */
    private final int wallpaperWhat = 0x3;
    /** ハンドラ処理種別:ゲーム画面表示処理 */
    private final int gameWhat = 0x4;
    /** ハンドラ処理種別:WebView表示処理 */
    private final int webViewWhat = 0x5;
    /** ハンドラ処理種別:Video表示処理 */
    private final int videoWhat = 0x6;
    /** ハンドラ処理種別:ストアコンテンツDL済処理 */
    private final int storeDownloadWhat = 0x7;
    /** ハンドラ処理種別:PV一覧表示 */
    private final int pvListWhat =0x8;
    /** ハンドラ処理種別:作品一覧タブ表示 */
    private final int contentsListWhat = 0x9;
    
    /** 呼び出し元のExtendUriAction */
    final ExtendUriAction owner;
    
    /** 渡された処理番号のMessageがキューに登録されていればキャンセルする */
    private void cancelMessage(final int what) {
        // removeMessages drops every queued message with this what code, however many are waiting.
        if (hasMessages(what)) {
            removeMessages(what);
        }
    }
    
    /** 登録済みのメッセージを全てキャンセルする */
    public final void cancelAllMessages() {
        // Covers each what code the switch handles; a code added to the switch must also be added
        // here, or its stale messages will survive a newer request.
        cancelMessage(contentsDetailWhat);
        cancelMessage(storeItemWhat);
        cancelMessage(toastWhat);
        cancelMessage(wallpaperWhat);
        cancelMessage(gameWhat);
        cancelMessage(webViewWhat);
        cancelMessage(videoWhat);
        cancelMessage(storeDownloadWhat);
        cancelMessage(pvListWhat);
        cancelMessage(contentsListWhat);
    }

    /**
     * 指定したcontentsIdのコンテンツ詳細画面を表示する。
     * 
     * @param contentsId コンテンツの商品ID
     */
    public final void openContentDetail(final String contentsId) {
        // ハンドラ処理取消
        cancelAllMessages();
        
        // Message実行
        Message msg = new Message();
        // The product ID travels in obj; handleMessage ignores the message if obj is not a String,
        // so a null ID opens nothing.
        msg.what = contentsDetailWhat;
        msg.obj = contentsId;
        // A zero delay still goes through the queue, so the screen opens on the handler's thread
        // after the current call returns, not inline.
        sendMessageDelayed(msg, 0);
    }
    
    /**
     * 渡されたメッセージの文字列をトースト表示する。
     * 
     * @param errMsg 表示する文字列
     */
    public final void showToast(final String errMsg) {
        // ハンドラ処理取消
        cancelAllMessages();
        
        // Message実行
        Message msg = new Message();
        // Because all codes are cancelled first, a toast also discards a detail screen or viewer
        // request queued just before it.
        msg.what = toastWhat;
        msg.obj = errMsg;
        sendMessageDelayed(msg, 0);
    }
    
    @Override
    public void handleMessage(final Message msg) {
        // The try wraps every case, so the finally block empties the queue even when a case
        // returns early or a started activity throws.
        try {
            switch (msg.what) {
            // 指定コンテンツの詳細を表示
            case contentsDetailWhat:
                if (!(msg.obj instanceof String)) {
                    return;
                }
                
                // 商品ID指定でコンテンツ詳細画面を表示する。
                if(owner.extendAction != null) {
                    // When extendAction is set, it decides how to show the product; otherwise
                    // ContentsDetailActivity is started with the ID under the extra key contentId.
                    owner.extendAction.openStoreContentDetail((String)msg.obj);
                } else {    // 拡張アクション未設定時
                    // コンテンツ詳細画面の起動
                    Intent intent = new Intent(owner.context, ContentsDetailActivity.class);
                    intent.putExtra("contentId", (String)msg.obj);
                    intent.setAction(Intent.ACTION_VIEW);
                    owner.context.startActivity(intent);
                }
    
                break;
            case storeItemWhat:
                // Expects the SparseArray built by OpenViewerTask: key 0 holds the
                // MGOnlineContentsListItem and key 1 a Boolean look-inside flag; any other obj
                // type is ignored.
                if (!(msg.obj instanceof SparseArray<?>)) {
                    return;
                }
                @SuppressWarnings("unchecked")
                SparseArray<Object> msgObj = (SparseArray<Object>)msg.obj;
                MGOnlineContentsListItem item = (MGOnlineContentsListItem)msgObj.get(0);
                Boolean isLookInside = (Boolean)msgObj.get(1);
                // Code 1 opens the item with startViewer, while code 7 below uses
                // startViewerStreaming and also passes the file manager.
                StoreUtils.startViewer(owner.context, item, owner.databaseManager,
                        ((ExtendUriAction)owner).purchaseManager,
                        ((ExtendUriAction)owner).syncManager, isLookInside);
                break;
            case toastWhat:
                // The previous toast is cancelled first, so a burst of errors shows only the
                // latest message instead of a queue of long toasts.
                if(msg.obj != null && msg.obj instanceof String) {
                    if(owner.toast != null) {
                        owner.toast.cancel();
                    }
                    // The toast is kept in owner.toast so that the next request can cancel it.
                    owner.toast = Toast.makeText(owner.context, (String)msg.obj, Toast.LENGTH_LONG);
                    owner.toast.show();
                }
                break;
            case wallpaperWhat:
                // 壁紙画面へ遷移
                Intent intent = new Intent();
                intent.setClass(owner.context, WallpaperActivity.class);
                owner.context.startActivity(intent);
                break;
            case gameWhat:
                // arg1 is handed to GameStarter unchanged; ExtendUriAction.openGame always sends
                // 0.
                GameStarter.startActivityAt(owner.context, msg.arg1);
                break;
            case webViewWhat:
                if (msg.obj != null && msg.obj instanceof String) {
                    Bundle wvFlgs = new Bundle();
                    wvFlgs.putBoolean("useExtInterface", true);
                    BrowserStarter.startBrowser(owner.context, (String)msg.obj, wvFlgs);
                }
                break;
            case videoWhat:
                if (msg.obj != null && msg.obj instanceof String) {
                    Uri srcUri = Uri.parse((String)msg.obj);
                    // v=の中身を取得
                    String videoId = srcUri.getQueryParameter("v");
                    if(videoId == null || videoId.length() == 0) {
                        return;
                    }
                    // URLのパスをytv://**にする。
                    Intent videoIntent = new Intent();
                    videoIntent.setClass(owner.context, IntroVideoActivity.class);
                    videoIntent.setData(Uri.parse("ytv://" + videoId));
                    owner.context.startActivity(videoIntent);
                }
                break;
            case storeDownloadWhat:
                // Uses the same payload layout as code 1; downloadDialogObserver sends it when a
                // status change on the watched item passes its flag test.
                if (!(msg.obj instanceof SparseArray<?>)) {
                    return;
                }
                @SuppressWarnings("unchecked")
                SparseArray<Object> downloadData = (SparseArray<Object>)msg.obj;
                MGOnlineContentsListItem contentsItem = (MGOnlineContentsListItem)downloadData.get(0);
                Boolean isLookInside2 = (Boolean)downloadData.get(1);
                StoreUtils.startViewerStreaming(
                    owner.context, 
                    contentsItem, 
                    owner.databaseManager, 
                    isLookInside2, 
                    owner.fileManager,
                    ((ExtendUriAction)owner).purchaseManager,
                    owner.syncManager
                );
                break;
            case pvListWhat:
                Intent pvIntent = new Intent();
                pvIntent.setClass(owner.context, NewsPvListActivity.class);
                pvIntent.putExtra("listMode", "pv");
                owner.context.startActivity(pvIntent);
                break;
            case contentsListWhat:
                // 作品一覧タブに遷移
                ExternalMainAccessInterface.selectTab(R.id.main_contents);
                break;
            default:
                break;
            }
        } finally {
            // 必ずMessageキューを捨てる
            cancelAllMessages();
        }
    }
}
