/*
 * Two constants that tell an order-check listener which kind of check produced its result.
 */
package com.talbeza.android.sh_bleach.common;

public enum MGPurchaseContentsManager$OnCheckOrderNotifyListener$CheckOrderType {
    PUBLIS_CHECK_ORDER,
    BILLING
}
