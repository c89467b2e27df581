/*
 * Posted to the main thread to tell the manager that the user-dependency sync finished. A
 * no-update result always passes status 3, whatever the server status was; other results pass the
 * server status through.
 */
package com.talbeza.android.sh_bleach.common;

class MGPurchaseContentsManager$16$2$4 implements Runnable {
    final MGPurchaseContentsManager$16$2 parent;
    final MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result result;
    final int statusCode;

    MGPurchaseContentsManager$16$2$4(MGPurchaseContentsManager$16$2 parent,
                                     MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result result, int statusCode) {
      this.parent = parent;
      this.result = result;
      this.statusCode = statusCode;
    }

    @Override
    public void run() {
        // Example: a status-0 response that changed nothing arrives here as RESULT_OK_NOUPDATE and
        // is reported as 3, the same as a status-3 response.
        if(this.result == MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result.RESULT_OK_NOUPDATE) {
            this.parent.owner.manager.notifyContentsListReceived(false, false, true, 3);
        } else {
            this.parent.owner.manager.notifyContentsListReceived(false, false, true, this.statusCode);
        }

    }
}
