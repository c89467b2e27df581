/*
 * Plain enum of nine named outcomes, with no fields or behaviour of its own.
 */
package com.talbeza.android.sh_bleach.common;

/** How a billing response is handled (MGPurchaseContentsManager.toBillingResult). */
enum MGPurchaseContentsManager$BILLING_RESULT {
    RESULT_OK,
    RESULT_NG,
    RESULT_NG_WITH_MESSAGE,
    RESULT_CANCEL,
    RESULT_REFUNDED,
    RESULT_IGONORE,
    RESULT_OK_RESTORE_TRANSACTION,
    RESULT_NG_RESTORE_TRANSACTION,
    RESULT_DO_RESTORE_TRANSACTION,
}
