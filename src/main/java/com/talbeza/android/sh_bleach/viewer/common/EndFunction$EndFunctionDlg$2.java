/*
 * Click handler that asks EndFunction to dismiss its dialogs, which does nothing while a request
 * runs or an alert shows. It then reports the end dialog to cancelListener when one is set.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.view.View;

class EndFunction$EndFunctionDlg$2 implements View.OnClickListener {
  EndFunction$EndFunctionDlg dialog;

  public void onClick(View paramView) {
    this.dialog.function.dismissDialog();
    if (this.dialog.function.cancelListener != null)
      this.dialog.function.cancelListener.onCancel(this.dialog.function.endDialog);
  }
}
