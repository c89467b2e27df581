package com.talbeza.android.sh_bleach.common;

import com.talbeza.android.sh_bleach.R;

// ダイアログを表示するためのRunnable
class MGPurchaseContentsManager$12 implements Runnable {
    final MGPurchaseContentsManager owner;
    final String message;
    final int index;
    final MGOnlineContentsListItem item;
    final MGTaskManager$ConnectionNotifyListener listener;

    MGPurchaseContentsManager$12(MGPurchaseContentsManager owner, int index, MGOnlineContentsListItem item,
                                 MGTaskManager$ConnectionNotifyListener listener, String message) {
      this.owner = owner;
      this.index = index;
      this.item = item;
      this.listener = listener;
      this.message = message;
    }

    @Override
    public void run() {
      MGDialogManager$SingleBtnAlertDlgListenerWithCancel cb = new MGPurchaseContentsManager$12$1(this);
      // A null result means no dialog was shown. Calling onCancel directly keeps the flow going,
      // and since onCancel confirms, the result is reported without any user input.
      if(MGDialogManager.showSingleButtonAlertDialogWithFlag(this.owner.getTopActivity(), this.message,
              this.owner.context.getString(R.string.dialog_ok), true, cb) == null) {
          cb.onCancel();
      }

    }
}
