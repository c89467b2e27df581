/*
 * Handles the answer to the two-button delete confirmation dialog. A positive answer starts a
 * deletion task for the adapter's selected contents IDs, clears the selection and switches the
 * parent view to the mode given at construction. Cancelling counts as a negative answer.
 */
package com.talbeza.android.sh_bleach.preference;

import android.util.Log;

import com.talbeza.android.sh_bleach.common.MGDialogManager$TwinBtnAlertDlgListenerWithCancel;

import java.util.List;

/**
 * 削除確認ダイアログのリスナー。<br>
 * 選択中のコンテンツを削除し、選択状態を解除して表示モードを切り替える。
 */
class PurchaseHistoryAdapter$1 implements MGDialogManager$TwinBtnAlertDlgListenerWithCancel {
    /**
     * Adapter whose parentView and selectedIds are read when the user confirms.
     */
    final PurchaseHistoryAdapter adapter;
    /**
     * Mode passed to setViewMode once the deletion has been started.
     */
    final PurchaseHistoryView$PurchaseHistoryViewMode mode;

    /**
     * コンストラクタ。<br>
     * @param adapter 削除対象を保持するAdapter
     * @param mode 削除後に設定する表示モード
     */
    PurchaseHistoryAdapter$1(PurchaseHistoryAdapter adapter, PurchaseHistoryView$PurchaseHistoryViewMode mode) {
        this.adapter = adapter;
        this.mode = mode;
    }

    /**
     * {@inheritDoc}<br>
     * <p>
     * 単にメソッド{@link #onResult(boolean)}をfalseで呼び出す。
     * </p>
     */
    @Override
    public final void onCancel() {
        // Routing cancel through onResult(false) makes dismissing the dialog behave like the
        // negative button: nothing is deleted, the selection is kept and the mode stays as it is.
        onResult(false);
    }

    /**
     * {@inheritDoc}<br>
     */
    @Override
    public final void onResult(boolean result) {
        if (result) {
            final PurchaseHistoryView mParent = adapter.parentView;
            // 選択中のコンテンツを削除するタスクを起動する。
            List<String> contentsIds = adapter.selectedIds;
            // Without a purchase manager the task is not started, but the selection below is still
            // cleared and the mode still changed.
            if (mParent.purchaseManager == null) {
                Log.e("PurchaseHistoryView ", "deleteContents can't delete mCmgr == null");
            } else {
                PurchaseHistoryView$ContentsDeleteTaskOnPurchaseHistory task = new PurchaseHistoryView$ContentsDeleteTaskOnPurchaseHistory(mParent, contentsIds);
                // The task gets a single null argument and does the deletion itself; this callback
                // only starts it.
                task.execute(new Void[]{(Void) null});
            }
            // 選択状態を解除する。
            adapter.selectedIds.clear();
            if (adapter.parentView == null) {
                Log.e("PUBLIS", "PurchaseHistoryAdapter#showDeleteDialog mParent == null");
                return;
            }
            adapter.parentView.setViewMode(mode, false);
        }
    }
}
