/*
 * Implements UriAction's extended actions for this app. Most actions do one of three things: post
 * a what-coded Message to the shared ExtHandler, delegate to the optional extendAction callbacks,
 * or decline by returning false. openViewer is the heavier path: it parses a start position and
 * reqtype and starts an OpenViewerTask, and a new task starts only while viewerTask is null, which
 * the task itself clears. The handler and task read the manager fields directly, so setManagers
 * must have supplied them before viewer or store requests arrive.
 */
package com.talbeza.android.sh_bleach;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.widget.Toast;

import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.main.MainActivity;
import com.talbeza.android.sh_bleach.preference.AccountAuthActivity;
import com.talbeza.android.sh_bleach.store.ProductListLaunchInfo;
import com.talbeza.android.sh_bleach.store.StoreConfig;
import com.talbeza.android.sh_bleach.store.StoreConfig$LaunchType;
import com.talbeza.android.sh_bleach.sync.SyncManager;

/**
 * 拡張版アプリ用のUriAction
 * 
 */
public class ExtendUriAction implements UriAction.UriActionExtendInterface {
    /** 表示用のアプリコンテキスト */
    final Context context;
    
    /** メッセージ処理用のハンドラ */
    final ExtendUriAction$ExtHandler handler;
    
    /** コンテンツ取得用マネージャ */
    MGPurchaseContentsManager purchaseManager = null;
    
    /** データベースアクセス用のマネージャ */
    MGDatabaseManager databaseManager = null;
    /** ダウンロード管理用マネージャ */
    MGDownloadManager downloadManager = null;
    /** ダウンロードサービス管理用マネージャ */
    MGDownloadServiceManager downloadServiceManager;

    /** ファイルアクセス処理用マネージャ */
    MGFileManager fileManager = null;
    /** アプリ同期処理用マネージャ */
    SyncManager syncManager = null;
    
    /** トースト表示用メンバ変数 */
    Toast toast = null;
    
    /** プログレスダイアログ */
    ProgressDialog progressDialog = null;
    
    /** フルRV準備時プログレス表示タスク */
    AsyncTask<Void, Long, Long> viewerTask = null;
    
    /** 拡張アクション */
    public ExtendUriAction$ExtendActionInterface extendAction = null;
    
    /**
     * The handler is created on the constructing thread, so every queued screen request later runs
     * on that thread's looper.
     */
    public ExtendUriAction(final Context context) {
        this.context = context;
        
        handler = new ExtendUriAction$ExtHandler(this);
    }

    /**
     * ExtendUriActionが処理するのに必要なクラスのインスタンスを設定する
     * 
     * @param purchaseManager
     * @param databaseManager
     * @param downloadManager
     * @param downloadServiceManager
     * @param fileManager
     * @param syncManager
     */
    public final void setManagers(MGPurchaseContentsManager purchaseManager, MGDatabaseManager databaseManager, 
            MGDownloadManager downloadManager, MGDownloadServiceManager downloadServiceManager,
            MGFileManager fileManager, SyncManager syncManager) {
        // 各マネージャクラス参照
        this.purchaseManager = purchaseManager;
        // Later calls replace the references for any request that follows; downloadServiceManager
        // starts as null by Java default, like the explicitly initialised fields.
        this.databaseManager = databaseManager;
        this.downloadManager = downloadManager;
        this.downloadServiceManager = downloadServiceManager;
        this.fileManager = fileManager;
        this.syncManager = syncManager;
    }
    
    //--------------------------------------------------------------------
    // UriActionExtendInterfaceの実装
    //--------------------------------------------------------------------
    
    @Override
    public boolean openAccountAuthScreen(final String url) {
        // FLAG_ACTIVITY_SINGLE_TOP reuses an AccountAuthActivity that is already on top instead of
        // stacking a new one.
        Intent intent = new Intent();
        intent.setClass(context, AccountAuthActivity.class);
        intent.putExtra("intentextra_start_scene", "com-access-signin");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A missing activity is only logged, and the method still reports true.
            e.printStackTrace();
        }
        
