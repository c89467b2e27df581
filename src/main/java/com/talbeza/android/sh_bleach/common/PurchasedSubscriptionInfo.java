package com.talbeza.android.sh_bleach.common;

import java.util.Date;

/**
 * 購入済みサブスクリプションの情報。
 */
public class PurchasedSubscriptionInfo {
    /**
     * 商品ID。
     */
    final String productId;
    /**
     * サブスクリプション（定期購読契約）の開始日時。
     */
    final Date startDate;
    /**
     * サブスクリプション（定期購読契約）の終了日時。
     */
    final Date endDate;

    /**
     * Stores the given Date objects as they are, so later changes to them show through this
     * object.
     */
    public PurchasedSubscriptionInfo(String paramString, Date paramDate1, Date paramDate2) {
        this.productId = paramString;
        this.startDate = paramDate1;
        this.endDate = paramDate2;
    }

    /** 同じ内容の写し (日時も写す) */
    public PurchasedSubscriptionInfo snapshot() {
        // Builds a new Date for each non-null date and keeps null dates as null, so changing the
        // copy's dates leaves this object's dates unchanged.
        return new PurchasedSubscriptionInfo(productId,
                startDate != null ? new Date(startDate.getTime()) : null,
                endDate != null ? new Date(endDate.getTime()) : null);
    }
}
