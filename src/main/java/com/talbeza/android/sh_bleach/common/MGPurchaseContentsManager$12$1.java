package com.talbeza.android.sh_bleach.common;

class MGPurchaseContentsManager$12$1 implements MGDialogManager$SingleBtnAlertDlgListenerWithCancel {
    final MGPurchaseContentsManager$12 parent;

    MGPurchaseContentsManager$12$1(MGPurchaseContentsManager$12 parent) {
        this.parent = parent;
    }

    @Override
    public final void onConfirm() {
        MGPurchaseContentsManager.notifyConnectionResult(this.parent.index, this.parent.item, this.parent.listener);
    }

    /**
     * Cancelling acts like confirming, so the result is reported however the dialog is closed.
     */
    @Override
    public final void onCancel() {
        this.onConfirm();
    }
}
