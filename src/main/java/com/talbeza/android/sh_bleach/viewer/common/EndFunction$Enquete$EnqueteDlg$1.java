/*
 * Click handler that offers the enquete URL to the request interface first. Only when there is no
 * interface, or handleUrl returns false, does it open the URL through the browser starter without
 * header and footer, with the fullscreen flag set to true in the extras bundle.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.view.View;

import com.talbeza.android.sh_bleach.BrowserStarter;
import com.talbeza.android.sh_bleach.BrowserStarter$BrowserType;

import android.os.Bundle;

class EndFunction$Enquete$EnqueteDlg$1 implements View.OnClickListener {
  EndFunction$Enquete$EnqueteDlg dialog;

  public void onClick(View paramView) {
    if ((this.dialog.enquete.requestInterface == null)
        || (!this.dialog.enquete.requestInterface.handleUrl(this.dialog.enquete.enqueteDlgInfo.enqueteUrl))) {
      Bundle localBundle = new Bundle();
      localBundle.putBoolean("fullscreen", true);
      BrowserStarter.startBrowser(this.dialog.enquete.context, this.dialog.enquete.enqueteDlgInfo.enqueteUrl, BrowserStarter$BrowserType.WITHOUT_HEADER_FOOTER,
          localBundle);
    }
  }
}
