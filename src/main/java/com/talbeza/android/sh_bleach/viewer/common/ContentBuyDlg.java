/*
 * Makes sure one title is ready to stream or has been downloaded, then reports the outcome to a
 * callback. The constructor builds either a confirmation AlertDialog showing the price or, in
 * progressMode, a progress dialog. show() displays it, and the OK button or the queued
 * MSG_SHOW_DIALOG leads to startPurchase(). While networkConnection is still connecting, that call
 * is deferred by registering an Observer. StoreUtils.startDownload then reports back through
 * downloadResultListener and downloadNotifyListener, and downloadObserver follows progress. Every
 * outcome is posted to messageHandler and ends in MSG_SUCCESS or MSG_FAILURE, which notify
 * requestCallback and set the shared contentId to null so later notifications are ignored.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListener;
import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListenerWithCancel;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager$ConnectionNotifyListener;
import com.talbeza.android.sh_bleach.common.MGTaskManager$ConnectionNotifyListener$SubContent;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$NetworkConnectionInfo$NotifyType;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.sh_bleach.store.StoreUtils;
import com.talbeza.android.sh_bleach.sync.SyncManager;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 対象タイトルの、配信またはダウンロードの準備が完了していることを保証するクラス。
 */

public class ContentBuyDlg {
	/* 各メッセージの分別 */
	private final int	MSG_SUCCESS					= 0;
	private final int	MSG_FAILURE					= 1;
	private final int	MSG_ERROR_STRING			= 2;
	private final int	MSG_TOAST					= 3;
	private final int	MSG_ERROR_DIALOG			= 4;
	/**
	 * Queued only by show() in progressMode; it starts the request once the progress dialog is on
	 * screen.
	 */
	private final int	MSG_SHOW_DIALOG				= 5;

	final boolean				streaming;						// true: streaming, false: downloadable
	final Context				context;
	private final MGPurchaseContentsManager	purchaseManager;
	final MGDownloadManager		downloadManager;
	final MGDownloadServiceManager	downloadServiceManager;
	private final MGFileManager	fileManager;
	private final MGDatabaseManager	databaseManager;
	private final SyncManager	syncManager;
	private Dialog				dialog;							// 確認ダイアログ
	ProgressDialog				progressDialog;					// プログレスダイアログ
	/**
	 * Null means no request is pending. Listeners and observers compare notifications against it,
	 * so clearing it in the handler stops them from acting further.
	 */
	volatile String					contentId;
	final NetworkConnection		networkConnection;				// 通信接続管理クラス
	final ContentBuyDlg$RequestInterface requestCallback;
	/**
	 * Decided once in the constructor; it chooses between the confirmation-dialog path and the
	 * direct progress-dialog path.
	 */
	private final boolean		progressMode;					// 確認ダイアログを出さずに処理を始めるか

	// キャンセルが押下されたか？
	volatile boolean cancelRequested = false;
	// 購入処理の最中か否か
	public volatile boolean purchaseStarted = false;
	
