/*
 * Click handler that dismisses the enquete and reports completion through onComplete, but only in
 * non-fullscreen mode with a request interface present.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.view.View;

class EndFunction$Enquete$EnqueteDlg$4 implements View.OnClickListener {
  EndFunction$Enquete$EnqueteDlg dialog;

  public void onClick(View paramView) {
    this.dialog.enquete.dismiss();
    if ((!this.dialog.enquete.isFullscreen) && (this.dialog.enquete.requestInterface != null))
      this.dialog.enquete.requestInterface.onComplete();
  }
}
