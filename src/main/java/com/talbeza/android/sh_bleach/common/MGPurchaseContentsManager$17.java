/*
 * Observes billing results and applies them to contents items and pending purchases. update routes
 * each result by its code and by whether it carries purchased data. Entries go through
 * handlePurchasedData, which maps each purchase state to a billing result and hands it to
 * checkBillingResult. Codes 6 and 12, and codes 107 and 113, also reach handleResultCode, which
 * clears restore requests and asks for a user-dependent sync. checkBillingResult picks the target
 * item and drops or keeps its buy info. It then downloads, updates status, refunds, restarts
 * billing or notifies the buyer's listener.
 */
package com.talbeza.android.sh_bleach.common;

import android.util.Log;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.inapp_billing.BillingConsts$PurchaseState;
import com.talbeza.android.sh_bleach.inapp_billing.BillingPurchaseResult;
import com.talbeza.android.sh_bleach.inapp_billing.BillingPurchaseResult.PurchasedData;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

class MGPurchaseContentsManager$17 implements Observer {
    final MGPurchaseContentsManager manager;

    private void handleResultCode(int responseCode) {
        // The condition holds only for codes 6 and 12.
        if (!(responseCode != 6 && responseCode != 12)) {
            // リストア実行済みを一度だけ記録する
            if (manager.databaseManager2.getPreference("APPDATA_KEY_ALREADY_RUN_RESTORE_TRANSACTIONS") == null) {
                manager.databaseManager2.setPreference("APPDATA_KEY_ALREADY_RUN_RESTORE_TRANSACTIONS", Boolean.TRUE.toString());
            }
        }

        // Every code clears pending restore requests and then asks for a user-dependent contents
        // list sync. The runner changes items (their status takes the list's write lock), so it
        // runs with the list locked for writing.
        MGPurchaseContentsManager.runOnContentsListLocked(new MGPurchaseContentsManager$17$2(this, responseCode));

        manager.syncManager.requestStartSync(SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND);
    }

    /**
     * Lets the background task's onPostExecute reach handleResultCode.
     */
    static void access$000(MGPurchaseContentsManager$17 owner, int responseCode) {
        owner.handleResultCode(responseCode);
    }

    /**
     * Lets the background task's doInBackground reach handlePurchasedData.
     */
    static void access$200(MGPurchaseContentsManager$17 owner, BillingPurchaseResult result) {
        owner.handlePurchasedData(result);
    }
    
