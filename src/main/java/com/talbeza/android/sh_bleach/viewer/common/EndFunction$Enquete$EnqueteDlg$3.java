/*
 * Click handler that passes the enquete info's twitterText to TwitterStarter as the message to
 * start with.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.view.View;

import com.talbeza.android.sh_bleach.twitter.TwitterStarter;

class EndFunction$Enquete$EnqueteDlg$3 implements View.OnClickListener {
  EndFunction$Enquete$EnqueteDlg dialog;

  public void onClick(View paramView) {
    TwitterStarter.startTwitterWithMessage(this.dialog.enquete.context, this.dialog.enquete.enqueteDlgInfo.twitterText);
  }
}
