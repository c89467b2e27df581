/*
 * Deletes the contents chosen on the purchase history screen, using the parent view's purchase
 * manager and a "deleting" progress message. When the deletion ends it rebuilds the parent's list,
 * and if the deletion failed it also shows a one-button alert.
 */
package com.talbeza.android.sh_bleach.preference;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.util.ContentsDeleteTaskBase;

import java.util.List;

/**
 * 購入履歴画面で選ばれたコンテンツを削除するタスク。<br>
 * 削除後に一覧を作り直し、失敗した場合はその旨を表示する。
 */
class PurchaseHistoryView$ContentsDeleteTaskOnPurchaseHistory extends ContentsDeleteTaskBase {
    final PurchaseHistoryView parent;

    PurchaseHistoryView$ContentsDeleteTaskOnPurchaseHistory(PurchaseHistoryView parent, List<String> contentsIds) {
        super(parent.getContext(), parent.purchaseManager, contentsIds,
                parent.getContext().getString(R.string.purchase_history_msg_deleting));
        this.parent = parent;
    }

    @Override
    public void onDeleteFinished(Boolean success) {
        // The base handling runs first, and only then is the list rebuilt, so the rows are rebuilt
        // after every deletion, whether it succeeded or not.
        super.onDeleteFinished(success);
        parent.reloadList();
        if (!success.booleanValue()) {
            MGDialogManager.showSingleButtonAlertDialogWithFlag(parent.getContext(),
                    parent.getContext().getString(R.string.purchase_history_msg_delete_fail),
                    parent.getContext().getString(R.string.strOK), true, null);
        }
    }
}
