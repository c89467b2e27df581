/*
 * Moves end-of-content outcomes onto the handler's thread. Background tasks, listeners and
 * observers call the send methods; each one clears EndFunction.selectedItem, drops any pending
 * message of the same code and queues a new one. handleMessage then dismisses progress dialogs,
 * shows errors or toasts, or opens the content through the request interface. The shared state is
 * the EndFunction instance: selectedItem is changed under its monitor, and requesting is reset
 * whenever progress dialogs are dismissed.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListener;
import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListenerWithCancel;
import com.talbeza.android.util.WindowUtil;

final class EndFunction$EndFunctionHandler extends Handler {
	final EndFunction function;
	/**
	 * The codes 1 to 9 held in these fields must match the literal case labels that handleMessage
	 * switches on.
	 */
	private final int msgOpenContent;

	private final int msgComplete;

	private final int msgClose;

	private final int msgConfirmClose;

	private final int msgError;

	private final int msgErrorDialog;

	private final int msgDialogAndClose;

	private final int msgCancel;

	/**
	 * Kept so that a new no-content toast cancels the previous one instead of stacking on it.
	 */
	private Toast toast;

	private final int msgErrorCode;

	EndFunction$EndFunctionHandler(EndFunction function_) {
		super();
		this.function = function_;
		this.msgOpenContent = 1;
		this.msgComplete = 2;
		this.msgClose = 3;
		this.msgConfirmClose = 4;
		this.msgError = 5;
		this.msgErrorDialog = 6;
		this.msgDialogAndClose = 7;
		this.msgCancel = 8;
		this.msgErrorCode = 9;
		this.toast = null;
	}

	/**
	 * Dismisses the dialogs only while the activity is not finishing, but always clears
	 * requesting. This makes canDismiss and the retry listener usable again even when the dialogs
	 * could not be touched.
	 */
	private void dismissProgressDialogs() {
		if (function.progressDialog != null && function.isActivityAlive() == true) {
			function.progressDialog.dismiss();
			function.progressDialog = null;
		}
		if (function.purchaseDialog != null && function.isActivityAlive() == true) {
			function.purchaseDialog.dismiss();
			function.purchaseDialog = null;
		}
		function.requesting = false;
	}

	/**
	 * The dialog is stored in alertDialog, so canDismiss reports false while it shows. OK and
	 * cancel both re-show the end dialog through the shared listeners, and the back key is
	 * disabled.
	 */
	private void showErrorDialog(final String errMessage) {
		if (function.isActivityAlive() == true) {
			function.alertDialog = new AlertDialog.Builder(function.context).setMessage(errMessage)
			.setPositiveButton(R.string.common_btn_ok , function.dismissClickListener)
			.setOnCancelListener(function.dismissCancelListener)
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent arg2) {
					return MGDialogManager.shouldPassKeyEvent(keyCode);
				}
			}).create();
			MGDialogManager.disableBackKey(function.alertDialog);
			MGDialogManager.registerDialog(function.alertDialog, function.context);
			WindowUtil.configureWindow(function.alertDialog.getWindow(), true);
			function.alertDialog.show();
		}
	}

	/**
	 * Every send method calls this first, so download and checkout notifications that arrive later
	 * no longer match an item and are ignored.
	 */
	private void clearSelectedItem() {
		synchronized (function) {
			function.selectedItem = null;
		}
	}

	/**
	 * Each sender removes queued messages with the same code before queuing, so at most one
	 * message of each kind is pending, and it carries the latest payload.
	 */
	public final void sendClose() {
	    this.clearSelectedItem();
	    Message msg = new Message();
	    msg.what = this.msgClose;
	    this.function.cancelMessage(msg.what);
	    this.sendMessage(msg);
	}

	/**
	 * The code travels in arg1 and is shown by the error-code dialog in case 9.
	 */
	public final void sendErrorDialog(int code) {
		this.clearSelectedItem();
		Message msg = new Message();
		msg.what = this.msgErrorCode;
		msg.arg1 = code;
		this.function.cancelMessage(msg.what);
		this.sendMessage(msg);
	}

	public final void sendResult(String contentId) {
	    this.clearSelectedItem();
	    Message msg = new Message();
	    msg.what = this.msgOpenContent;
	    msg.obj = contentId;
	    this.function.cancelMessage(msg.what);
	    this.sendMessage(msg);
	}

	public final void sendRetry() {
	    this.clearSelectedItem();
	    Message msg = new Message();
	    msg.what = this.msgError;
	    this.function.cancelMessage(msg.what);
	    this.sendMessage(msg);
	}

	public final void sendErrorMessage(String err) {
		this.clearSelectedItem();
		Message msg = new Message();
		msg.what = this.msgErrorDialog;
		msg.obj = err;
		this.function.cancelMessage(msg.what);
		this.sendMessage(msg);
	}

	public final void sendToast() {
	    this.clearSelectedItem();
	    Message msg = new Message();
	    msg.what = this.msgCancel;
	    this.function.cancelMessage(msg.what);
	    this.sendMessage(msg);
	}

	public final void sendDialogAndClose(String err) {
	    this.clearSelectedItem();
	    Message msg = new Message();
	    msg.what = this.msgDialogAndClose;
	    msg.obj = err;
	    this.function.cancelMessage(msg.what);
	    this.sendMessage(msg);
	}

	/**
	 * Runs on the handler's thread; a null message is ignored.
	 */
	@Override
	public final void handleMessage(Message msg) {
		if (msg != null) {
			try {
				switch (msg.what) {
					// Progress dialogs are dismissed first because that clears requesting, which
					// the canDismiss check inside dismissDialog needs. The end dialog is dismissed
					// before the content opens.
					case 1: {
						this.dismissProgressDialogs();
						function.dismissDialog();
						// A payload that is not a String still dismisses everything but opens
						// nothing.
						if (msg.obj != null && msg.obj instanceof String) {
							String contentId = (String)msg.obj;
							// The extras carry the streaming flag and the start position and index
							// from dlgInfo, unchanged.
							Bundle extra = new Bundle();
							extra.putBoolean("IsStreaming", function.isStreaming);
							extra.putInt("START_POS", function.dlgInfo.startPos);
							extra.putString("START_INDEX", function.dlgInfo.startIndex);
							function.requestInterface.openContent(contentId, extra);
						}
						break;
					}
					case 2: {
						this.dismissProgressDialogs();
						function.dismissDialog();
						function.requestInterface.onComplete();
						break;
					}
					case 3: {
						this.dismissProgressDialogs();
						break;
					}
					case 4: {
						this.dismissProgressDialogs();
						MGDialogManager$SingleBtnAlertDlgListenerWithCancel listener = new
							MGDialogManager$SingleBtnAlertDlgListenerWithCancel() {
							public final void onConfirm() {
								Message msg = new Message();
								msg.what = 2;
								EndFunction$EndFunctionHandler.this.function.messageHandler.handleMessage(msg);
							}

							public final void onCancel() {
								this.onConfirm();
							}
						};
						function.alertDialog = null;
						if (function.isActivityAlive() == true)
							function.alertDialog = MGDialogManager.showSingleButtonAlertDialogWithFlag(function.context,
								function.context.getString(R.string.viewer_end_msg_close_parent_dialog),
								function.context.getString(R.string.common_btn_ok), true, listener);
						if (function.alertDialog == null)
							listener.onCancel();
						if (function.alertDialog != null)
							WindowUtil.configureWindow(function.alertDialog.getWindow(), true);
						break;
					}
					// The request interface learns of the failure before the progress and purchase
					// dialogs close and requesting is reset.
					case 5: {
						function.requestInterface.onError();
						this.dismissProgressDialogs();
						break;
					}
					// After the message dialog appears, the retry path runs, so onError fires and
					// requesting is reset.
					case 6: {
						if (msg.obj instanceof String) {
							this.showErrorDialog((String)msg.obj);
							this.sendRetry();
						}
						break;
					}
					// The close step runs inline through a direct handleMessage call instead of
					// being queued, so the dialogs are dismissed in the same turn.
					case 7: {
						if (msg.obj instanceof String)
							this.showErrorDialog((String)msg.obj);
						Message closeMsg = new Message();
						closeMsg.what = this.msgClose;
						this.handleMessage(closeMsg);
						break;
					}
					// Re-shows the end dialog beneath the toast and then takes the retry path, so
					// onError fires and requesting is reset.
					case 8: {
						if (this.toast != null)
							this.toast.cancel();
						this.toast = Toast.makeText(function.context, R.string.viewer_err_msg_msg_no_content, Toast.LENGTH_SHORT);
						if (function.isActivityAlive() == true) {
							if (function.endDialog != null && function.isActivityAlive() == true)
								function.endDialog.show();
							this.toast.show();
						}
						this.sendRetry();
						break;
					}
					// When no dialog could be created, either because the activity is finishing or
					// because the manager returned null, the listener fires at once and re-shows
					// the end dialog.
					case 9: {
						MGDialogManager$SingleBtnAlertDlgListener listener = new MGDialogManager$SingleBtnAlertDlgListener() {
							public final void onConfirm() {
								function.dismissClickListener.onClick(null, 0);
							}
						};
						function.alertDialog = null;
						if (function.isActivityAlive() == true)
							function.alertDialog = MGDialogManager.showErrorCodeDialog(function.context, msg.arg1, listener);
						if (function.alertDialog == null)
							listener.onConfirm();
						if (function.alertDialog != null)
							WindowUtil.configureWindow(function.alertDialog.getWindow(), true);
						this.sendRetry();
						break;
					}
					default:
						break;
				}
			} finally {
				// Also drops messages of this code queued during handling, so a duplicate sent
				// while processing is discarded.
				function.cancelMessage(msg.what);
			}
		}
	}
}
