/*
 * Drives what happens at the end of content. The constructor builds an end dialog with an optional
 * next-volume entry and a finish entry that opens the enquete dialog. Choosing next runs
 * retryClickListener, which shows a wait dialog and starts NextContentTask or
 * EndFunctionPrepareTask; their results lead to a download, a purchase confirmation or a close.
 * Download progress comes back through checkoutNotifyListener, startDownloadListener and
 * downloadObserver. Every outcome is funnelled through messageHandler so that dialogs change on
 * its thread. All of these share selectedItem, requesting and the dialog fields, and selectedItem
 * is guarded by this object's monitor.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.ContentsInfo;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListener;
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
import com.talbeza.android.sh_bleach.store.StoreConfig;
import com.talbeza.android.sh_bleach.store.StoreUtils;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.util.WindowUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class EndFunction {
  /**
   * Invoked when the end dialog is cancelled, by EndFunctionDlg's second click handler, and by
   * show with a null argument when there is no end dialog; show needs it set in that case.
   */
  public volatile DialogInterface.OnCancelListener cancelListener;
  EndFunction$Enquete enquete;
  /**
   * The item the current request works on. It is read and written under this object's monitor, set
   * by EndFunctionPrepareTask and cleared by every handler send, so late notifications for it are
   * ignored.
   */
  MGOnlineContentsListItem selectedItem = null;
  /**
   * Null when the constructor found neither a usable content id nor an enquete or mail URL.
   */
  final Dialog endDialog;
  /**
   * While this dialog shows, canDismiss returns false.
   */
  Dialog alertDialog;
  Dialog purchaseDialog;
  /**
   * Reused while its style fits; replaced when switching from the spinner to the horizontal bar,
   * or to the canceling spinner.
   */
  ProgressDialog progressDialog = null;
  /**
   * Set when a task starts from retryClickListener and cleared only by the handler's progress
   * cleanup. While it is set, retries are ignored and canDismiss returns false.
   */
  volatile boolean requesting = false;
  final EndFunction$EnqueteDlgInfo enqueteDlgInfo;
  final EndFunction$EndFunctionDlgInfo dlgInfo;
  /**
   * Set by handleProgressCancel when the contents could not be deleted; the next checkout
   * notification consumes it and reports a cancel.
   */
  volatile boolean cancelRequested = false;
  final Context context;
  final EndFunction$RequestInterface requestInterface;
  final MGDownloadServiceManager downloadServiceManager;
  final MGDatabaseManager databaseManager;
  final MGPurchaseContentsManager purchaseManager;
  final MGFileManager fileManager;
  final MGDownloadManager downloadManager;
  final SyncManager syncManager;
  final NetworkConnection networkConnection;
  /**
   * Cancelling the end dialog dismisses the dialogs, subject to canDismiss, then notifies
   * cancelListener with the end dialog.
   */
  private final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
    @Override
    public void onCancel(DialogInterface dialog) {
      dismissDialog();
      if (EndFunction.this.cancelListener != null) {
        EndFunction.this.cancelListener.onCancel(EndFunction.this.endDialog);
      }
    }
  };
  /**
   * Reports checkout progress for the selected item back through the handler; it returns false for
   * every result.
   */
  final MGTaskManager$ConnectionNotifyListener checkoutNotifyListener = new MGTaskManager$ConnectionNotifyListener() {
    @Override
    public final boolean onConnectionNotify(int type, int result, String s, List<MGTaskManager$ConnectionNotifyListener$SubContent> list) {
      synchronized (EndFunction.this) {
        boolean cancelReq = false;
        // A -7 result or a pending cancel request takes priority over everything else, whatever
        // the type or item, and clears the request.
        if (result == -7 || EndFunction.this.cancelRequested) {
          EndFunction.this.messageHandler.sendToast();
          cancelReq = true;
          EndFunction.this.cancelRequested = false;
        }
        if (cancelReq) {
          Log.e("PUBLIS", "EndFunctionDlg mCheckoutOnConnectionNotify.OnConnectionNotify() Cancel");
        } else {
          // Only type 0 notifications for the selected item's id are routed further.
          if (type == 0
              && s != null
              && EndFunction.this.selectedItem != null
              && EndFunction.this.selectedItem.contentsId.equals(s)) {
            // Routing: -6 and 5 show the store error and then retry, -101 shows the no-content
            // toast, and -100 takes the retry path. Other nonzero codes show the error-code
            // dialog, and 0 continues as a started download.
            if (result == -6 || result == 5) {
                EndFunction.this.messageHandler.sendErrorMessage(EndFunction.this.context.getString(R.string.viewer_store_msg_err));
                Log.e("PUBLIS", "EndFunctionDlg.OnConnectionNotify() Fail");
            } else if (result == -101) {
              Log.e("PUBLIS", "EndFunctionDlg mCheckoutOnConnectionNotify.OnConnectionNotify() InAppBilling Cancel");
              EndFunction.this.messageHandler.sendToast();
            } else if (result == -100) {
              Log.e("PUBLIS", "EndFunctionDlg mCheckoutOnConnectionNotify.OnConnectionNotify() InAppBilling Error");
              EndFunction.this.messageHandler.sendRetry();
            } else {
              if (result != 0) {
                EndFunction.this.messageHandler.sendErrorDialog(result);
              } else {
                EndFunction.this.startDownloadListener.onResult(0, EndFunction.this.selectedItem);
              }
            }
          }
        }
        return false;
      }
    }
  };
  private final MGTaskManager$ConnectionNotifyListener selectNotifyListener = new MGTaskManager$ConnectionNotifyListener() {
    @Override
    public final boolean onConnectionNotify(int type, int result, String s, List<MGTaskManager$ConnectionNotifyListener$SubContent> list) {
      synchronized (EndFunction.this) {
        boolean isReqCnl = true;
        if (EndFunction.this.selectedItem == null || EndFunction.this.selectedItem.contentsId.equals(s) == false) {
          isReqCnl = false;
        } else {
          boolean cancelReq = false;
          if (result == -7 || EndFunction.this.cancelRequested) {
            EndFunction.this.messageHandler.sendToast();
            cancelReq = true;
            EndFunction.this.cancelRequested = false;
          }
          if (cancelReq) {
            Log.e("PUBLIS", "EndFunctionDlg mSelectOnConnectionNotify.OnConnectionNotify() Cancel");
            isReqCnl = false;
          } else {
            if (result != 0) {
              EndFunction.this.downloadServiceManager.deleteObserver(EndFunction.this.downloadObserver);
              EndFunction.this.messageHandler.sendErrorDialog(result);
            } else {
              isReqCnl = false;
            }
          }
        }
        return isReqCnl;
      }
    }
  };
  /**
   * Handles startDownload outcomes: 2 shows the toast, 1 opens the item at once, and 0 shows
   * progress and starts observing downloads. Any other result is ignored.
   */
  final StoreUtils.StartDownloadResultListener startDownloadListener = new StoreUtils.StartDownloadResultListener() {
    @Override
    public final void onResult(int result, final MGOnlineContentsListItem item) {
      if (result == 2) {
        EndFunction.this.messageHandler.sendToast();
      } else if (result == 1) {
        EndFunction.this.messageHandler.sendResult(item.contentsId);
      } else if (result == 0) {
        // Nothing is shown or observed while the activity is finishing.
        if (EndFunction.this.isActivityAlive() == true) {
          if (EndFunction.this.progressDialog == null) {
            EndFunction.this.progressDialog = MGDialogManager.createProgressDialog(EndFunction.this.context);
            EndFunction.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            EndFunction.this.progressDialog.setCancelable(false);
          }
          // Streaming keeps a spinner with the loading message. Otherwise the dialog is replaced
          // by a 0 to 100 bar with a cancel button wired to handleProgressCancel.
          if (EndFunction.this.isStreaming == true) {
            EndFunction.this.progressDialog.setMessage(EndFunction.this.context.getString(R.string.viewer_store_msg_dl_loading));
          } else {
            EndFunction.this.progressDialog.dismiss();
            EndFunction.this.progressDialog = MGDialogManager.createProgressDialog(EndFunction.this.context);
            EndFunction.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            EndFunction.this.progressDialog.setMax(100);
            EndFunction.this.progressDialog.setProgress(0);
            EndFunction.this.progressDialog.setMessage(EndFunction.this.context.getString(R.string.viewer_store_msg_dl_receive));
            EndFunction.this.progressDialog.setButton(EndFunction.this.context.getString(R.string.end_function_cancel), EndFunction.this.progressButtonListener);
          }
          if (EndFunction.this.progressDialog.isShowing() == false) {
            EndFunction.this.progressDialog.show();
            MGDialogManager.limitWindowWidth(EndFunction.this.context, EndFunction.this.progressDialog.getWindow());
          }
          // Made cancelable only after showing, so that cancelling it reaches
          // handleProgressCancel.
          EndFunction.this.progressDialog.setCancelable(true);
          EndFunction.this.progressDialog.setOnCancelListener(EndFunction.this.progressCancelListener);
          // From here on, downloadObserver receives progress and completion for the selected item.
          EndFunction.this.downloadServiceManager.addObserver(EndFunction.this.downloadObserver);
        }
      }
    }
  };
  DialogInterface.OnCancelListener progressCancelListener = new DialogInterface.OnCancelListener() {
    public void onCancel(DialogInterface arg0) {
      EndFunction.this.handleProgressCancel();
    }
  };
  DialogInterface.OnClickListener progressButtonListener = new DialogInterface.OnClickListener() {
    public void onClick(DialogInterface arg0, int arg1) {
      EndFunction.this.handleProgressCancel();
    }
  };
  /**
   * Declining the purchase queues a close, which dismisses the dialogs and clears requesting, and
   * re-shows the end dialog if it is hidden.
   */
  final DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      EndFunction.this.messageHandler.sendClose();
      if (EndFunction.this.endDialog.isShowing() == false
          && EndFunction.this.isActivityAlive() == true) {
        EndFunction.this.endDialog.show();
      }
    }
  };
  final DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {
    @Override
    public void onCancel(DialogInterface dialog) {
      EndFunction.this.messageHandler.sendClose();
      if (EndFunction.this.endDialog.isShowing() == false
          && EndFunction.this.isActivityAlive() == true) {
        EndFunction.this.endDialog.show();
      }
    }
  };
  /**
   * Confirming the purchase starts the download for selectedItem, which EndFunctionPrepareTask
   * published before building the dialog; a true return opens the item at once.
   */
  final DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      synchronized (EndFunction.this) {
        final MGOnlineContentsListItem tempItem = EndFunction.this.selectedItem;
        final boolean tempStreamingFlag = EndFunction.this.isStreaming;
        EndFunction.this.requestInterface.onDismiss();
        MGTaskManager$ConnectionNotifyListener cnl = EndFunction.this.checkoutNotifyListener;
        boolean isPurchased = MGPurchaseContentsManager.isPurchased(tempItem.contentsId);
        boolean doSomething = false;
        if (tempStreamingFlag == false) {
          doSomething = StoreUtils.startDownload(
              EndFunction.this.context, tempItem, EndFunction.this.purchaseManager,
              EndFunction.this.databaseManager, EndFunction.this.syncManager,
              cnl, tempStreamingFlag, isPurchased, false, false, EndFunction.this.fileManager,
              EndFunction.this.startDownloadListener, true, true, true, false);
        } else {
          doSomething = StoreUtils.startDownload(
              EndFunction.this.context, tempItem, EndFunction.this.purchaseManager,
              EndFunction.this.databaseManager, EndFunction.this.syncManager,
              cnl, tempStreamingFlag, isPurchased, false, false, EndFunction.this.fileManager,
              EndFunction.this.startDownloadListener, true, true, true, false);
        }
        if (doSomething) {
          EndFunction.this.messageHandler.sendResult(tempItem.contentsId);
        }
      }
    }
  };
  final boolean isStreaming;
  /**
   * Entry point for the next entry and for the network observer's retry; the requesting flag keeps
   * a second tap from starting another task.
   */
  final View.OnClickListener retryClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (!EndFunction.this.requesting) {
        if (EndFunction.this.progressDialog == null) {
          EndFunction.this.progressDialog = MGDialogManager.createProgressDialog(EndFunction.this.context);
          EndFunction.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
          EndFunction.this.progressDialog.setCancelable(false);
        }
        // Shows a wait spinner, reusing an existing progress dialog.
        EndFunction.this.progressDialog.setMessage(EndFunction.this.context.getString(R.string.comm_msg_wait));
        if (EndFunction.this.progressDialog.isShowing() == false
            && EndFunction.this.isActivityAlive() == true) {
          EndFunction.this.progressDialog.show();
          MGDialogManager.limitWindowWidth(EndFunction.this.context, EndFunction.this.progressDialog.getWindow());
        }
        // While the connection is still being established, the request waits for networkObserver
        // instead of starting.
        if (EndFunction.this.networkConnection.connecting) {
          EndFunction.this.networkConnection.addObserver(EndFunction.this.networkObserver);
        } else {
          // The literal "next" first resolves the content that follows contentsInfo.contentId; any
          // other id goes straight to the prepare task.
          if (EndFunction.this.dlgInfo.contentId.equals("next")) {
            new EndFunction$NextContentTask(EndFunction.this, EndFunction.this.context, EndFunction.this.purchaseManager)
                .execute(new String[]{EndFunction.this.contentsInfo.contentId});
            EndFunction.this.requesting = true;
          } else {
            new EndFunction$EndFunctionPrepareTask(EndFunction.this).execute(new String[]{EndFunction.this.dlgInfo.contentId});
            EndFunction.this.requesting = true;
          }
        }
      }
    }
  };
  /**
   * Removes itself on the first auth result, so it fires once per wait. When isEnabled returns
   * false it runs the retry again; otherwise it closes with the no-network message.
   */
  final Observer networkObserver = new Observer() {
    @Override
    public void update(Observable observable, Object data) {
      ObserverNotificationInfo networkConnectionInfo = (ObserverNotificationInfo) data;
      if (networkConnectionInfo.observerType == ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER
          && networkConnectionInfo.networkConnectionInfo.notifyType == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.AUTH_RESULT) {
        EndFunction.this.networkConnection.deleteObserver(this);
        if (MGConnectionManager.isEnabled() == false) {
          EndFunction.this.retryClickListener.onClick(null);
        } else {
          EndFunction.this.messageHandler
              .sendDialogAndClose(EndFunction.this.context
                  .getString(R.string.comm_err_msg_no_network));
        }
      }
    }
  };
  /**
   * Reacts only to notifications for the selected item's id, and unregisters itself before queuing
   * any open or error message.
   */
  final Observer downloadObserver = new Observer() {
    @Override
    public void update(Observable observable, Object data) {
      ObserverNotificationInfo$DownloadingInfo downloadingInfo = ((ObserverNotificationInfo) data).downloadingInfo;
      synchronized (EndFunction.this) {
        if (EndFunction.this.selectedItem != null
            && EndFunction.this.selectedItem.contentsId.equals(downloadingInfo.contentId)) {

          // While streaming, the item opens once a file finishes without error and the contents
          // are present; a downloaded notice with result 0 matches no branch in that mode.
          if (EndFunction.this.isStreaming
              && downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE
              && downloadingInfo.resultCode == 0) {
            if (EndFunction.this.downloadManager.hasContents(EndFunction.this.selectedItem)) {
              EndFunction.this.downloadServiceManager.deleteObserver(this);
              EndFunction.this.messageHandler.sendResult(EndFunction.this.selectedItem.contentsId);
            }
          } else if (!EndFunction.this.isStreaming
                  && downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED
                  && downloadingInfo.resultCode == 0) {
            EndFunction.this.downloadServiceManager.deleteObserver(this);
            EndFunction.this.messageHandler.sendResult(EndFunction.this.selectedItem.contentsId);
          } else if (downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED
                  && downloadingInfo.resultCode == -11) {
            EndFunction.this.downloadServiceManager.deleteObserver(this);
            EndFunction.this.messageHandler
                .sendErrorMessage(EndFunction.this.context.getString(R.string.comm_err_inadequate_space));
          } else if (downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED
                  && downloadingInfo.resultCode != 0) {
            EndFunction.this.downloadServiceManager.deleteObserver(this);
            EndFunction.this.messageHandler.sendErrorDialog(downloadingInfo.resultCode);
          } else if (downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADING
                  && EndFunction.this.isStreaming == false
                  && EndFunction.this.progressDialog.isShowing() == true
                  && downloadingInfo.progress != 0) {
            EndFunction.this.progressDialog.setProgress(downloadingInfo.progress);
          }
        }
      }
    }
  };
  /**
   * Created during field initialisation with the no-argument Handler constructor, so it binds to
   * the Looper of the thread that constructs EndFunction.
   */
  final EndFunction$EndFunctionHandler messageHandler = new EndFunction$EndFunctionHandler(this);
  /**
   * Both dismiss listeners re-show the end dialog once an alert or enquete goes away.
   */
  final DialogInterface.OnCancelListener dismissCancelListener = new DialogInterface.OnCancelListener() {
    @Override
    public void onCancel(DialogInterface dialog) {
      EndFunction.this.showIfEndDialogVisible();
    }
  };
  final DialogInterface.OnClickListener dismissClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      EndFunction.this.showIfEndDialogVisible();
    }
  };
  private final MGDialogManager$SingleBtnAlertDlgListener singleButtonListener = new MGDialogManager$SingleBtnAlertDlgListener() {
    public final void onConfirm() {
      EndFunction.this.showIfEndDialogVisible();
    }
  };
  /**
   * Its contentId is the starting point for the next-content lookup.
   */
  final ContentsInfo contentsInfo;
  private final String callerTag;

  /**
   * Stores the collaborators, then builds the end dialog only when dlgInfo has a non-empty content
   * id or the enquete info has an enquete or mail URL.
   */
  public EndFunction(Context context, ContentsInfo contentsInfo, boolean isStreamingFlag, EndFunction$RequestInterface requestInterface,
                     MGDatabaseManager databaseManager, MGPurchaseContentsManager purchaseManager,
                     MGDownloadServiceManager downloadServiceManager, MGFileManager fileManager, MGDownloadManager downloadManager,
                     SyncManager syncManager, NetworkConnection networkConnection,
                     EndFunction$EndFunctionDlgInfo dlgInfo, EndFunction$EnqueteDlgInfo enqueteDlgInfo, String tag) {

    this.context = context;
    this.contentsInfo = contentsInfo;
    this.isStreaming = isStreamingFlag;
    this.databaseManager = databaseManager;
    this.purchaseManager = purchaseManager;
    this.downloadManager = downloadManager;
    this.downloadServiceManager = downloadServiceManager;
    this.fileManager = fileManager;
    this.syncManager = syncManager;
    this.networkConnection = networkConnection;
    this.dlgInfo = dlgInfo;
    this.enqueteDlgInfo = enqueteDlgInfo;
    this.requestInterface = requestInterface;
    this.callerTag = tag;

    Dialog dialog = null;
    if ((this.dlgInfo.contentId != null && !this.dlgInfo.contentId.equals(""))
            || this.enqueteDlgInfo.enqueteUrl != null
            || this.enqueteDlgInfo.mailUrl != null) {

      // Positions follow insertion order: with the next entry shown, next is 0 and finish is 1;
      // without it, finish is 0.
      int index = 0;
      final List<EndFunction$EndFunctionItem> itemClickList = new ArrayList<>();
      List<CharSequence> items = new ArrayList<>();

      if (this.dlgInfo.contentId != null && !this.dlgInfo.contentId.equals("")) {
        // The same rejection rule as EndFunctionPrepareTask decides whether the next entry
        // appears.
        MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(this.dlgInfo.contentId);
        if (item != null
                && StoreUtils.isDownloadable(item)
                && !StoreConfig.isLocked(item)
                && (!item.requiresFree || item.isFreeCode())) {
          items.add(this.context.getString(R.string.end_function_read_next_volume));
          itemClickList.add(new EndFunction$EndFunctionItem(index, EndFunction$EndFunctionItem$ItemType.NEXT,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  EndFunction.this.retryClickListener.onClick(null);
                }
              }
              ));
          index++;
        }
      }
      items.add(this.context.getString(R.string.end_function_finish_read));
      itemClickList.add(new EndFunction$EndFunctionItem(index, EndFunction$EndFunctionItem$ItemType.ENQUETE,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Each tap builds a new non-fullscreen Enquete, so its close entry calls onComplete.
              EndFunction.this.enquete = new EndFunction$Enquete(EndFunction.this.context, EndFunction.this.requestInterface, EndFunction.this.enqueteDlgInfo, false);
              EndFunction.this.enquete.setOnCancelListener(EndFunction.this.dismissCancelListener);
              EndFunction.this.enquete.show();
            }
          }
      ));

      dialog = new AlertDialog.Builder(this.context)
          .setItems(items.toArray(new String[0]),
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // Finds the entry whose index equals the tapped position; its listener
                      // receives a null dialog.
                      for (EndFunction$EndFunctionItem item : itemClickList) {
                        if (item.index == which) {
                          item.listener.onClick(null, which);
                          break;
                        }
                      }
                    }
                  })
          .setOnCancelListener(this.onCancelListener)
          .setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent arg2) {
              return MGDialogManager.shouldPassKeyEvent(keyCode);
            }
          })
          .create();

      // The back key is disabled; cancellation goes through onCancelListener.
      MGDialogManager.disableBackKey(dialog);
      MGDialogManager.registerDialog(dialog, this.context);
      WindowUtil.configureWindow(dialog.getWindow(), true);
    }
    // Null when none of the entry conditions held; show then calls cancelListener instead.
    this.endDialog = dialog;
  }

  /**
   * Re-shows the end dialog when one exists and the activity is not finishing.
   */
  private void showIfEndDialogVisible() {
    if (this.endDialog != null && this.isActivityAlive()) {
      this.endDialog.show();
    }
  }

  /**
   * Cancelling a download first stops observing it. If deleting its contents succeeds, the toast
   * path follows. Otherwise cancelRequested is set for the next checkout notification, and a
   * non-cancelable canceling spinner replaces the bar.
   */
  private void handleProgressCancel() {
    synchronized (this) {
      if (this.selectedItem != null) {
        String id = this.selectedItem.contentsId;
        this.downloadServiceManager.deleteObserver(this.downloadObserver);
        boolean deleteContents = this.downloadManager.deleteContents(id, true);
        if (deleteContents) {
          this.messageHandler.sendToast();
        } else {
          this.cancelRequested = true;
          if (this.isActivityAlive()) {
            this.progressDialog.dismiss();
            this.progressDialog = MGDialogManager.createProgressDialog(this.context);
            this.progressDialog.setMessage(this.context.getString(R.string.end_function_canceling));
            this.progressDialog.setCancelable(false);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The show is posted to the handler, so it runs after the current dialog callback
            // returns.
            this.messageHandler.post(new Runnable() {
              @Override
              public void run() {
                if (EndFunction.this.isActivityAlive()) {
                  EndFunction.this.progressDialog.show();
                }
              }
            });
          }
        }
      }
    }
  }

  /**
   * Without an end dialog, cancelListener is notified with null at once; otherwise the dialog
   * shows only while the activity is alive.
   */
  public final void show() {
    if (this.endDialog == null) {
      this.cancelListener.onCancel(null);
    } else if (this.isActivityAlive()) {
      this.endDialog.show();
      MGDialogManager.limitWindowWidth(this.context, this.endDialog.getWindow());
    }
  }

  /**
   * Does nothing while a request runs or an alert shows; otherwise it closes whichever of the
   * enquete and end dialogs are visible.
   */
  public final void dismissDialog() {
    if (this.canDismiss()) {
      if (this.enquete != null && this.enquete.isShowing() && this.isActivityAlive()) {
        this.enquete.dismiss();
      }
      if (this.endDialog != null && this.endDialog.isShowing() && this.isActivityAlive()) {
        this.endDialog.dismiss();
      }
    }
  }

  /**
   * A showing alert gives false whatever requesting holds; with no alert showing, the result is
   * the negation of requesting.
   */
  public final boolean canDismiss() {
    boolean result = false;
    if (this.alertDialog == null || this.alertDialog.isShowing() == false) {
      result = this.requesting == false;
    }
    return result;
  }

  /**
   * True when the end dialog or any of the enquete, purchase, progress or alert dialogs shows;
   * always false when there is no end dialog.
   */
  public final boolean isShowing() {
    boolean isShowing = false;
    if (this.endDialog == null) {
      isShowing = false;
    } else {
      isShowing = this.endDialog.isShowing();
      if (!isShowing && this.enquete != null) {
        isShowing = enquete.isShowing();
      }
      if (!isShowing && this.purchaseDialog != null) {
        isShowing = this.purchaseDialog.isShowing();
      }
      if (!isShowing && this.progressDialog != null) {
        isShowing = this.progressDialog.isShowing();
      }
      if (!isShowing && this.alertDialog != null) {
        isShowing = this.alertDialog.isShowing();
      }
    }
    return isShowing;
  }

  public final void showIfHidden() {
    if (!this.isShowing() && this.isActivityAlive()) {
      this.endDialog.show();
    }
  }

  /**
   * Requires the context to be an Activity; any other Context makes the cast throw
   * ClassCastException.
   */
  final boolean isActivityAlive() {
    return !((Activity) this.context).isFinishing();
  }

  /**
   * Removes queued handler messages of one code; the handler calls it before each send and after
   * each handled message.
   */
  final synchronized void cancelMessage(int what) {
    if (this.messageHandler.hasMessages(what)) {
      this.messageHandler.removeMessages(what);
    }
  }
}
