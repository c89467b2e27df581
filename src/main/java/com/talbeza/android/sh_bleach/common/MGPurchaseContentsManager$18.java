/*
 * Routes connection notifications for a purchase to the buyer registered under the contents id.
 * Category 0 first offers the result to the check-order listener. Otherwise codes 5 and 6 reopen
 * the purchase flow, and other codes drop the buy info unless -11 meets retainOnError, before the
 * buyer's own listener is called.
 */
package com.talbeza.android.sh_bleach.common;

import android.app.Activity;
import android.util.Log;

import java.util.List;

class MGPurchaseContentsManager$18 implements MGTaskManager$ConnectionNotifyListener {
    final MGPurchaseContentsManager manager;

    @Override
    public final boolean onConnectionNotify(int category, int resultCode, String cid, List<MGTaskManager$ConnectionNotifyListener$SubContent> subStatusList) {
        boolean result = false;
        
        MGPurchaseContentsManager$BuyContentsInfo info = manager.getBuyContentsInfo(cid);

        // Non-zero categories only forward to the buyer's listener and leave the buy info in
        // place. For category 0, checkOrderListener must be set whenever skipCheckOrder is false,
        // since it is called without a null check.
        if (category != 0) {
            if (info != null && info.connectionListener != null) {
                result = info.connectionListener.onConnectionNotify(category, resultCode, cid, subStatusList);
            }
        } else if (info != null && !info.skipCheckOrder && info.checkOrderListener.onCheckOrder(resultCode, MGPurchaseContentsManager$OnCheckOrderNotifyListener$CheckOrderType.PUBLIS_CHECK_ORDER, subStatusList)) {
            // チェックオーダーの結果をリスナー側で処理した
            manager.removeBuyContentsInfo(cid);
            result = true;
        } else {
            switch (resultCode) {
            case 5:
            case 6:
                // 購入画面を開き直す
                MGOnlineContentsListItem contentsItem = MGContentsManager.getOnlineItem(cid);
                
                // Billing flags are reset before the purchase starts again. The buy info is kept,
                // the buyer's listener is not called, and true is returned even when nothing was
                // restarted.
                if (contentsItem != null) {
                    Activity activity = manager.getTopActivity();
                    
                    if (activity != null) {
                        contentsItem.setBillingReplied(false);
                        contentsItem.setRestoreRequested(false);
                        contentsItem.setBillingState(0);
                        
                        manager.billingManager.purchaseItem(activity, contentsItem);
                    } else {
                        Log.e("PUBLIS", "MGPurchaseContentsManager:startBuyContent top activity is null");
                    }
                } else {
                    Log.e("PUBLIS", "MGPurchaseContentsManager:startBuyContent item is null");
                }
                
                return true;

            // With retainOnError the buy info survives -11; otherwise -11 falls through to removal
            // like any other code.
            case -11:
                // retainOnError の場合は購入情報を残す
                if (info != null && info.retainOnError) {
                    break;
                }

            default:
                manager.removeBuyContentsInfo(cid);

                break;
            }

            // info was read before removal, so the listener is still reached after its entry is
            // dropped.
            if (info != null && info.connectionListener != null) {
                result = info.connectionListener.onConnectionNotify(category, resultCode, cid, subStatusList);
            }
        }

        return result;
    }

    MGPurchaseContentsManager$18(MGPurchaseContentsManager manager) {
        this.manager = manager;
    }
}