	// 成功時・失敗時両方メインスレッドで動作させるためのハンドラを使う。
	final Handler	messageHandler	= new Handler() {
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			// Every message is dropped once the Activity is finishing, so neither dialogs nor
			// callbacks are touched after that point.
			if (!isActivityValid()) {
				return;
			}
			switch (msg.what) {
			case MSG_SUCCESS:
				// プログレスダイアログを閉じる
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
				// 呼び出し側へ通知
				if (requestCallback != null) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("IsStreaming", streaming);
					requestCallback.onContentReady(contentId, bundle);
				}
				// 要求中でなくなったことを表す。
				contentId = null;
				break;
			case MSG_FAILURE:
				// 要求中でなくなったことを表す。
				contentId = null;
				// プログレスダイアログを閉じる
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
				// 呼び出し側へ通知
				if (requestCallback != null) {
					requestCallback.onRequestFailed();
				}
				break;
			case MSG_ERROR_STRING: {
				if (msg.obj instanceof String) {
					String errorString = (String) msg.obj;
					// Confirming and cancelling both end in MSG_FAILURE, so the request is closed
					// however the user dismisses the alert.
					MGDialogManager$SingleBtnAlertDlgListenerWithCancel dialogListenerWithCancel = new MGDialogManager$SingleBtnAlertDlgListenerWithCancel() {

						@Override
						public final void onConfirm() {
							// ダイアログが閉じられたらステータスをFAILUREにする
							Message resume = new Message();
							resume.what = MSG_FAILURE;
							messageHandler.sendMessage(resume);
						}

						@Override
						public final void onCancel() {
							// ダイアログがキャンセルされたらステータスをFAILUREにする。
							onConfirm();
						}

					};
					//エラーダイアログが既に画面に表示されている時、ダイアログは表示されない。
					Dialog dialog = MGDialogManager.showSingleButtonAlertDialogWithFlag(context, errorString,
							context.getString(R.string.strOK), true, dialogListenerWithCancel);
					// When an alert is already on screen no new one is created; treating that as a
					// cancel still posts MSG_FAILURE, so the request does not hang.
					if(dialog == null){
						//ダイアログが表示されず、nullが帰ったとき
						dialogListenerWithCancel.onCancel();
					}
				}
			}
				break;
			case MSG_TOAST:
				Toast.makeText(context, R.string.no_sdcard_toast, Toast.LENGTH_SHORT).show();
				// ステータスをFAILUREにする
				Message resume = new Message();
				resume.what = MSG_FAILURE;
				// A toast cannot be confirmed, so failure is posted right away instead of waiting
				// for user input.
				messageHandler.sendMessage(resume);
				break;
			case MSG_ERROR_DIALOG: {
				MGDialogManager$SingleBtnAlertDlgListener dialogListener = new MGDialogManager$SingleBtnAlertDlgListener() {
					@Override
					public final void onConfirm() {
						// ダイアログが閉じられたらステータスをFAILUREにする
						Message resume = new Message();
						resume.what = MSG_FAILURE;
						messageHandler.sendMessage(resume);
					}
				};
				//エラーダイアログが既に画面に表示されている時、ダイアログは表示されない。
				Dialog dialog = MGDialogManager.showErrorCodeDialog(context, msg.arg1, dialogListener);
				if(dialog == null){
					//ダイアログが表示されず、nullが帰ったとき
					dialogListener.onConfirm();
				}
			}
				break;
			case MSG_SHOW_DIALOG:
				if (isActivityValid()) {
					// In this mode progressDialog was created by the constructor, because the
					// constructor assigns dialog only on that branch and show() only queues this
					// message when dialog is non-null.
					if (networkConnection.connecting) {
						// 認証完了待ちの状態であれば、OK待ちにします
						progressDialog.setMessage(context.getString(R.string.strConnect));
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
						// authObserver re-runs this same check when the authentication result
						// arrives.
						networkConnection.addObserver(authObserver);
					} else {
						startPurchase();
					}
				}
				break;
			}
		}
	};

	// 通信処理の結果通知を受け取るリスナ
	private final MGTaskManager$ConnectionNotifyListener connectionNotifyListener = new MGTaskManager$ConnectionNotifyListener() {
		@Override
		public final boolean onConnectionNotify(final int taskID, final int errorCode, final String contentID,
				final List<MGTaskManager$ConnectionNotifyListener$SubContent> eventInfo) {
			// Returns true only when this request matched and either a user cancel (-7 with
			// cancelRequested) or another non-zero error was handled; any other case returns false
			// so the notification is left for others.
			boolean isHandled = true;
			if (contentId != null && contentId.equals(contentID)) {
				if (errorCode == -7) {// キャンセルされた場合
					if (cancelRequested) {
						messageHandler.sendEmptyMessage(MSG_TOAST);
					} else {
						isHandled = false;
					}
				} else if (errorCode != 0) {// エラーの場合
					downloadServiceManager.deleteObserver(downloadObserver);
					showError(errorCode);
				} else {
					isHandled = false;
				}
			} else {
				isHandled = false;
			}
			return isHandled;
		}
	};

	//ダウンロードサービスからの通知を受け取った際の動作登録
	private final MGTaskManager$ConnectionNotifyListener downloadNotifyListener = new MGTaskManager$ConnectionNotifyListener() {
		@Override
		public final boolean onConnectionNotify(final int taskID, final int errorCode, final String contentID,
				final List<MGTaskManager$ConnectionNotifyListener$SubContent> eventInfo) {
			// Always false: this listener never claims a notification as handled, whatever it did
			// with it.
			final boolean isUpdate = false;

			// Only task 0 is considered, and only while a request is pending for the same content
			// id.
			if (taskID == 0 && contentID != null && contentId != null) {
				if (contentId.equals(contentID)) {// パラメータが正しく設定されているか
					if (!isActivityValid()) {
						return isUpdate;
					}

					if (errorCode == -7) {// キャンセルされた場合
						// A -7 code without a user cancel sends nothing, so the request stays
						// open.
						if (cancelRequested) {
							messageHandler.sendEmptyMessage(MSG_TOAST);
						}
					} else if (errorCode == -6 
							|| errorCode == 5) {
						{
							Message msg = new Message();
							msg.what = MSG_ERROR_STRING;
							msg.obj = context.getString(R.string.strErrorDownload);
							messageHandler.sendMessage(msg);
						}
						Log.e("PUBLIS", "EndFunctionDlg.OnConnectionNotify() Fail");
					} else if (errorCode == -101) {
						// プログレスダイアログを閉じ、トーストでエラーを知らせる
						messageHandler.sendEmptyMessage(MSG_TOAST);
						Log.e("PUBLIS", "EndFunctionDlg.OnConnectionNotify() Fail3");
					} else if (errorCode == -100) {
						// Goes straight to failure with no dialog or toast.
						messageHandler.sendEmptyMessage(MSG_FAILURE);
						Log.e("PUBLIS", "EndFunctionDlg.OnConnectionNotify() Fail4");
					} else if (errorCode != 0) {// エラーの場合
						showError(errorCode);
						Log.e("PUBLIS", "EndFunctionDlg.OnConnectionNotify() Fail2");
					} else {
						// On the confirmation path no progress dialog exists yet when this success
						// notification arrives, so it is created here with the same settings as in
						// the OK handler.
						if (progressDialog == null) {
							progressDialog = MGDialogManager.createProgressDialog(context);
							progressDialog.setCancelable(false);
							progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						}
						progressDialog.setMessage(context.getString(R.string.ready));
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
						// 進捗を受け取るための監視を開始する。
						downloadServiceManager.addObserver(downloadObserver);

						// Cancelling is enabled only after downloadObserver is registered, so
						// cancelListener always has an observer to remove.
						progressDialog.setCancelable(true);
						progressDialog.setOnCancelListener(cancelListener);
					}
				}
			}
			return isUpdate;
		}
	};


	// 「OK」ボタンを押した時
	final DialogInterface.OnClickListener buyClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// A true result from isEnabled() is treated as the failing case here and in both auth
			// observers; the request then ends through the error dialog.
			if (MGConnectionManager.isEnabled()) {
				// 端末の通信接続がなければ終了する。
				showError(R.string.strNetworkErrorConnect);
			} else {
				if (!isActivityValid()) {
					// Activityが終了していれば何もしない
					return;
				}
				purchaseStarted = true;
				if (progressDialog == null) {
					progressDialog = MGDialogManager.createProgressDialog(context);
					progressDialog.setCancelable(false);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				}
				progressDialog.setMessage(context.getString(R.string.strConnect));
				progressDialog.show();
				// When authentication is still running, the purchase is retried from
				// authRetryObserver instead of being started now.
				if (networkConnection.connecting) {
					// 認証完了待ちの状態にします
					networkConnection.addObserver(authRetryObserver);
				} else {
					startPurchase();
				}
			}
		}
	};
	
	// キャンセルボタン
	private final DialogInterface.OnClickListener noOpClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	// 何も起こらない、キャンセルリスナ
	private final DialogInterface.OnCancelListener noOpCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(final DialogInterface dialog) {
		}
	};

	// 初回認証用のObserver
	final Observer authObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			ObserverNotificationInfo info = (ObserverNotificationInfo)data;
			// Only an AUTH_RESULT from the network connection counts; other notifications leave
			// the observer registered.
			if (info.observerType == ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER
					&& info.networkConnectionInfo.notifyType == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.AUTH_RESULT) {
				networkConnection.deleteObserver(this); // Observerの解放
				
				if (MGConnectionManager.isEnabled()) {
					// 端末の通信接続がなければ終了する。
					Message error = new Message();
					error.what = MSG_ERROR_STRING;
					error.obj = context.getString(R.string.strNetworkErrorConnect);
					messageHandler.sendMessage(error);
					return;
				}
				if (isActivityValid()) {
					// 認証完了待ちの状態にします
					if (networkConnection.connecting) {
						progressDialog.setMessage(context.getString(R.string.strConnect));
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
						networkConnection.addObserver(authObserver);
					} else { // 認証中でなければ、次の処理に向かう
						startPurchase();
					}
				}
			}
		}
	};
	
	// 認証完了後（即時リトライ用）のObserver
	final Observer authRetryObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			ObserverNotificationInfo info = (ObserverNotificationInfo)data;
			if (info.observerType == ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER
					&& info.networkConnectionInfo.notifyType == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.AUTH_RESULT) {
				networkConnection.deleteObserver(this); // Observerの解放
				
				if (MGConnectionManager.isEnabled()) {
					// 端末の通信接続がなければ終了する。
					Message error = new Message();
					error.what = MSG_ERROR_STRING;
					error.obj = context.getString(R.string.strNetworkErrorConnect);
					messageHandler.sendMessage(error);
				} else {
					// ボタンを押したことにし、リトライします
					buyClickListener.onClick(null, 0);
				}
			}
		}
	};

	// 進捗ダイアログがキャンセルされた時
	final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(final DialogInterface dialog) {
			// 一時監視を取りやめる
			downloadServiceManager.deleteObserver(downloadObserver);
			// キャンセルのフラグをON
			cancelRequested = true;
			// 終了のメッセージを送る。
			Message msg = new Message();
			msg.what = MSG_FAILURE;
			messageHandler.sendMessage(msg);
		}
	};

	// 配信監視用Observer
	final Observer downloadObserver = new Observer() {
		private int	count	= 0;

		@Override
		public void update(Observable o, Object data) {
			final ObserverNotificationInfo info = (ObserverNotificationInfo) data;
			final ObserverNotificationInfo$DownloadingInfo downloadInfo = info.downloadingInfo;
			// 要求中のコンテンツの通知のみ扱う
			if (contentId != null && contentId.equals(downloadInfo.contentId)) {
				// The item is looked up again on every notification, so its current state decides
				// whether the update is acted on.
				MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(contentId);
				// Items that are missing, stopped or in a look-inside download (flags 24) leave the observer
				// registered and send nothing.
				if (item == null || item.isStopped() || item.matchesStatusFlags(24)) {
					// 対象外のコンテンツは無視する
				} else if (streaming && downloadInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE
						&& downloadInfo.resultCode == 0) {
					// A finished file alone is not enough for streaming; success waits until the
					// download manager reports the contents as loaded, and until then the observer
					// stays registered.
					if(downloadManager.isContentsLoaded(contentId)){
						// 配信完了になっていたらDownloadService用のObserverを消去
						downloadServiceManager.deleteObserver(downloadObserver);
						notifySuccess();
					}
				} else if (!streaming && downloadInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED && downloadInfo.resultCode == 0) {
					// ダウンロード完了となっていたらDownloadService用のObserverを消去
					downloadServiceManager.deleteObserver(downloadObserver);
					notifySuccess();
				} else if (downloadInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED && downloadInfo.resultCode == -11) {
					downloadServiceManager.deleteObserver(downloadObserver);
					Message msg = new Message();
					msg.what = MSG_ERROR_STRING;
					msg.obj = context.getString(R.string.strNoLongerAvailable);
					messageHandler.sendMessage(msg);
				} else if (downloadInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED && downloadInfo.resultCode != -7 && downloadInfo.resultCode != 0) {
					downloadServiceManager.deleteObserver(downloadObserver);
					showError(downloadInfo.resultCode);
				}
			}
		}
	};

	/**
	 * エラーダイアログ表示メッセージを生成し、送信する。ハンドラたちはこのメッセージを受け取ると、
	 * エラーダイアログを表示し、一時停止に入る。
	 * 
	 * @param errorCode 表示するエラーダイアログのエラーコード。
	 */
	final void showError(int errorCode) {
		// The code travels in arg1 to MSG_ERROR_DIALOG, which passes it to
		// MGDialogManager.showErrorCodeDialog.
		Message msg = new Message();
		msg.what = MSG_ERROR_DIALOG;
		msg.arg1 = errorCode;
		messageHandler.sendMessage(msg);
	}

	/**
	 * コンテキストのアクティビティが終了状態ではないことを確認する。
	 * 
	 * @return アクティビティが終了中でなければtrue。そうでなければfalse。
	 */
	final boolean isActivityValid() {
		// Casts the context, so the context passed to the constructor must be an Activity or this
		// throws ClassCastException.
		return (!((Activity) context).isFinishing());

	}

	/**
	 * 配信／ダウンロードの開始と進捗監視および初期化待ち監視の開始、各ダイアログの後処理登録を一括して行う。
	 */
	final void startPurchase() {
		// コンテンツの準備をしておく
        requestCallback.onRequestStart();
        
        // When the item is not found, nothing further is posted from here, so the result depends
        // on what the caller does next.
        MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(contentId);
        if (item != null) {
            purchaseStarted = true;
            // 配信／DLチェック処理開始
            MGTaskManager$ConnectionNotifyListener notifyListener = downloadNotifyListener;
            // A true return means the content is already usable and success is posted at once;
            // otherwise the outcome arrives later through downloadResultListener or
            // downloadNotifyListener.
            if (StoreUtils.startDownload(context, item, purchaseManager, databaseManager,
            		syncManager, notifyListener, streaming, false, false, false, fileManager,
            		downloadResultListener, true, true, true, false)) {
                // 成功時の処理
                notifySuccess();
            }
        }
	}
	
	// DL結果を受け取るListener
	private final StoreUtils.StartDownloadResultListener downloadResultListener = new StoreUtils.StartDownloadResultListener() {
        
        @Override
        public final void onResult(int result, MGOnlineContentsListItem item) {
            if (isActivityValid()) {
                // Result 2 ends the request with the SD-card toast and then failure, 0 means a
                // download was started and is watched, and 1 means nothing was left to do; any
                // other value posts nothing.
                if (result == 2) {
                    // トーストでエラーを知らせる
                    Message msg = new Message();
                    msg.what = MSG_TOAST;
                    messageHandler.sendMessage(msg);
                } else if (result == 0) {
                    // 進捗表示ダイアログを表示する
                    progressDialog.setMessage(context.getString(R.string.ready));
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    
                    // 進捗を受け取るための監視を開始する。
                    downloadServiceManager.addObserver(downloadObserver);
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(cancelListener);
                } else if (result == 1) {
                    // 処理済
                    notifySuccess();
                }
            }
        }
    };

	/**
	 * 処理が完了したことを示すメッセージを生成し、送信する。
	 */
	final void notifySuccess() {
		// Posted instead of handled directly, so dismissing the dialog and calling back always run
		// on the handler's thread.
		Message msg = new Message();
		msg.what = MSG_SUCCESS;
		messageHandler.sendMessage(msg);
	}

	/**
	 * コンストラクタ。この中で、各ダイアログの初期化を行う。
	 *
	 * @param context コンテキスト
	 * @param id コンテンツID
	 * @param streaming ストリーミング再生か否か
	 * @param syncManager syncManager
	 * @param networkConnection ネットワーク接続待ち管理
	 * @param requestCallback 結果通知用コールバック
	 * @param progressMode trueなら確認ダイアログを出さずにプログレスダイアログで処理を始める
	 */
	public ContentBuyDlg(Context context, String id, boolean streaming, MGPurchaseContentsManager purchaseManager,
			MGDownloadManager downloadManager, MGDownloadServiceManager downloadServiceManager,
			MGFileManager fileManager, MGDatabaseManager databaseManager, SyncManager syncManager,
			NetworkConnection networkConnection, ContentBuyDlg$RequestInterface requestCallback, boolean progressMode) {
		this.context = context;
		this.purchaseManager = purchaseManager;
		this.downloadManager = downloadManager;
		this.downloadServiceManager = downloadServiceManager;
		this.databaseManager = databaseManager;
		this.fileManager = fileManager;
		this.syncManager = syncManager;
		contentId = id;
		this.networkConnection = networkConnection;
		this.streaming = streaming;
		this.requestCallback = requestCallback;
		this.progressMode = progressMode;

		// On the confirmation path, dialog stays null when no online item exists for the id, and
		// show() then does nothing.
		if (!this.progressMode) {
			MGOnlineContentsListItem onlineItem = MGPurchaseContentsManager.getOnlineItem(id);
			if (onlineItem != null) {
				String priceText;
				// 有料／無料の状態を判別
				if (0 == onlineItem.getSortCode()) {
					// 無料
					Integer price = Integer.valueOf(onlineItem.getStatusCode());
					priceText = String.format(this.context.getString(R.string.strFree), price);
				} else if (1 == onlineItem.getSortCode()) {
					// 有料
					Float price = Integer.valueOf(onlineItem.getStatusCode()) / 100f;
					priceText = String.format(this.context.getString(R.string.strPrice), price);
				} else {
					// 不明な種別
					priceText = "***";
				}

				dialog = (new AlertDialog.Builder(this.context)).setMessage(
						String.format(this.context.getString(R.string.strConfirmBuyItem), priceText)).setPositiveButton(
						this.context.getString(R.string.strOK), buyClickListener).setNegativeButton(
						this.context.getString(R.string.strCancel), noOpClickListener).setOnCancelListener(
						noOpCancelListener).create();

				// The back key is disabled, so the dialog closes only through OK or Cancel; Cancel
				// does nothing, and no request is made.
				MGDialogManager.disableBackKey(dialog);
				MGDialogManager.registerDialog(dialog, this.context);
			}
		} else { // progressMode
			// On this branch dialog stays null, so show() does nothing and the queued error dialog
			// ends the request with MSG_FAILURE.
			if (MGConnectionManager.isEnabled()) {
				showError(R.string.strNetworkErrorConnect);
			} else {
				// プログレスダイアログの生成
				progressDialog = MGDialogManager.createProgressDialog(this.context);
				// The dialog is not cancellable until a download is actually under way; that is
				// enabled later together with cancelListener.
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(this.context.getString(R.string.strConnect));

				// 表示するダイアログとして登録
				dialog = progressDialog;
			}
		}
	}

	/**
	 * この配信確認ダイアログを表示させる。ユーザへの操作を求める場合の配信準備に利用する。
	 */
	public final void show() {
		if (dialog != null && isActivityValid()) {
			dialog.show();
			// hasMessages stops repeated show() calls from queuing a second start while the first
			// is still waiting.
			if (progressMode && !messageHandler.hasMessages(MSG_SHOW_DIALOG)) {
				messageHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
			}
		}
	}
	
	/**
	 * このダイアログが有効にユーザの前にいるかチェックする。
	 * 
	 * @return ダイアログが生成され表示されていればtrue。そうでなければfalse。
	 */
	public final boolean isDialogShowing() {
		// Both dialogs are checked because, on the confirmation path, the progress dialog replaces
		// the confirmation dialog on screen once OK is pressed.
		return (dialog != null && dialog.isShowing()) || (progressDialog != null && progressDialog.isShowing());
	}
}
