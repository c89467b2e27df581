/*
 * Builds the list of subscription products to query and stores their store data in the StoreUtils
 * cache. SubscriptionProductCollector walks a content list and appends month and year
 * BillingReqSubsProduct entries to the shared products list. Once prices and titles are filled in,
 * syncSubscriptionItems copies them into StoreSubscriptionItem records and then signals the
 * handler with what = 1. The constructor does not create products, so it must be assigned before
 * the collector runs.
 */
package com.talbeza.android.sh_bleach.inapp_billing;

import android.os.Handler;
import android.os.Message;

import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.store.StoreSubscriptionItem;
import com.talbeza.android.sh_bleach.store.StoreUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import com.talbeza.android.sh_bleach.common.MGContentsManager$ContentsListOperationRunner;

/**
 * サブスクリプションアイテムの情報を取得する処理
 */
public final class BillingSubscription {
    public BillingService service;
    public MGPurchaseContentsManager contentsManager = null;
    /**
     * Left null by the constructor; SubscriptionProductCollector.runOnList adds to it, so it must
     * be set first.
     */
    public ArrayList<BillingReqSubsProduct> products;


    /**
     * コンストラクタ
     *
     * @param service BillingService
     */
    BillingSubscription(BillingService service) {
        this.service = service;
    }

    /**
     * productItems is read only when success is true, and the handler is notified either way.
     * Month and year entries for the same content merge into one cached record because each looks
     * up the existing item first.
     */
    static void syncSubscriptionItems(boolean success, ArrayList<BillingReqSubsProduct> productItems, Handler handler) {
        if (success && productItems.size() > 0) {
            for (BillingReqSubsProduct si : productItems) {
                // Entries with no price are skipped, leaving any cached record for that content
                // unchanged.
                if (si.price == null) {
                    continue;
                }

                StoreSubscriptionItem storeSubscriptionItem = StoreUtils.getSubscriptionItem(si.productId);
                if (storeSubscriptionItem == null) {
                    storeSubscriptionItem = new StoreSubscriptionItem();
                }
                if (si.renewable == MGOnlineContentsListItem.AutoRenewable.MONTH) {
                    // replaceAll("\\D", "") keeps only digits, so "¥1,200" becomes "1200" and
                    // "$4.99" becomes "499".
                    storeSubscriptionItem.monthPrice = si.price.replaceAll("\\D", "");
                    storeSubscriptionItem.title = si.title;
                    storeSubscriptionItem.monthProductId = si.subscriptionKey;
                } else if (si.renewable == MGOnlineContentsListItem.AutoRenewable.YEAR) {
                    storeSubscriptionItem.yearPrice = si.price.replaceAll("\\D", "");
                    storeSubscriptionItem.title = si.title;
                    storeSubscriptionItem.yearProductId = si.subscriptionKey;
                }
                StoreUtils.putSubscriptionItem(si.productId, storeSubscriptionItem);
            }
        }

        // 完了をハンドラに通知する
        if (handler != null) {
            // Message.obtain takes a message from the system pool instead of allocating a new one.
            Message message = Message.obtain();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * サブスクリプション対象のコンテンツから月額・年額のリクエスト用プロダクトを作り、productsに追加する
     */
    public static class SubscriptionProductCollector implements MGContentsManager$ContentsListOperationRunner {
        final BillingSubscription subscription;

        public SubscriptionProductCollector(BillingSubscription subscription) {
            this.subscription = subscription;
        }

        @Override
        public final int runOnList(List<MGOnlineContentsListItem> list) {
            // Only auto-renewable items are used, and each yields up to two products, month before
            // year, so an item with both periods adds two entries.
            for (MGOnlineContentsListItem item : list) {
                if (item.isAutoRenewable()) {
                    boolean hasYear = false;
                    boolean hasMonth = false;
                    for (MGOnlineContentsListItem.AutoRenewable renewable : item.getAutoRenewables()) {
                        if (renewable == MGOnlineContentsListItem.AutoRenewable.MONTH) {
                            hasMonth = true;
                            continue;
                        }
                        if (renewable == MGOnlineContentsListItem.AutoRenewable.YEAR) {
                            hasYear = true;
                        }
                    }
                    if (hasMonth) {
                        BillingReqSubsProduct product = new BillingReqSubsProduct();
                        product.productId = item.getContentsId();
                        // The key is the content ID lowercased with English rules plus a suffix,
                        // so "ABC123" gives "abc123_1m" here and "abc123_1y" for the yearly plan;
                        // Locale.ENGLISH keeps the device language's case rules out of the key.
                        product.subscriptionKey = product.productId.toLowerCase(Locale.ENGLISH) + "_1m";
                        product.renewable = MGOnlineContentsListItem.AutoRenewable.MONTH;
                        subscription.products.add(product);
                    }
                    if (hasYear) {
                        BillingReqSubsProduct product = new BillingReqSubsProduct();
                        product.productId = item.getContentsId();
                        product.subscriptionKey = product.productId.toLowerCase(Locale.ENGLISH) + "_1y";
                        product.renewable = MGOnlineContentsListItem.AutoRenewable.YEAR;
                        subscription.products.add(product);
                    }
                }
            }
            // Always returns 0, whatever the list holds.
            return 0;
        }
    }

}
