/*
 * Click handler that replaces EndFunction's enquete with a new non-fullscreen Enquete built from
 * the shared context, request interface and info. It hooks dismissCancelListener so that
 * cancelling re-shows the end dialog, then shows the new dialog.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.view.View;

class EndFunction$EndFunctionDlg$1 implements View.OnClickListener {
  EndFunction$EndFunctionDlg dialog;

  public void onClick(View paramView) {
    this.dialog.function.enquete = new EndFunction$Enquete(this.dialog.function.context,
        this.dialog.function.requestInterface, this.dialog.function.enqueteDlgInfo, false);
    this.dialog.function.enquete.setOnCancelListener(this.dialog.function.dismissCancelListener);
    this.dialog.function.enquete.show();
  }
}
