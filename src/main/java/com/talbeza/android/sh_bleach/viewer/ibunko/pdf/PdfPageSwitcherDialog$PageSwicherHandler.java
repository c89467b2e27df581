/*
 * Runs dialog updates on the thread whose looper the handler was created on, keyed by message
 * code. Code 1 refreshes the gallery when the loader is idle. Code 2 records the selected
 * position; then, like code 3, it redraws once page switching is possible and otherwise posts code
 * 3 again, so the check repeats until it succeeds.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko.pdf;

import android.os.Handler;
import android.os.Message;

class PdfPageSwitcherDialog$PageSwicherHandler extends Handler {
  final PdfPageSwitcherDialog dialog;

  public final void cancelMessage(int what) {
    if (hasMessages(what)) {
      removeMessages(what);
    }
  }

  /**
   * Any queued message with the same code is removed first, so at most one message per code is
   * waiting.
   */
  public final void postMessage(int what) {
    cancelMessage(what);
    Message msg = new Message();
    msg.what = what;
    sendMessage(msg);
  }

  private void updateView() {
    dialog.adapter.notifyIfNeeded(true);
    if (!dialog.singlePageMode) {
      PdfPageSwitcherDialog.selectCurrentPage(dialog);
    }
    dialog.adjustWindowWidth();
  }

  PdfPageSwitcherDialog$PageSwicherHandler(PdfPageSwitcherDialog pageSwicherDialog) {
    super();
    dialog = pageSwicherDialog;
  }

  @Override
  public void handleMessage(Message msg) {
    if (msg != null) {
      switch (msg.what) {
        case 1: {
          dialog.adapter.notifyIfNeeded(false);
          return;
        }

        case 2: {
          dialog.selectedPosition = dialog.gallery.getSelectedItemPosition();
          if (PdfPageSwitcherDialog.canSwitchPage(dialog)) {
            updateView();
            return;
          }
          postMessage(3);
          return;
        }

        case 3: {
          if (PdfPageSwitcherDialog.canSwitchPage(dialog)) {
            updateView();
            return;
          }
          postMessage(3);
          return;
        }
      }
    }
  }
}