    private void checkBillingResult(MGPurchaseContentsManager$BILLING_RESULT checkedResult, BillingPurchaseResult result, String originalId) {
        String cid;

        // A non-null product id names the item directly. Restore results always take originalId
        // and never fall back to the single pending purchase.
        if (originalId != null || checkedResult == MGPurchaseContentsManager$BILLING_RESULT.RESULT_OK_RESTORE_TRANSACTION || checkedResult == MGPurchaseContentsManager$BILLING_RESULT.RESULT_NG_RESTORE_TRANSACTION) {
            cid = originalId;
        } else if (hasSingleBuyingItem()) {
            // 購入中のアイテムが一つだけならそのアイテムを対象とする
            cid = (String) manager.buyContentsInfoMap.keySet().iterator().next();
        } else {
            // With zero or several pending purchases and no id, no item can be chosen and the
            // result is dropped.
            Log.e("PUBLIS", "## checkBillingResultAndDoCheckOrder size != 1 size=" + manager.buyContentsInfoMap.size());
            return;
        }
        
        MGOnlineContentsListItem contentsItem = MGContentsManager.getOnlineItem(cid);

        // A refund is applied even to an item whose billing reply was already handled; any other
        // result for such an item is ignored.
        if (contentsItem == null ||
            (contentsItem.isBillingAlreadyReplied() && checkedResult != MGPurchaseContentsManager$BILLING_RESULT.RESULT_REFUNDED))
        {
            Log.e("PUBLIS", "## MGPurchaseContentsManager checkBillingResultAndDoCheckOrder item == null or isBillingAlreadyReplyed == true, cid=" + (contentsItem != null ? contentsItem.contentsId : null));
            
            return;
        }
        
        MGPurchaseContentsManager$BuyContentsInfo info = manager.getBuyContentsInfo(contentsItem.contentsId);

        // The listener is read before the buy info may be removed below, so later notifications
        // still reach the buyer.
        MGTaskManager$ConnectionNotifyListener connectionNotifyListener = null;
        
        if (info != null) {
            connectionNotifyListener = info.connectionListener;
        }

        // Restore requests, refunds and ignored results keep the buy info pending; every other
        // result ends the purchase here.
        if (checkedResult != MGPurchaseContentsManager$BILLING_RESULT.RESULT_DO_RESTORE_TRANSACTION
                && checkedResult != MGPurchaseContentsManager$BILLING_RESULT.RESULT_REFUNDED
                && checkedResult != MGPurchaseContentsManager$BILLING_RESULT.RESULT_IGONORE) {
            manager.removeBuyContentsInfo(contentsItem.contentsId);
        }
        
        switch (checkedResult) {
        case RESULT_OK:
            if (info != null) {
                // Marking the reply stops any later billing result for this item from being
                // applied, except a refund.
                contentsItem.setBillingReplied(true);

                if (info.checkOrderListener != null && info.checkOrderListener.onCheckOrder(0, MGPurchaseContentsManager$OnCheckOrderNotifyListener$CheckOrderType.BILLING, null)) {
                    // リスナー側で処理された場合はダウンロードしない
                } else {
                    manager.downloadManager.addDownloadRequest(contentsItem.contentsId, false, connectionNotifyListener, info.downloadParam, info.retainOnError, true, false);
                }
            } else if (!contentsItem.isPurchased()) {
                Date date = new Date();
                manager.updateDate(contentsItem.contentsId, date);
                
                contentsItem.setContentsStatus(ContentsListStatus.ContentsStatus.PURCHASED_AND_NODOWNLOADED);
            }

            break;
            
        case RESULT_NG_WITH_MESSAGE:
            // メッセージがあればメッセージを表示し、無ければ NG と同じ扱い
            String msg = getErrorMessage(result);
            
            if (msg != null) {
                contentsItem.cancelPurchasing();

                MGPurchaseContentsManager.postErrorNotify(manager, msg, contentsItem, connectionNotifyListener);

                break;
            }

        // CANCEL notifies -101, and NG, including a RESULT_NG_WITH_MESSAGE without a message,
        // notifies -100.
        case RESULT_NG:
        case RESULT_CANCEL:
            MGPurchaseContentsManager.notifyConnectionResult((checkedResult == MGPurchaseContentsManager$BILLING_RESULT.RESULT_CANCEL ? -101 : -100), contentsItem, connectionNotifyListener);

            break;
            
        case RESULT_REFUNDED:
            if (contentsItem.isPurchased()) {
                // A purchased item still downloading (status flags 67) has its download cancelled
                // before the refund. An item that is not purchased only has its purchasing cancelled.
                if (contentsItem.matchesStatusFlags(67)) {
                    MGPurchaseContentsManager.dispatchRefund(manager, contentsItem, connectionNotifyListener);
                } else {
                    MGPurchaseContentsManager.performRefund(manager, contentsItem, connectionNotifyListener);
                }
            } else {
                contentsItem.cancelPurchasing();
            }

            break;
            
        case RESULT_DO_RESTORE_TRANSACTION:
            // The buy info kept above lets the restore-clearing runner notify the buyer later.
            contentsItem.setRestoreRequested(true);
            manager.requestRestartBilling(contentsItem);

            break;

        case RESULT_OK_RESTORE_TRANSACTION:
            if (!contentsItem.isPurchased()) {
                manager.updateDate(contentsItem.contentsId, contentsItem.getPurchaseDate());

                contentsItem.setContentsStatus(ContentsListStatus.ContentsStatus.PURCHASED_AND_NODOWNLOADED);
            }
            // The buyer is notified with -101 whether or not the item was already purchased.
            MGPurchaseContentsManager.notifyConnectionResult(-101, contentsItem, connectionNotifyListener);
            
            break;

        // RESULT_IGONORE has no case of its own, so it ends here and is only logged.
        default:
            Log.e("PUBLIS", "## MGPurchaseContentsManager checkBillingResultAndDoCheckOrder default checkedResult=" + checkedResult);

            break;
        }
    }
    
