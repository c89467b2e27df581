/*
 * Shared store list logic that turns price and look-inside taps into downloads, viewer starts or
 * sign-in prompts. It also turns asynchronous connection results into item state changes and list
 * redraws. Both taps and results report back through an optional NotifyUpdateListListener. Dialogs
 * are deferred through ScHandler, and those requests are skipped while the listener is inactive or
 * the activity is finishing. The managers are plain fields that the caller fills in after
 * construction. Static helpers classify download status codes and put retryable failures into the
 * download-waiting state.
 */
package com.talbeza.android.sh_bleach.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.ContentsListStatus;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListener;
import com.talbeza.android.sh_bleach.common.MGDialogManager$TripleBtnAlertDlgListenerWithCancel;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager$ConnectionNotifyListener;
import com.talbeza.android.sh_bleach.common.MGTaskManager$ConnectionNotifyListener$SubContent;
import com.talbeza.android.sh_bleach.preference.AccountAuthActivity;
import com.talbeza.android.sh_bleach.sync.SyncManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本棚画面の各種一覧UIで共通の処理をまとめたクラスです.<br>
 * 以下の操作処理を行ないます.<br>
 *    ネットワーク通信(非同期通信)結果の通知に対する処理
 */
class StoreCommon implements MGTaskManager$ConnectionNotifyListener {
    /**
     * Must be an Activity whenever sign-in or error prompts are requested, since urgeSignIn and
     * postErrorMessage cast it.
     */
    final Context                   context;
    MGFileManager                   fileManager = null;
    MGDatabaseManager               databaseManager = null;
    MGPurchaseContentsManager       purchaseContentsManager = null;
    MGAccountManager                accountManager;
    /**
     * Optional: every call on it is guarded by a null check, so a missing listener only means no
     * redraw.
     */
    StoreCommon$NotifyUpdateListListener updateListener = null;
    MGDownloadManager               downloadManager = null;
    SyncManager                     syncManager = null;
    /**
     * Passed negated into StoreUtils.startDownload, so true turns that call's notify argument off.
     */
    boolean suppressNotify = false;
    /**
     * Maps each error code to the last dialog shown for it. Weak references let a closed dialog be
     * collected without removing its entry. The map is only touched inside the runnable that
     * notifyDownloadError posts, so it stays on the handler's thread.
     */
    private final Map<Integer, WeakReference<Dialog>> dialogRefs = new HashMap<>();

    /**
     * The handler for this object.
     * Used to do processing that need to be done a little bit later.
     */
    final StoreCommon$ScHandler     handler;

    /**
     * On a price tap, an item that is neither waiting, requesting nor purchasable gets a price
     * button event, or a sign-in prompt if it is a subscription and no account name is stored. Any
     * other item goes to StoreUtils.startDownload. accountManager must be set before such a tap.
     */
    final StoreCommon$OnPriceButtonClickedListener priceListener = new StoreCommon$OnPriceButtonClickedListener() {
        @Override
        public final void onClick(MGOnlineContentsListItem item) {
            if (!item.isDownloadWaiting() && !item.isRequesting() && !item.isPurchasable()) {
                // 選択しているコンテンツが定期購読で未ログインの場合はサインインを促す
                if (item.isAutoRenewable() && accountManager.getStoredAccountName() == null) {
                    urgeSignIn(StoreCommon$UrgeSignInType.SUBSCRIPTION, item);
                } else {
                    notifyActionEvent(item, ContentsListStatus.ActionEventType.PUSH_PRICE_BUTTON);
                }
            } else {
                // The same comic-or-magazine flag fills two arguments of startDownload, and only
                // non-subscription items are treated as buyable.
                boolean isUploader = MGContentsManager
                        .isComicOrMagazine(item.contentsId);
                boolean isBuyable = !item.isAutoRenewable();
                boolean result = StoreUtils.startDownload(context,
                        item,
                        purchaseContentsManager,
                        databaseManager,
                        syncManager,
                        StoreCommon.this,
                        isUploader, isUploader, isBuyable, true, fileManager,
                        startDownloadListener,
                        false, true, !suppressNotify, false);
                // A true result from startDownload redraws the item at once.
                if (result) {
                    if (updateListener != null) {
                        updateListener.onItemUpdated();
                    }
                }
            }
        }
    };