        return true;
    }

    @Override
    public boolean openBookShelf(final String url) {
        // Stays false when no extendAction is set; otherwise the callback's own result is
        // returned.
        boolean isSuccess = false;
        
        if (extendAction != null) {
            isSuccess = extendAction.openBookShelfScreen();
        }
        
        return isSuccess;    
    }

    @Override
    public boolean openBrowser(final String url) {
        // Like openDial, openItunes, openMailer, openNetAd and openYoutube, this does nothing and
        // reports false.
        return false;
    }

    @Override
    public boolean openContentsList(final String url) {
        handler.cancelAllMessages();
        Message msg = new Message();
        // 作品一覧タブ表示
        msg.what = 9;
        // Code 9 is ExtHandler's contents-list code; cancelling first drops any other queued
        // request.
        handler.sendMessageDelayed(msg, 0);
        
        return true;
    }

    @Override
    public boolean openDial(String url) {
        return false;
    }

    @Override
    public boolean openGame(String url, final String index) {
        handler.cancelAllMessages();
        Message msg = new Message();
        // ゲーム画面表示
        msg.what = 4;
        // arg1 is always 0 here, and neither url nor index is used.
        msg.arg1 = 0;
        handler.sendMessageDelayed(msg, 0);
        
        return true;    
    }

    @Override
    public boolean openItunes(String url) {
        return false;    
    }
    
    @Override
    public boolean openLastBook(String url) {
        String lastOpenedCid = databaseManager.loadLastOpenedCid();
        // Reopens the last stored content ID through openViewer with no index, so startPos stays
        // -1; with no stored ID, false is returned.
        return (lastOpenedCid == null) ? false : openViewer(url, lastOpenedCid, null);
    }

    @Override
    public boolean openMailer(String url) {
        return false;
    }
    
    @Override
    public boolean openNetAd(final String url, final String tag) {
        return false;
    }

    @Override
    public boolean openNews(final String url) {
        boolean isSuccess = false;
        
        if (extendAction != null) {
            isSuccess = extendAction.openNewsScreen();
        }
        
        return isSuccess;
    }
    
    @Override
    public boolean openPvList(final String url) {
        handler.cancelAllMessages();
        Message msg = new Message();
        // PV一覧表示
        msg.what = 8;
        handler.sendMessageDelayed(msg, 0);
        
        return true;
    }
    
    @Override
    public boolean openStoreContent(final String url, final String contentsId) {
        handler.openContentDetail(contentsId);
        
        return true;
    }
    
    @Override
    public boolean openStoreSearch(final String url, final String launchTypeString, final String fetchAll) {
        StoreConfig$LaunchType launchType = StoreConfig.parseLaunchType(launchTypeString);
        
        // A name that is no launch type is searched for on the home screen, and left unhandled
        // elsewhere; the stored launch type stays unchanged. Any other type is stored statically
        // before the product list is shown.
        if (launchType == StoreConfig$LaunchType.NONE) {
            return context instanceof MainActivity && ((MainActivity) context).requestSearch(launchTypeString);
        } else {
            ProductListLaunchInfo.setLaunchType(launchType);
        }

        // Without an extendAction, the launch type is still stored and true is returned, even
        // though no list is shown here.
        boolean isSuccess = true;
        
        // 商品一覧画面へ
        if(extendAction != null) {
            isSuccess = extendAction.showProductList(); 
        }
        
        return isSuccess;
    }
    
    @Override
    public boolean openStoreSequelContent(final String url, final String saleKey, final String groupKey) {
        if(extendAction != null) {
            // openSequelContent returns nothing, so true is reported whether or not an
            // extendAction handled the request.
            extendAction.openSequelContent(saleKey, groupKey); 
        }
        
        return true;
    }

    @Override
    public boolean openStoreTag(String url, String tagGroup, String tagId, String tagName) {
        if(extendAction != null) {
            extendAction.openStoreTagList(tagGroup, tagId, tagName); 
        }
        
        return true;
    }
    
    @Override
    public boolean openVideo(final String url) {
        handler.cancelAllMessages();
        Message msg = new Message();
        // 動画表示
        msg.what = 6;
        // The full URL is passed; ExtHandler takes its v query parameter and ignores URLs without
        // one.
        msg.obj = url;
        handler.sendMessageDelayed(msg, 0);
        
        return true;
    }

    @Override
    public boolean openViewer(final String url, final String contentId, final String index) {
        // Only one task runs at a time: while viewerTask is set, further requests are ignored but
        // still report true.
        if (viewerTask == null) {
            int startPos = -1;
            String startIndex = null;
            if (index != null) {
                startIndex = index;
                try {
                    // Example: index "12" gives startPos 12 and startIndex "12"; a non-numeric
                    // index such as an anchor keeps startPos -1 but is still passed as startIndex.
                    startPos = Integer.valueOf(startIndex);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            
            Uri uri = Uri.parse(url);
            // ダウンロード・閲覧用オプション設定
            String reqtypeString = uri.getQueryParameter("reqtype");
            // reqtypeパラメータがなければ0
            int reqType = 0;
            if (reqtypeString != null) {
                try {
                    // A missing or non-numeric reqtype leaves 0; in findItemType, a value of 1
                    // keeps a purchased, undownloaded item out of the download branch.
                    reqType = Integer.valueOf(reqtypeString);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            viewerTask = new ExtendUriAction$OpenViewerTask(this, context, contentId, startPos, startIndex, reqType);
            // execute runs onPreExecute on this thread at once, so the spinner is shown before
            // openViewer returns.
            viewerTask.execute((Void)null);
        }
        
        return true;    
    }

    @Override
    public boolean openWallpaper(String url) {
        handler.cancelAllMessages();
        Message msg = new Message();
        // 壁紙画面表示
        msg.what = 3;
        handler.sendMessageDelayed(msg, 0);
        
        return true;    
    }

    @Override
    public boolean openWebView(final String url) {        
        handler.cancelAllMessages();
        Message msg = new Message();
        // WebView表示
        msg.what = 5;
        // ExtHandler passes this URL to BrowserStarter with useExtInterface set to true.
        msg.obj = url;
        handler.sendMessageDelayed(msg, 0);
        
        return true;    
    }

    @Override
    public boolean openYoutube(String url) {
        return  false;
    }
}
