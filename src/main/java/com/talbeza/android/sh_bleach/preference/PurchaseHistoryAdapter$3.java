/*
 * Holds a table from PurchaseHistoryViewMode ordinals to case numbers: VIEW_MODE_NORMAL gives 1,
 * VIEW_MODE_DELETE gives 2 and any other ordinal stays 0.
 */
package com.talbeza.android.sh_bleach.preference;

class PurchaseHistoryAdapter$3 {
    static final int[] $SwitchMap$com$talbeza$android$sh_bleach$preference$PurchaseHistoryView$PurchaseHistoryViewMode = new int[PurchaseHistoryView$PurchaseHistoryViewMode.values().length];

    static {
        // Each entry is filled in its own try, so a NoSuchFieldError for one constant leaves only
        // that entry at 0.
        try {
            $SwitchMap$com$talbeza$android$sh_bleach$preference$PurchaseHistoryView$PurchaseHistoryViewMode[PurchaseHistoryView$PurchaseHistoryViewMode.VIEW_MODE_NORMAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talbeza$android$sh_bleach$preference$PurchaseHistoryView$PurchaseHistoryViewMode[PurchaseHistoryView$PurchaseHistoryViewMode.VIEW_MODE_DELETE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