    /**
     * On a look-inside tap, this clears the viewer start item and tries
     * StoreUtils.startLookInside. If that returns false, it announces a viewer start, streams an
     * item still in look-inside progressive download, and redraws the row.
     */
    final StoreCommon$OnLookInsideButtonClickedListener lookInsideListener = new StoreCommon$OnLookInsideButtonClickedListener() {
        @Override
        public final void onClick(MGOnlineContentsListItem item) {
            // 選択しているコンテンツが購入必要な状態かチェックして、
            // 必要な場合はプライスボタンのリスナー処理に任せる.
            if (item.isPurchasable() && !item.isLookInsideMode()) {
                // Items that still need purchase and have no sample take the price button path, so
                // the look-inside never starts for them.
                priceListener.onClick(item);
                return;
            }

            // Called with null before starting. The returned flag forces the final redraw even
            // when startLookInside returns true.
            boolean isBusyToShowServiceCheck = StoreUtils.updateViewerStartItem((MGOnlineContentsListItem) null);

            boolean isUploader
                    = MGContentsManager.isComicOrMagazine(item.contentsId);
            // 選択しているコンテンツを開く処理を行う.
            boolean started = StoreUtils.startLookInside(context,
                    item,
                    purchaseContentsManager,
                    databaseManager,
                    syncManager,
                    StoreCommon.this,
                    isUploader, isUploader, fileManager);
            // When startLookInside returns false, the screen is told a viewer is starting. An item
            // in look-inside progressive download is then opened in the streaming viewer with
            // streaming set to true.
            if (!started) {
                if (updateListener != null) {
                    updateListener.onViewerStarting();
                }
                // プログレッシブダウンロード中の場合は、プログレッシブダウンロード処理を行う
                if (item.getContentsStatus() == ContentsListStatus.ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING) {
                    StoreUtils.startViewerStreaming(context,
                            item,
                            databaseManager,
                            true,
                            fileManager,
                            purchaseContentsManager,
                            syncManager);
                }
            }

            // The item becomes the current item when it matches status flags 24, or when
            // startLookInside returned false and the item's pending action is to start the viewer.
            if (item.matchesStatusFlags(24)
            || (!started && item.getActionType() == ContentsListStatus.DoActionType.START_VIEWER)) {
                StoreUtils.setCurrentItem(item);
            }

            if (isBusyToShowServiceCheck || !started) {
                if (updateListener != null) {
                    updateListener.onItemUpdated();
                }
            }
        }
    };
    /**
     * Every download start result redraws the item, but only results 0 and 3 go on to the viewer
     * steps. For example, result 1 or 2 stops after the redraw.
     */
    final StoreUtils.StartDownloadResultListener startDownloadListener = new StoreUtils.StartDownloadResultListener() {
        @Override
        public final void onResult(int result, MGOnlineContentsListItem item) {
            if (updateListener != null) {
                updateListener.onItemUpdated();
            }

            if (2 == result || (0 != result && 3 != result)) {
                return;
            }

            if (updateListener != null) {
                updateListener.onViewerStarting();
            }
            // A START_VIEWER item is only recorded as current here. A streaming item that is still
            // purchasable or requesting is opened at once, with streaming set to false.
            if (item.getActionType() == ContentsListStatus.DoActionType.START_VIEWER) {
                StoreUtils.setCurrentItem(item);
            } else if (item.getActionType() == ContentsListStatus.DoActionType.START_VIEWER_STREAMING
                    || item.getContentsStatus()
                    == ContentsListStatus.ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING) {
                if (item.isPurchasable() || item.isRequesting()) {
                    StoreUtils.startViewerStreaming(context,
                            item,
                            databaseManager,
                            false,
                            fileManager,
                            purchaseContentsManager,
                            syncManager);
                }
            }
        }
    };

    /**
     * Creates a new object and sets the props.
     */
    StoreCommon(Context context) {
        // The handler is created before any listener can fire, because urgeSignIn,
        // postErrorMessage and notifyDownloadError all go through it.
        this.context = context;
        this.handler = new StoreCommon$ScHandler(this);
    }

