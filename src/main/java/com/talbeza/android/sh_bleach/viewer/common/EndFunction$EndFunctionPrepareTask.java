/*
 * Checks one content id in the background and decides whether the end flow can download or open
 * it, must offer a purchase, or has to fail. doInBackground loads the item and returns a Long
 * code. onPostExecute then runs on the UI thread and publishes the chosen item to
 * EndFunction.selectedItem under its monitor. Depending on the code, it starts the download,
 * builds the purchase confirmation dialog, or queues a close-with-message on the handler. The task
 * is started by the retry listener, or by NextContentTask once the next id is known.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager$ConnectionNotifyListener;
import com.talbeza.android.sh_bleach.store.StoreConfig;
import com.talbeza.android.sh_bleach.store.StoreUtils;
import com.talbeza.android.util.WindowUtil;

class EndFunction$EndFunctionPrepareTask extends AsyncTask {
	/**
	 * Result codes: -1 error, 0 ready to download, 1 free or already purchased, 2 needs purchase.
	 */
	private final long resultError;

	private final long resultDownload;

	private final long resultAvailable;

	private final long resultPurchase;
  /**
   * Set only in the background step when a usable item is found; it stays null for every error
   * result.
   */
  private MGOnlineContentsListItem selectedItem;
  final EndFunction endFunction;

	EndFunction$EndFunctionPrepareTask(EndFunction function_) {
		super();
		this.endFunction = function_;
		this.resultError = -1L;
		this.resultDownload = 0L;
		this.resultAvailable = 1L;
		this.resultPurchase = 2L;
		this.selectedItem = null;
	}

  @Override
	protected Object doInBackground(final Object[] params) {
		Long result;
		String[] contentIdList = (String[])params;
		// An empty array yields -1 without loading anything.
		if (contentIdList.length == 0)
			result = this.resultError;
		else {
			String contentId = contentIdList[0];
			MGOnlineContentsListItem item = endFunction.purchaseManager.getOrLoadContentsItem
				(contentId);
			// Same rejection rule as findPurchasableItem and the end dialog constructor: the item
			// is missing, not downloadable, locked, or marked free-only without a free code.
			if (item == null
				|| StoreUtils.isDownloadable(item) == false
				|| StoreConfig.isLocked(item) == true
				|| item.requiresFree == true && item.isFreeCode() == false) {
				result = this.resultError;
			} else if (item != null && item.contentsId != null && contentId.equals(item.contentsId)) {
				// The order of checks decides the code. An item that is both purchased and
				// download-ready yields 0, not 1; a free or purchased item that is not ready
				// yields 1; any other non-free item yields 2.
				if (item.isDownloadReady()) {
					this.selectedItem = item;
					result = this.resultDownload;
				} else if (item.isFreeCode() || item.isPurchased()) {
					this.selectedItem = item;
					result = this.resultAvailable;
				} else if (item.isFreeCode() == false) {
					this.selectedItem = item;
					result = this.resultPurchase;
				} else
					result = this.resultError;
			} else
				result = this.resultError;
		}
		return result;
	}

  @Override
	protected void onPostExecute(final Object resultObj) {
	    Long result = ((Long)resultObj);
	    // Locked on EndFunction, the same monitor the notification listeners hold while reading
	    // selectedItem.
	    synchronized (endFunction) {
	        // Published even when null, so an error result also clears any earlier selection.
	        endFunction.selectedItem = this.selectedItem;
	        // The int is widened to long for the comparison, so -1 never matches 0, 1 or 2 and
	        // falls through to the last branch.
	        if (result.intValue() == this.resultDownload) {	
	            final MGOnlineContentsListItem tempItem = this.selectedItem;
	            final boolean tempStreamingFlag = endFunction.isStreaming;
	            // The request interface is told to dismiss before the download starts. The
	            // streaming flag and the purchase state go into startDownload together with
	            // checkoutNotifyListener and startDownloadListener.
	            endFunction.requestInterface.onDismiss();
	            MGTaskManager$ConnectionNotifyListener cnl = endFunction.checkoutNotifyListener;
	            boolean isPurchased = MGPurchaseContentsManager.isPurchased(tempItem.contentsId);
	            boolean doSomething = false;
	            if (tempStreamingFlag == false) {
	                doSomething = StoreUtils.startDownload(
	                        endFunction.context, tempItem, endFunction.purchaseManager, 
	                        endFunction.databaseManager, endFunction.syncManager,
	                        cnl, tempStreamingFlag, isPurchased, false, false, endFunction.fileManager,
	                        endFunction.startDownloadListener, true, true, true, false);
	            } else {
	                doSomething = StoreUtils.startDownload(
	                        endFunction.context, tempItem, endFunction.purchaseManager, 
	                        endFunction.databaseManager, endFunction.syncManager,
	                        cnl, tempStreamingFlag, isPurchased, false, false, endFunction.fileManager, 
	                        endFunction.startDownloadListener, true, true, true, false);
	            }
	            // A true return queues the open-content message at once; on false nothing more is
	            // queued here.
	            if (doSomething) {
	                endFunction.messageHandler.sendResult(tempItem.contentsId);
	            }
	        } else if (result.intValue() == this.resultAvailable && endFunction.isStreaming) {
	            final MGOnlineContentsListItem tempItem = this.selectedItem;
	            final boolean tempStreamingFlag = endFunction.isStreaming;
	            endFunction.requestInterface.onDismiss();
	            MGTaskManager$ConnectionNotifyListener cnl = endFunction.checkoutNotifyListener;
	            boolean isPurchased = MGPurchaseContentsManager.isPurchased(tempItem.contentsId);
	            boolean doSomething = false;
	            if (tempStreamingFlag == false) {
	                doSomething = StoreUtils.startDownload(
	                        endFunction.context, tempItem, endFunction.purchaseManager, 
	                        endFunction.databaseManager, endFunction.syncManager,
	                        cnl, tempStreamingFlag, isPurchased, false, false, endFunction.fileManager,
	                        endFunction.startDownloadListener, true, true, true, false);
	            } else {
	                doSomething = StoreUtils.startDownload(
	                        endFunction.context, tempItem, endFunction.purchaseManager, 
	                        endFunction.databaseManager, endFunction.syncManager,
	                        cnl, tempStreamingFlag, isPurchased, false, false, endFunction.fileManager, 
	                        endFunction.startDownloadListener, true, true, true, false);
	            }
	            if (doSomething) {
	                endFunction.messageHandler.sendResult(tempItem.contentsId);
	            }
	        } else if (result.intValue() == this.resultAvailable && endFunction.isStreaming == false) {
	            final MGOnlineContentsListItem tempItem = this.selectedItem;
	            final boolean tempStreamingFlag = endFunction.isStreaming;
	            endFunction.requestInterface.onDismiss();
	            MGTaskManager$ConnectionNotifyListener cnl = endFunction.checkoutNotifyListener;
	            boolean isPurchased = MGPurchaseContentsManager.isPurchased(tempItem.contentsId);
	            boolean doSomething = false;
	            if (tempStreamingFlag == false) {
	                doSomething = StoreUtils.startDownload(
	                        endFunction.context, tempItem, endFunction.purchaseManager, 
	                        endFunction.databaseManager, endFunction.syncManager,
	                        cnl, tempStreamingFlag, isPurchased, false, false, endFunction.fileManager,
	                        endFunction.startDownloadListener, true, true, true, false);
	            } else {
	                doSomething = StoreUtils.startDownload(
	                        endFunction.context, tempItem, endFunction.purchaseManager, 
	                        endFunction.databaseManager, endFunction.syncManager,
	                        cnl, tempStreamingFlag, isPurchased, false, false, endFunction.fileManager, 
	                        endFunction.startDownloadListener, true, true, true, false);
	            }
	            if (doSomething) {
	                endFunction.messageHandler.sendResult(tempItem.contentsId);
	            }
	        } else if (result.intValue() == this.resultPurchase) {
	            // When MGConnectionManager.isEnabled returns true, the no-network message is
	            // queued and the flow closes instead of offering a purchase.
	            if (MGConnectionManager.isEnabled() == true) {
	                endFunction.messageHandler.sendDialogAndClose(endFunction.context
	                        .getString(R.string.comm_err_msg_no_network));
	            } else {
	                String dialogMsg;
	                // Sort code 0 formats the status code as it is. Any other sort code divides it
	                // by 100 into a double, so 250 becomes 2.5 in the cash message.
	                if (this.selectedItem.getSortCode() == 0) {
	                    dialogMsg = String.format(endFunction.context.getString(R.string.sct_purchase_msg_binds),
	                            this.selectedItem.getStatusCode());
	                } else {
	                    Integer temp = Integer.valueOf(this.selectedItem.getStatusCode());
	                    dialogMsg = String.format(endFunction.context.getString(R.string.sct_purchase_msg_cash), (double) temp / 100D);
	                }
	                // Confirming runs positiveClickListener, which starts the download for the
	                // selectedItem published above. Declining or cancelling queues a close and
	                // re-shows the end dialog. The dialog is kept in purchaseDialog so the
	                // handler's progress cleanup dismisses it.
	                endFunction.purchaseDialog = new AlertDialog.Builder(endFunction.context)
	                .setTitle(R.string.end_function_purchase_confirmation)
	                .setMessage(String.format(endFunction.context.getString(R.string.end_function_purchase_confirmation_message), 
	                        this.selectedItem.getTitle(), dialogMsg))
	                .setPositiveButton(R.string.common_btn_ok, endFunction.positiveClickListener)
	                .setNegativeButton(R.string.common_btn_cancel, endFunction.negativeClickListener)
	                .setOnCancelListener(endFunction.dialogCancelListener)
	                .setOnKeyListener(new DialogInterface.OnKeyListener() {
	                    @Override
	                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent arg2) {
	                        return MGDialogManager.shouldPassKeyEvent(keyCode);
	                    }
	                })
	                .create();
	                // The back key is disabled. The dialog is built even when the activity is
	                // finishing, but it is shown only while the activity is alive.
	                MGDialogManager.disableBackKey(endFunction.purchaseDialog);
	                MGDialogManager.registerDialog(endFunction.purchaseDialog, endFunction.context);
	                WindowUtil.configureWindow(endFunction.purchaseDialog.getWindow(), true);
	                if (endFunction.isActivityAlive() == true) {
	                    endFunction.purchaseDialog.show();
	                }
	            }
	        } else {
	            endFunction.messageHandler.sendDialogAndClose(endFunction.context
	                    .getString(R.string.comm_err_msg_unexpected));
	        }
	    }
	}
}