    final private void handlePurchasedData(BillingPurchaseResult result) {
        BillingPurchaseResult.PurchasedData data;
        MGPurchaseContentsManager$BILLING_RESULT checkedResult;

        // Entries are handled in list order, with one checkBillingResult call per non-null entry;
        // null entries are only logged.
        for (int i = 0; i < result.purchasedDataList.size(); i++) {
            data = result.purchasedDataList.get(i);
            
            if (data == null) {
                Log.e("PUBLIS", "## MGPurchaseContentsManager mObserver received purchased_data == null cnt=" + i);
            } else {
                checkedResult = MGPurchaseContentsManager.toBillingResult(result, BillingConsts$PurchaseState.fromIndex(data.purchaseState));
                
                checkBillingResult(checkedResult, result, data.productId);
            }
        }
    }

    private boolean hasSingleBuyingItem() {
        return manager.buyContentsInfoMap.size() == 1;
    }

    /**
     * Returns a message only for codes 107 and 113, and never when requestCode is 1000; otherwise
     * it returns null.
     */
    private String getErrorMessage(BillingPurchaseResult result) {
        String contentDescription = null;
        
        if (result.requestCode != 1000) {
            switch (result.resultCode) {
            case 107:
                contentDescription = manager.context.getString(R.string.billing_failed_restore_transaction);

                break;

            case 113:
                contentDescription = manager.context.getString(R.string.billing_failed_reject_restore_transaction);

                break;

            default:
                break;
            }
        }

        return contentDescription;
    }
    
    @Override
    public void update(Observable observable, Object data) {
        final BillingPurchaseResult result = (BillingPurchaseResult) data;

        // Without purchased data, codes 6 and 12 go straight to handleResultCode. Codes 107 and
        // 113 also post the error message when purchases are pending. Any other code is checked
        // only against a single pending purchase.
        if (result.purchasedDataList == null || result.purchasedDataList.size() == 0) {
            if (result.resultCode != 6 && result.resultCode != 12) {
                if (result.resultCode == 107 || result.resultCode == 113) {
                    if (manager.buyContentsInfoMap != null && !manager.buyContentsInfoMap.isEmpty()) {
                        MGPurchaseContentsManager.postErrorNotify(manager, getErrorMessage(result), null, null);
                    }

                    handleResultCode(result.resultCode);
                } else {
                    // 購入データが無い場合は購入中のアイテムが一つだけのときのみ処理する
                    if (hasSingleBuyingItem()) {
                        checkBillingResult(MGPurchaseContentsManager.toBillingResult(result, null), result, (String) manager.buyContentsInfoMap.keySet().iterator().next());
                    }
                }
            } else {
                handleResultCode(result.resultCode);
            }
        } else {
            // With purchased data, other codes are handled on the calling thread, while codes 6
            // and 12 move the work to a background task.
            if (result.resultCode != 6 && result.resultCode != 12) {
                handlePurchasedData(result);
                
                // Running handleResultCode after the entries means any restore requests they set
                // are already in place when it clears them.
                if (result.resultCode == 107 || result.resultCode == 113) {
                    handleResultCode(result.resultCode);
                }
            } else {
                // バックグラウンドで処理する
                new MGPurchaseContentsManager$17$1(this, result).execute(new Void[] {null});
            }
        }
    }

    MGPurchaseContentsManager$17(MGPurchaseContentsManager manager) {
        this.manager    = manager;
    }
}