    /**
     * 定期購読のサインイン促しダイアログを表示します.
     */
    void urgeSignInForSubscription(final MGOnlineContentsListItem item) {
        // Shows a three-button prompt. Sign in opens AccountAuthActivity, and skip applies the
        // same price button event that an ordinary tap sends.
        MGDialogManager.showTripleButtonAlertDialog(context,
                context.getString(R.string.subscription_urge_signin_message),
                context.getString(R.string.subscription_urge_signin_ok),
                context.getString(R.string.subscription_urge_signin_skip),
                context.getString(R.string.subscription_urge_signin_cancel),
                new MGDialogManager$TripleBtnAlertDlgListenerWithCancel() {
                    @Override
                    public final void onPositive() {
                        // サインイン画面へ遷移
                        Intent intent = new Intent();
                        intent.setClass(context, AccountAuthActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a non-activity
                        // Context, and SINGLE_TOP reuses the sign-in screen if it is already on
                        // top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // urgeSignInForBulkBuying sends the same scene extra.
                        intent.putExtra("intentextra_start_scene", "com-access-signin");
                        context.startActivity(intent);
                    }

                    @Override
                    public final void onNeutral() {
                        notifyActionEvent(item, ContentsListStatus.ActionEventType.PUSH_PRICE_BUTTON);
                    }
                });
    }

    /**
     * コンテンツにアクションイベントを適用し、リストの更新を通知します.
     */
    private void notifyActionEvent(MGOnlineContentsListItem item, ContentsListStatus.ActionEventType type) {
        // The event is applied to the item before the redraw, so the screen sees the new state.
        item.dispatchEvent(type);
        if (updateListener != null) {
            updateListener.onItemUpdated();
        }
    }

    /**
     * サインイン促しダイアログの表示を要求します.
     */
    private void urgeSignIn(StoreCommon$UrgeSignInType type, MGOnlineContentsListItem item) {
        // The prompt is queued only while the screen is active and the Activity is not finishing.
        // Otherwise the request is simply dropped.
        if ((updateListener == null || !updateListener.isInactive())
        && !((Activity) context).isFinishing()) {
            handler.requestUrgeSignIn(type, item);
        }
    }

    /**
     * コンテンツのダウンロードエラーの共通処理です.
     *
     * @param status ダウンロードエラーステータス
     * @param item ダウンロードエラーを受け取ったコンテンツアイテム
     * @return オートリトライの場合は true、それ以外は false
     */
    static boolean handleDownloadError(int status, MGOnlineContentsListItem item) {
        // Returns true only for a retryable status on an item that is not yet waiting and has
        // auto-retry set. Both branches mark the item waiting, and a non-retryable status or an
        // already waiting item leaves it unchanged. For example, status -7 on a waiting-free item
        // without auto-retry sets waiting and returns false.
        boolean result = false;
        // ダウンロード待ち状態でなければ以下の処理を行う.
        if (isRetryableError(status) && !item.isDownloadWaiting()) {
            if (!item.isAutoRetry()) {
                // ダウンロード待ち状態にする.
                item.setDownloadWaiting(true);
            } else {
                result = true;
                // ダウンロード待ち状態にする.
                item.setDownloadWaiting(true);
            }
        }
        return result;
    }

    /**
     * A download result other than 0 (done) and -11 (cancelled) is an error.
     */
    static boolean isDownloadError(int status) {
        return status != 0 && status != -11;
    }

    /**
     * An error needs handling (a message and a refresh) unless the item is retried
     * automatically; handleDownloadError puts the item in the waiting state either way.
     */
    static boolean needsErrorHandling(int status, MGOnlineContentsListItem item) {
        return !handleDownloadError(status, item);
    }

    /**
     * Checks whether or not the specific status code is a retryable error.
     */
    static boolean isRetryableError(int status) {
        // Status 0 and the codes 3, 5, -11, -100 and -101 are not retryable, and every other code
        // is. For example, -7 counts as retryable.
        return  status != 0 &&
                3 != status &&
                5 != status &&
                -11 != status &&
                -100 != status &&
                -101 != status;
    }

    /**
     * 一括購入のサインイン促しダイアログを表示します.
     */
    void urgeSignInForBulkBuying() {
        // Shows a one-button notice whose confirm opens the same sign-in screen as the
        // subscription prompt. It takes no item.
        MGDialogManager.showSingleButtonAlertDialog(context,
                context.getString(R.string.bulk_buying_need_signin_message),
                context.getString(R.string.dialog_ok),
                new MGDialogManager$SingleBtnAlertDlgListener() {
                    @Override
                    public final void onConfirm() {
                        // サインイン画面へ遷移
                        Intent intent = new Intent();
                        intent.setClass(context, AccountAuthActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("intentextra_start_scene", "com-access-signin");
                        context.startActivity(intent);
                    }
                });
    }

    /**
     * Posts an error message to the handler.
     *
     * @param errorCode
     *            the error code to post
     */
    final void postErrorMessage(int errorCode) {
        // Uses the same guard as urgeSignIn: no error request is queued for an inactive screen or
        // a finishing Activity.
        if ((updateListener == null || !updateListener.isInactive())
        && !((Activity) context).isFinishing()) {
            handler.requestShowError(errorCode);
        }
    }

    /**
     * ダウンロードエラーのダイアログを表示します. 同じエラーコードのダイアログが表示中なら何もしない.
     *
     * @param errorCode ダウンロードエラーステータス
     */
    final void notifyDownloadError(final int errorCode) {
        // The observer reports from the download thread, so the dialog is shown on the handler's.
        handler.post(new Runnable() {
            @Override
            public void run() {
                WeakReference<Dialog> dialogRef = dialogRefs.get(errorCode);
                // A dialog for this code that is still showing suppresses a new one. A dismissed
                // or collected dialog, or a null one, lets the next report show again.
                if (dialogRef != null && dialogRef.get() != null && dialogRef.get().isShowing()) {
                    return;
                }
                // The new dialog replaces the map entry for this code, so only one reference per
                // code is kept.
                dialogRefs.put(errorCode, new WeakReference<Dialog>(MGDialogManager.showErrorCodeDialog(context, errorCode, null)));
            }
        });
    }

    /*
     * MGTaskManager$ConnectionNotifyListenerのインタフェースメソッド.
     */
    @Override
    public final boolean onConnectionNotify(int result,
                           int status,
                           String issuseCode,
                           List<MGTaskManager$ConnectionNotifyListener$SubContent> subContentsList) {
        // Set only for a -7 error with no active campaign, so that a full list refresh follows the
        // item redraw.
        boolean refreshesList = false;
        // May be null for an unknown issue code. In that case the error branch is skipped and only
        // the status checks below apply.
        MGOnlineContentsListItem item
                = MGPurchaseContentsManager.getOnlineItem(issuseCode);
        // This branch runs only for a known, not yet waiting item with a retryable error that is
        // not retried automatically; needsErrorHandling has already marked the item waiting.
        if (item != null && isRetryableError(status) && !item.isDownloadWaiting()
                && needsErrorHandling(status, item)) {
            // With an active campaign, status -7 sends the campaign notice and redraws only the
            // item.
            if (-7 == status) {
                if (item.checkFlateRateCampaign()) {
                    item.noticeFlateRateCampaign(false);
                } else {
                    refreshesList = true;
                }
                if (updateListener != null) {
                    updateListener.onItemUpdated();
                    if (refreshesList) {
                        updateListener.onListRefreshed();
                    }
                }
            } else {
                // Other retryable errors queue an error request and redraw both the item and the
                // list. For example, status -2 lands here because it is none of 0, 3, 5, -11, -100
                // or -101.
                postErrorMessage(status);
                if (updateListener != null) {
                    updateListener.onItemUpdated();
                    updateListener.onListRefreshed();
                }
            }
        } else if (5 != status && 3 != status && 6 != status) {
            if ((result == 1 || result == 0) && updateListener != null) {
                updateListener.onItemUpdated();
            }
        } else {
            // Statuses 5, 3 and 6 land here. Only an item in look-inside progressive download has
            // its button reset, but the item and the list are redrawn in every case.
            if (item != null
                    && item.getContentsStatus()
                    == ContentsListStatus.ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING) {
                // The checks and the set run under statusLock as one step. The finally block
                // releases the lock even if a check throws.
                item.statusLock.lock();
                try {
                    // No purchase authority or an expired item gives the normal button.
                    if (!item.hasPurchaseAuthority() || item.isExpired()) {
                        item.setButtonStatus(ContentsListStatus.ButtonStatus.NORMAL);
                    } else {
                        // ライセンスがある場合は、ボタンのステータスを変更する
                        item.setButtonStatus(ContentsListStatus.ButtonStatus.ALREADY_PURCHASED);
                    }
                } finally {
                    item.statusLock.unlock();
                }
            }
            if (updateListener != null) {
                updateListener.onItemUpdated();
                updateListener.onListRefreshed();
            }
        }
        // Always returns false, whichever branch ran.
        return false;
    }
}
