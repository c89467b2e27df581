/*
 * Lets the user choose which storage location downloads go to, and can move all downloaded files
 * from the other storage roots into the current one. The list is rebuilt from MGFileManager's
 * storage types on resume, on each storage update broadcast, and after an unavailable row is
 * tapped. showWaitThenRefresh waits two seconds; if download or purchase tasks are still busy, it
 * defers the rebuild through an observer until both managers report idle. Tapping an available row
 * saves it as the download-target preference and closes the screen. The bulk-move button asks for
 * confirmation and then runs moveFilesToCurrentStorage on an AsyncTask, with the volatile
 * cancelled and failedPath fields carrying state between the main thread and the worker. While the
 * current target is unavailable, the back key must be pressed twice to leave.
 */
package com.talbeza.android.sh_bleach.preference;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager$TwinBtnAlertDlgListener;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$GetImageTaskInfo$GetImageTaskNotificationType;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.sh_bleach.common.StorageType;
import com.talbeza.android.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class SettingDownloadTargetActivity extends CustomActivity
{

    /**
     * Maps each storage type to the string resource used as its row label prefix. createItems
     * unboxes this lookup, so every type returned by MGFileManager.getStorageTypes needs an entry
     * here.
     */
    static final Map<StorageType, Integer> storageLabelIds = new EnumMap<StorageType, Integer>(StorageType.class) {{
        put(StorageType.DEFAULT, R.string.setting_download_target_prefix_default);
        put(StorageType.EXTERNAL, R.string.setting_download_target_prefix_external);
    }};

    /**
     * Decides per storage type whether its rows get a running number after the label and count
     * toward countNumbered; here only EXTERNAL is numbered. createItems also unboxes this value,
     * so each listed type needs an entry.
     */
    static final Map<StorageType, Boolean> storageExternalFlags = new EnumMap<StorageType, Boolean>(StorageType.class) {{
        put(StorageType.DEFAULT, Boolean.FALSE);
        put(StorageType.EXTERNAL, Boolean.TRUE);
    }};
    
    /**
     * Singleton fetched in onCreate; the item-click handler writes the chosen path under
     * setting_key_download_target and saves it.
     */
    PublisPreferenceManager preferenceManager = null;
    
    /**
     * Holds the list rows. Its items list is also the lock that guards main-thread rebuilds
     * against the scan in moveFilesToCurrentStorage on the worker thread.
     */
    DownloadTargetItemListAdapter adapter;
    ListView listView = null;
    
    /**
     * Registered in onResume and unregistered and cleared in onPause, so a receiver is live only
     * while the activity is in the foreground.
     */
    private BroadcastReceiver storageReceiver = null;

    MGDialogManager dialogManager;
    /**
     * Created with the activity, so posted and delayed runnables run on the main thread; onDestroy
     * removes everything still queued on it.
     */
    final Handler handler = new Handler();
    /**
     * The invalid-storage warning currently on screen, or null. The checks before showing it skip
     * a second copy while one is visible, and its dismiss listener and onPause set the field back
     * to null.
     */
    AlertDialog storageDialog = null;
    /**
     * True between onResume and onPause; the invalid-storage warning is only opened while this is
     * set, so no dialog is shown for a paused activity.
     */
    boolean resumed = false;
    /**
     * First-press flag for the back-key guard in onKeyDown. Each list rebuild resets it, so after
     * the latest refresh the user must press back twice to leave while the target is unavailable.
     */
    boolean backPressed = false;
    
    MGDownloadManager downloadManager;
    MGDownloadServiceManager downloadServiceManager;
    MGPurchaseContentsManager purchaseContentsManager;
    
    /**
     * Non-null while the move confirmation is open; the sync button's click handler returns early
     * in that case, so repeated taps open only one confirmation.
     */
    AlertDialog moveConfirmDialog = null;
    
    /**
     * A path counts as usable only when MGFileManager lists it among the storage labels and also
     * reports it available; a path that is listed but unavailable, or available but not listed,
     * fails.
     */
    static boolean isPathAvailable(String path) {
        return MGFileManager.getStorageLabels().contains(path) && MGFileManager.isStorageAvailable(path);
    }

    /**
     * Spinner shown during the bulk move; its dismiss listener sets it to null, which is why
     * onPostExecute checks for null before dismissing.
     */
    ProgressDialog progressDialog = null;
    /**
     * Written on the main thread by the confirm handler and the progress dialog's cancel listener,
     * and read by the worker loop in moveFilesToCurrentStorage; volatile makes the write visible
     * to the worker between files.
     */
    volatile boolean cancelled = false;
    /**
     * Written by the worker and read in onPostExecute to pick the error message. It holds the
     * current target's label when the move stops for lack of space, and null after an IOException,
     * which selects the generic error text.
     */
    volatile String failedPath = "";

    /** 保留中のダウンロードリクエストをリトライ */
    private void retryPendingTasks() {
        // This also cancels every running purchase-contents task. It runs before each busy check
        // in the deferred refresh and at the start of each bulk move.
        downloadManager.retryPendingRequests();
        purchaseContentsManager.cancelAllTasks();
    }
    
    /**
     * showWaitThenRefresh
     * 再読み込み処理を行う
     *  
     */
    final void showWaitThenRefresh() {
        // The progress dialog opens on the next main-loop turn, and the rebuild waits a further
        // two seconds after that.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // dialogManager keeps this dialog so both rebuild paths and onDestroy can dismiss
                // it.
                dialogManager.showProgressDialog(null, getString(R.string.setting_download_target_checking_target), false);
                // After the two-second delay, the list is rebuilt at once if the download manager
                // has no requests and the purchase manager has no running task; otherwise the
                // observer below defers the rebuild until both are idle.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        
                        // 処理中のタスクがある場合は、終了を待ってから表示を更新する
                        if( downloadManager.hasRequests() || purchaseContentsManager.hasRunningAsyncTask() ) {
                            
                            // Listens to both the download service manager and the purchase
                            // contents manager. Relevant notifications only schedule a check. The
                            // rebuild runs once a check finds both managers idle, and the observer
                            // then unregisters itself.
                            final Observer observer = new Observer() {  // 非同期で、表示更新をする
                                // Full rebuild, run on the handler. It closes the checking dialog,
                                // refills the adapter and sets up the sync button. Unlike the idle
                                // branch, it also warns when the current target is unavailable.
                                final Runnable reloadRunnable = new Runnable() {
                                    public void run() {
                                        dialogManager.dismissProgressDialog();
                                        // Clearing and refilling happen under the items lock.
                                        // moveFilesToCurrentStorage scans under the same lock, so
                                        // it does not read a half-built list.
                                        synchronized (adapter.items) {
                                        adapter.items.clear();
                                        
                                        StorageType[] types = MGFileManager.getStorageTypes();
                                                
                                        // Shared across all storage types, so a mount point
                                        // already listed under one type is skipped under a later
                                        // one; earlier types in getStorageTypes order win.
                                        Set<String> processedDirs = new HashSet<String>();
                                        DownloadTargetItem item;

                                        // 見出し項目
                                        String string = getResources().getString(R.string.setting_download_target_list);
                                        // The header row has a null path and is neither numbered
                                        // nor selectable. isEnabled therefore keeps it from being
                                        // clicked, and the scans that start at index 1 skip it.
                                        item = new DownloadTargetItem(
                                            adapter.activity.getApplicationContext(),
                                            string,
                                            null, DownloadTargetItem.ViewType.NamePlate, false, false);
                                        adapter.items.add(item);
                                
                                        // countNumbered is recomputed before each type, so
                                        // numbering continues across types. With no numbered rows
                                        // yet, an external type starts at 1; a later numbered type
                                        // continues after the last number used.
                                        for (StorageType type : types) {
                                            List<DownloadTargetItem> typeItems = adapter.createItems(
                                                type, processedDirs, adapter.countNumbered());
                                            adapter.items.addAll(typeItems);
                                        }
                                        }
                                        // Runs after the lock is released, on the main thread
                                        // where the ListView reads the adapter.
                                        adapter.notifyDataSetChanged();

                                        // The sync button starts the bulk move of downloaded files
                                        // into the current target.
                                        Button btnSync = (Button)findViewById(R.id.device_sync);
                                        Intent intentResume = getIntent();
                                        if(null == intentResume.getExtras() || false == intentResume.getExtras().containsKey("Setting")) {
                                            // "Setting" の指定がない場合はボタンを変更しない
                                        } else {
                                            // The extra is present here. False hides and disables
                                            // the button; true makes it depend on how many targets
                                            // were listed.
                                            boolean canSync = intentResume.getExtras().getBoolean("Setting");
                                            if(false == canSync) {
                                                btnSync.setVisibility(Button.INVISIBLE);
                                                btnSync.setEnabled(false);
                                            } else {
                                                // Subtracts the header row. A header plus two
                                                // storage rows gives size 3, so dirvecnt is 2 and
                                                // the button is shown; a header plus one row gives 1
                                                // and hides it.
                                                int dirvecnt = adapter.items.size() - 1;
                                                boolean bsync = dirvecnt < 2 ? false : true;                //選択できるデバイスが2つ以上ある場合のみ可
                                                if(false == bsync) {
                                                    btnSync.setVisibility(Button.INVISIBLE);
                                                    btnSync.setEnabled(false);
                                                } else {
                                                    btnSync.setVisibility(Button.VISIBLE);
                                                    btnSync.setEnabled(true);
                                                    btnSync.setText(R.string.setting_download_target_all_move);
                                                    // Each rebuild replaces the listener, so the button
                                                    // acts on the list as it was last built.
                                                    btnSync.setOnClickListener(new OnClickListener(){
                                                        public void onClick(View v) {
                                                            
                                                            // Returns early while a confirmation is already
                                                            // open.
                                                            if(null != moveConfirmDialog) {
                                                                return;
                                                            }
                                                            
                                                            // 現在の保存先の表示名を探す
                                                            String bookStorePath = MGFileManager.getSdCardState();
                                                            String bookStoreName = "";
                                                            
                                                            // Finds the label of the row whose path equals the
                                                            // current target, to name it in the confirmation
                                                            // message.
                                                            for(int intIndex = 1; intIndex < listView.getAdapter().getCount(); intIndex++) {
                                                                //先頭の見出し項目を除く
                                                                DownloadTargetItem selectableItem = (DownloadTargetItem)listView.getItemAtPosition(intIndex);
                                                                if(selectableItem.path.equals(bookStorePath)) {
                                                                    bookStoreName = selectableItem.label;
                                                                    break;
                                                                }
                                                            }
                                                            
                                                            // strTitle holds the yes text and strOk the no text;
                                                            // both are passed to showTwinButtonAlertDialog after
                                                            // the message.
                                                            String strOk     = getString(R.string.setting_download_target_no);
                                                            String strTitle  = getString(R.string.setting_download_target_yes);
                                                            String strAlert  = getString(R.string.setting_download_target_all_move_message,bookStoreName);
        
                                                            MGDialogManager$TwinBtnAlertDlgListener alertListener = new MGDialogManager$TwinBtnAlertDlgListener() {
                                                                @Override
                                                                public final void onResult(boolean flag) {
                                                                    // Only a true result starts the move; any other
                                                                    // result just lets the dialog close.
                                                                    if (flag) {
                                                                        // Reset before each move, so a cancel from an
                                                                        // earlier run does not stop this one at its first
                                                                        // entry.
                                                                        cancelled = false;
                                                                        // The cancel listener only raises the flag and shows
                                                                        // a notice. The worker sees the flag before its next
                                                                        // entry, so the entry currently being copied still
                                                                        // finishes.
                                                                        progressDialog = MGDialogManager.createCancellableProgressDialog(SettingDownloadTargetActivity.this,
                                                                                getString(R.string.setting_download_target_moving_message), true,
                                                                                new OnCancelListener() {
                                                                                    public void onCancel(DialogInterface dialog) {
                                                                                        cancelled = true;
                                                                                        MGDialogManager.showSingleButtonAlertDialog(SettingDownloadTargetActivity.this, 
                                                                                                getString(R.string.setting_download_target_move_cancel), getString(R.string.dialog_ok), null);
                                                                                    }
                                                                        });
                                                                        // Setting the field to null on dismiss keeps
                                                                        // onPostExecute from dismissing a dialog that is
                                                                        // already closed.
                                                                        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                                            @Override
                                                                            public void onDismiss(DialogInterface dialog) {
                                                                                 progressDialog = null;
                                                                            }
                                                                        });
                                                                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                                                        progressDialog.show();
                                                                        // The worker runs the retry and the move off the
                                                                        // main thread; the result comes back to
                                                                        // onPostExecute on the main thread, where the
                                                                        // dialogs are updated.
                                                                        AsyncTask<Void, Void, Boolean> task1 = new AsyncTask<Void, Void, Boolean>() {
                                                                            @Override
                                                                            protected Boolean doInBackground(Void... arg0) {
                                                                                // 保留中のダウンロードリクエストをリトライ
                                                                                retryPendingTasks();
                                                                                // Set after retryPendingTasks, so only the file move
                                                                                // runs at the raised priority.
                                                                                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                                                                                return moveFilesToCurrentStorage();
                                                                            }
        
                                                                            @Override
                                                                            protected void onPostExecute(Boolean result) {
                                                                                // On success, the completion notice appears only if
                                                                                // the user did not cancel; after a cancel, the
                                                                                // notice from the cancel listener is the only
                                                                                // feedback.
                                                                                if (result.booleanValue()) {
                                                                                    if (!cancelled) {
                                                                                        if (progressDialog != null) {
                                                                                            progressDialog.dismiss();
                                                                                        }
                                                                                        MGDialogManager.showSingleButtonAlertDialog(SettingDownloadTargetActivity.this,
                                                                                                getString(R.string.setting_download_target_move_complete), getString(R.string.dialog_ok), null);
                                                                                    }
                                                                                } else {
                                                                                    if (progressDialog != null) {
                                                                                        progressDialog.dismiss();
                                                                                    }
                                                                                    // failedPath is null after a copy error, which
                                                                                    // selects the generic message; otherwise it holds
                                                                                    // the target's label and the message names it.
                                                                                    if (null == failedPath || "".equals(failedPath)) {
                                                                                        MGDialogManager.showSingleButtonAlertDialog(SettingDownloadTargetActivity.this,
                                                                                                getString(R.string.setting_download_target_move_etc_error), getString(R.string.dialog_ok), null);
                                                                                    } else {
                                                                                        MGDialogManager.showSingleButtonAlertDialog(SettingDownloadTargetActivity.this,
                                                                                                getString(R.string.setting_download_target_move_error, failedPath), getString(R.string.dialog_ok), null);
                                                                                    }
                                                                                }
                                                                            }
                                                                        };
                                                                        task1.execute();
                                                                    }               
                                                                }
                                
                                                            };
                                                            // The returned dialog is kept so the click guard can
                                                            // see it; its dismiss listener clears the field
                                                            // again.
                                                            moveConfirmDialog = MGDialogManager.showTwinButtonAlertDialog(SettingDownloadTargetActivity.this,
                                                                        strAlert,strTitle,strOk,alertListener);
                                                            moveConfirmDialog.setOnDismissListener(new OnDismissListener() {
                                                                @Override
                                                                public void onDismiss(DialogInterface arg0) {
                                                                    moveConfirmDialog = null;
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                        
                                        // Resetting here restarts the two-press back guard after
                                        // every refresh.
                                        backPressed = false;
                                        // No warning is opened for a finishing or paused activity.
                                        if (!isFinishing()) {
                                            if (resumed) {
                                                // Shown only when no warning is already visible and
                                                // the current target fails isPathAvailable; the
                                                // dismiss listener clears the field so a later
                                                // rebuild can show it again.
                                                if ((null == storageDialog || !storageDialog.isShowing()) && !isPathAvailable(MGFileManager.getSdCardState())) {
                                                    storageDialog = MGDialogManager.showSingleButtonAlertDialogWithFlag(SettingDownloadTargetActivity.this,
                                                            getString(R.string.setting_download_target_invalid_storage), getString(R.string.dialog_ok), false, null);
                                                    storageDialog.setOnDismissListener(new OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(DialogInterface arg0) {
                                                            storageDialog = null;
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                        
                                    }
                                };
                                // Debounced check that runs 500 ms after the last notification. It
                                // retries pending work and, if anything is still busy, returns and
                                // waits for the next notification; once both managers are idle, it
                                // unregisters the observer and posts a single reload.
                                final Runnable delayedRefreshRunnable  = new Runnable() {
                                    public void run() {
                                        retryPendingTasks();
                                        if (downloadManager.hasRequests() || purchaseContentsManager.hasRunningAsyncTask() ) {
                                            return;
                                        }   
                                        removeObserver();
                                        // Dropping any queued reload before posting keeps the
                                        // rebuild from running twice in a row.
                                        handler.removeCallbacks(reloadRunnable );
                                        handler.post(reloadRunnable );
                                    }
                                };

                                // Removing the pending check before reposting collapses a burst of
                                // notifications into one check. For example, notifications at 0,
                                // 200 and 400 ms lead to a single check at 900 ms.
                                private void scheduleRefresh() {
                                    handler.removeCallbacks(delayedRefreshRunnable);
                                    handler.postDelayed(delayedRefreshRunnable, 500);
                                }
                                // Unregisters from both managers so later notifications no longer
                                // schedule checks.
                                private void removeObserver() {
                                    downloadServiceManager.deleteObserver(this);
                                    purchaseContentsManager.deleteObserver(this);
                                }
                                // A finished download, a finished contents-list receipt or an
                                // ended image task schedules a check. Notifications of those three
                                // observer types with any other status are ignored. Anything else,
                                // including null data, also schedules a check.
                                public void update (Observable observed, Object data)
                                {
                                    if (data instanceof ObserverNotificationInfo &&
                                            ((ObserverNotificationInfo)data).observerType == ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER) {
                                        if (((ObserverNotificationInfo)data).downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
                                            scheduleRefresh();
                                        }
                                    } else if (data instanceof ObserverNotificationInfo &&
                                        ((ObserverNotificationInfo)data).observerType == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
                                        if (((ObserverNotificationInfo)data).contentsListReceivedInfo.isFinished) {
                                            scheduleRefresh();
                                        }
                                    } else if (data instanceof ObserverNotificationInfo &&
                                        ((ObserverNotificationInfo)data).observerType == ObserverNotificationInfo$ObserverType.GET_IMAGE_TASK_OBSERVER) {
                                        if (((ObserverNotificationInfo)data).getImageTaskInfo.notificationType == ObserverNotificationInfo$GetImageTaskInfo$GetImageTaskNotificationType.TASK_END) {
                                            scheduleRefresh();
                                        }
                                    } else {
                                        scheduleRefresh();
                                    }
                                    
                                }
                            };
                            // Registered with both managers before the kick below, so a completion
                            // that arrives in between still schedules a check.
                            downloadServiceManager.addObserver(observer);
                            purchaseContentsManager.addObserver(observer);
                            // Kicks the observer once after a retry. update(null, null) falls to
                            // the final branch and schedules a check even if no manager ever
                            // notifies.
                            handler.post(new Runnable() {
                                public void run() {
                                    retryPendingTasks();
                                    handler.post(new Runnable() {
                                        public void run() {
                                            observer.update(null, null);
                                        }
                                    });
                                }
                            });
                        } else {
                            
                            //----------
                            // 通常ケース
                            dialogManager.dismissProgressDialog();
                            // The idle branch rebuilds directly, with the same steps as
                            // reloadRunnable but without the invalid-storage warning.
                            synchronized (adapter.items) {
                            adapter.items.clear();
                            
                            StorageType[] types = MGFileManager.getStorageTypes();
                                    
                            Set<String> processedDirs = new HashSet<String>();
                            DownloadTargetItem item;

                            // 見出し項目
                            String string = getResources().getString(R.string.setting_download_target_list);
                            item = new DownloadTargetItem(
                                adapter.activity.getApplicationContext(),
                                string,
                                null, DownloadTargetItem.ViewType.NamePlate, false, false);
                            adapter.items.add(item);
                    
                            // Same numbering rule as in the deferred rebuild: each type starts
                            // after the numbered rows already added.
                            for (StorageType type : types) {
                                List<DownloadTargetItem> typeItems = adapter.createItems(
                                    type, processedDirs, adapter.countNumbered());
                                adapter.items.addAll(typeItems);
                            }
                            }
                            adapter.notifyDataSetChanged();

                            Button btnSync = (Button)findViewById(R.id.device_sync);
                            Intent intentResume = getIntent();
                            if(null == intentResume.getExtras() || false == intentResume.getExtras().containsKey("Setting")) {
                                // "Setting" の指定がない場合はボタンを変更しない
                            } else {
                                boolean canSync = intentResume.getExtras().getBoolean("Setting");
                                if(false == canSync) {
                                    btnSync.setVisibility(Button.INVISIBLE);
                                    btnSync.setEnabled(false);
                                } else {
                                    // The header is excluded, and at least two storage rows are
                                    // needed to show the button.
                                    int dirvecnt = adapter.items.size() - 1;
                                    boolean bsync = dirvecnt < 2 ? false : true;            //選択できるデバイスが2つ以上ある場合のみ可                     
                                    if(false == bsync) {
                                        btnSync.setVisibility(Button.INVISIBLE);
                                        btnSync.setEnabled(false);
                                    } else {
                                        btnSync.setVisibility(Button.VISIBLE);
                                        btnSync.setEnabled(true);
                                        btnSync.setText(R.string.setting_download_target_all_move);
                                        // Replaced on every rebuild, like the listener in the
                                        // deferred path.
                                        btnSync.setOnClickListener(new OnClickListener(){
                                            public void onClick(View v) {
                                                
                                                // Same guard as in the deferred rebuild: one
                                                // confirmation at a time.
                                                if(null != moveConfirmDialog) {
                                                    return;
                                                }
                                                
                                                // 現在の保存先の表示名を探す
                                                String bookStorePath = MGFileManager.getSdCardState();
                                                String bookStoreName = "";
                                                
                                                // Index 0 is the header, so the scan starts at 1 and
                                                // stops at the first row whose path matches the
                                                // current target.
                                                for(int intIndex = 1; intIndex < listView.getAdapter().getCount(); intIndex++) {
                                                    //先頭の見出し項目を除く
                                                    DownloadTargetItem selectableItem = (DownloadTargetItem)listView.getItemAtPosition(intIndex);
                                                    if(selectableItem.path.equals(bookStorePath)) {
                                                        bookStoreName = selectableItem.label;
                                                        break;
                                                    }
                                                }
                                                
                                                String strOk     = getString(R.string.setting_download_target_no);
                                                String strTitle  = getString(R.string.setting_download_target_yes);
                                                String strAlert  = getString(R.string.setting_download_target_all_move_message,bookStoreName);

                                                // リスナーにより処理分岐を行う。
                                                MGDialogManager$TwinBtnAlertDlgListener alertListener = new MGDialogManager$TwinBtnAlertDlgListener() {
                                                    // 選択結果を処理する。
                                                    public final void onResult(boolean flag) {
                                                        // Only a true result starts the move.
                                                        if (flag) {
                                                            cancelled = false;
                                                            progressDialog = MGDialogManager.createCancellableProgressDialog(SettingDownloadTargetActivity.this, 
                                                                    getString(R.string.setting_download_target_moving_message), true,
                                                                    new OnCancelListener() {
                                                                        public void onCancel(DialogInterface dialog) {
                                                                            cancelled = true;
                                                                            MGDialogManager.showSingleButtonAlertDialog(SettingDownloadTargetActivity.this, 
                                                                                    getString(R.string.setting_download_target_move_cancel), getString(R.string.dialog_ok), null);
                                                                        }
                                                            });
                                                            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                                @Override
                                                                public void onDismiss(DialogInterface dialog) {
                                                                     progressDialog = null;
                                                                }
                                                            });
                                                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                                            progressDialog.show();
                                                            
                                                            // 別スレッドで、実行を行う。
                                                            AsyncTask<Void, Void, Boolean> task1 = new AsyncTask<Void, Void, Boolean>() {
                                                                @Override
                                                                protected Boolean doInBackground(Void... arg0) {
            
                                                                    // 保留中のダウンロードリクエストをリトライ
                                                                    retryPendingTasks();
                                                                    // The priority is raised after the retry, so it
                                                                    // applies to the file move only.
                                                                    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                                                                    return moveFilesToCurrentStorage();
                                                                }
            
                                                                @Override
                                                                protected void onPostExecute(Boolean result) {
                                                                    // A successful move that was cancelled shows no
                                                                    // completion notice; the cancel listener has already
                                                                    // shown its own.
                                                                    if (result.booleanValue()) {
                                                                        if (!cancelled) {
                                                                            if (progressDialog != null) {
                                                                                progressDialog.dismiss();
                                                                            }
                                                                            MGDialogManager.showSingleButtonAlertDialog(SettingDownloadTargetActivity.this,
                                                                                    getString(R.string.setting_download_target_move_complete), getString(R.string.dialog_ok), null);
                                                                        }
                                                                    } else {
                                                                        if (progressDialog != null) {
                                                                            progressDialog.dismiss();
                                                                        }
                                                                        // null after an IOException selects the generic
                                                                        // message; a stop for lack of space leaves the
                                                                        // target's label here.
                                                                        if (null == failedPath || "".equals(failedPath)) {
                                                                            MGDialogManager.showSingleButtonAlertDialog(SettingDownloadTargetActivity.this,
                                                                                    getString(R.string.setting_download_target_move_etc_error), getString(R.string.dialog_ok), null);
                                                                        } else {
                                                                            MGDialogManager.showSingleButtonAlertDialog(SettingDownloadTargetActivity.this,
                                                                                    getString(R.string.setting_download_target_move_error, failedPath), getString(R.string.dialog_ok), null);
                                                                        }
                                                                    }
                                                                }
                                                            };
                                                            task1.execute();
                                                        }               
                                                    }
                                    
                                                };
                                                // Kept in the field until dismissed, so taps on the
                                                // button during the confirmation are ignored.
                                                moveConfirmDialog = MGDialogManager.showTwinButtonAlertDialog(SettingDownloadTargetActivity.this,
                                                            strAlert,strTitle,strOk,alertListener);
                                                moveConfirmDialog.setOnDismissListener(new OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface arg0) {
                                                        moveConfirmDialog = null;
                                                    }
                                                });
                                            }
                                        });
                                    }

                                }
                            }
                            
                            // Restarts the two-press back guard after this rebuild.
                            backPressed = false;
                        }
                    }
                }, 2000);
            }
        });
    }
    /**
     * Runs on the AsyncTask worker. It finds the current target among the listed rows, then, for
     * every other storage root, copies each top-level entry into the target and deletes the
     * original. Cancellation and free space are checked before each entry. Returns false if any
     * entry lacked space or failed to copy, even when later roots were still processed.
     */
    final boolean moveFilesToCurrentStorage() {
        // The cancel flag is reset on the main thread when each move is confirmed. It is set only
        // by the progress dialog's cancel listener.
        List<String> oldDirs = new ArrayList<String>();
        // Starts true and can only turn false, so one failure anywhere makes the whole move report
        // failure.
        boolean isSuccess = true;
        
        String bookStorePath = "";
        
        // Held while reading the rows so the main thread cannot clear and refill the list during
        // the scan.
        synchronized (adapter.items) {
        for(int intIndex = 1; intIndex < listView.getAdapter().getCount(); intIndex++) {
            //先頭の見出し項目を除いて、現在の保存先を探す
            DownloadTargetItem selectableItem = (DownloadTargetItem)listView.getItemAtPosition(intIndex);
            if(selectableItem.path.equals(MGFileManager.getSdCardState())) {
                bookStorePath = selectableItem.path;
                // Records the target's label up front, so a later out-of-space stop can name it in
                // the error message.
                failedPath = selectableItem.label;
                break;
            }
        }
        }
        
        // Every storage root except the current target becomes a source;
        // MGFileManager.getStorageRoots decides which roots exist.
        for (String path : MGFileManager.getStorageRoots()) {
            if (!path.equals(MGFileManager.getSdCardState())) {
                oldDirs.add(path);
            }
        }
        // 失敗・中断時はそのディレクトリの残りを飛ばし、次のディレクトリへ進む
        for (String path : oldDirs) {
            File f = new File(path);
            File[] children = f.listFiles();
            // listFiles returns null when the path is not a readable directory, so such a root is
            // skipped without counting as a failure.
            if (null == children) {
                continue;
            }
            for (File child : children) {
                // Checked before each entry. After a cancel, the remaining roots are still visited
                // but each breaks at its first entry, and isSuccess keeps its value, so a
                // cancelled run can still return true.
                if (cancelled) {
                    break;
                }
                try {
                    // Free space at the target is measured again before every entry, so earlier
                    // copies are accounted for. For example, 500 available and an entry needing
                    // 600 stops this root.
                    long availableSize = FileUtils.getAvailableSpace(bookStorePath);
                    long requiredSize = MGFileManager.computeSize(child);
                    // A space shortfall stops only the current root; failedPath keeps the target's
                    // label set above.
                    if (availableSize < requiredSize) {
                        isSuccess = false;
                        break;
                    }
                    // The copy comes before the delete, so an IOException from the copy leaves the
                    // original in place.
                    MGFileManager.copyDirectory(child.getAbsolutePath(), bookStorePath);
                    MGFileManager.deleteFileAndBackup(child.getAbsolutePath());
                } catch (IOException e) {
                    isSuccess = false;
                    // null here makes onPostExecute show the generic error instead of naming the
                    // target.
                    failedPath = null;
                    break;
                }
            }
        }
        // True only if no root hit a space shortfall or an IOException.
        return isSuccess;
    }

    /**
     * Takes the managers from the application, inflates the layout, and sets up the list and its
     * click handler. The list is first filled by showWaitThenRefresh from onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        preferenceManager = PublisPreferenceManager.getInstance();
        PBApplication application = (PBApplication) getApplication();
        downloadManager = application.getDownloadManager();
        downloadServiceManager = application.getDownloadServiceManager();
        // dialogManager owns the checking progress dialog that showWaitThenRefresh opens and
        // onDestroy dismisses.
        dialogManager = new MGDialogManager(this);

        purchaseContentsManager = application.getPurchaseContentsManager();
        
        setContentView(R.layout.setting_download_target);

        // The layout supplies its own title view under android.R.id.title.
        TextView title = (TextView) findViewById(android.R.id.title);
        title.setText(getString(R.string.setting_download_target));

        //UIの設定

        adapter = new DownloadTargetItemListAdapter(SettingDownloadTargetActivity.this);
        listView = (ListView) findViewById(R.id.download_target_list);
        // The adapter starts empty; rows appear only after a rebuild.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener( new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only storage rows reach this handler, since isEnabled returns false for the
                // header.
                DownloadTargetItem item = (DownloadTargetItem) ((ListView) parent).getItemAtPosition(position);
                String bookStorePath = MGFileManager.getSdCardState();          
                // An available row either becomes the new target or, if it is already current,
                // just closes the screen; nothing is saved when the choice is unchanged.
                if (isPathAvailable(item.path)) {
                    if (!bookStorePath.equals(item.path)) {
                        // Written and saved before the toast and finish(), so the choice is
                        // persisted when the screen closes.
                        preferenceManager.setValue(R.string.setting_key_download_target, item.path);
                        preferenceManager.save();
                        final Toast toast = Toast.makeText(getApplicationContext(), R.string.setting_download_target_target_changed, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    finish();
                } else {
                    // For an unavailable row, the warning appears only while resumed and only if
                    // the current target is also unavailable; otherwise the tap just rebuilds the
                    // list.
                    if (resumed) {
                        if ((null == storageDialog || !storageDialog.isShowing()) && !isPathAvailable(MGFileManager.getSdCardState())) {
                            storageDialog = MGDialogManager.showSingleButtonAlertDialogWithFlag(SettingDownloadTargetActivity.this,
                                    getString(R.string.setting_download_target_invalid_storage), getString(R.string.dialog_ok), false, null);
                            storageDialog.setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface arg0) {
                                    storageDialog = null;
                                }
                            });
                        }
                    }
                    // Rebuilt synchronously on the main thread, without the two-second wait or the
                    // busy check of showWaitThenRefresh.
                    synchronized (adapter.items) {
                    adapter.items.clear();
                    
                    StorageType[] types = MGFileManager.getStorageTypes();
                            
                    Set<String> processedDirs = new HashSet<String>();
                    // Holds the header row, built the same way as in the other rebuilds.
                    DownloadTargetItem mempry_null;
        
                    // 見出し項目
                    String string = adapter.activity.getResources().getString(R.string.setting_download_target_list);
                    mempry_null = new DownloadTargetItem(
                        adapter.activity.getApplicationContext(),
                        string,
                        null, DownloadTargetItem.ViewType.NamePlate, false, false);

                    adapter.items.add(mempry_null);
            
                    // Each type's numbering starts after the numbered rows already present.
                    for (StorageType type : types) {
                        List<DownloadTargetItem> typeItems = adapter.createItems(
                            type, processedDirs, adapter.countNumbered());
                        adapter.items.addAll(typeItems);
                    }
                    }
                    adapter.notifyDataSetChanged();
        
                    // Same sync button rules as in showWaitThenRefresh.
                    Button btnSync = (Button)findViewById(R.id.device_sync);
                    Intent intentResume = getIntent();
                    if(null == intentResume.getExtras() || false == intentResume.getExtras().containsKey("Setting")) {
                        // "Setting" の指定がない場合はボタンを変更しない
                    } else {
                        boolean canSync = intentResume.getExtras().getBoolean("Setting");
                        if(false == canSync) {
                            btnSync.setVisibility(Button.INVISIBLE);
                            btnSync.setEnabled(false);
                        } else {
                            // The header is excluded. For example, three rows give two storage
                            // targets and the button is shown.
                            int dirvecnt = adapter.items.size() - 1;
                            boolean bsync = dirvecnt < 2 ? false : true;                     
                            if(false == bsync) {
                                btnSync.setVisibility(Button.INVISIBLE);
                                btnSync.setEnabled(false);
                            } else {
                                btnSync.setVisibility(Button.VISIBLE);
                                btnSync.setEnabled(true);
                                btnSync.setText(R.string.setting_download_target_all_move);
                                // The listener is rebuilt along with the list.
                                btnSync.setOnClickListener(new OnClickListener(){
                                    public void onClick(View v) {
                                        
                                        if(null != moveConfirmDialog) {
                                            return;
                                        }
                                        
                                        // 現在の保存先の表示名を探す
                                        String bookStorePath = MGFileManager.getSdCardState();
                                        String bookStoreName = "";
                                        
                                        for(int intIndex = 1; intIndex < listView.getAdapter().getCount(); intIndex++) {
                                            //先頭の見出し項目を除く
                                            DownloadTargetItem selectableItem = (DownloadTargetItem)listView.getItemAtPosition(intIndex);
                                            if(selectableItem.path.equals(bookStorePath)) {
                                                bookStoreName = selectableItem.label;
                                                break;
                                            }
                                        }
                                        
                                        String strOk     = getString(R.string.setting_download_target_no);
                                        String strTitle  = getString(R.string.setting_download_target_yes);
                                        String strAlert  = getString(R.string.setting_download_target_all_move_message,bookStoreName);

                                        // リスナーにより処理分岐を行う。
                                        MGDialogManager$TwinBtnAlertDlgListener alertListener = new MGDialogManager$TwinBtnAlertDlgListener() {
                                            // 選択結果を処理する。
                                            public final void onResult(boolean flag) {
                                                if (flag) {
                                                    // Reset so an earlier cancel does not end this run
                                                    // at once.
                                                    cancelled = false;
                                                    progressDialog = MGDialogManager.createCancellableProgressDialog(SettingDownloadTargetActivity.this, 
                                                                    getString(R.string.setting_download_target_moving_message), true,
                                                                    new OnCancelListener() {
                                                                        public void onCancel(DialogInterface dialog) {
                                                                            cancelled = true;
                                                                            MGDialogManager.showSingleButtonAlertDialog(SettingDownloadTargetActivity.this, 
                                                                                    getString(R.string.setting_download_target_move_cancel), getString(R.string.dialog_ok), null);
                                                                        }
                                                            });
                                                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(DialogInterface dialog) {
                                                             progressDialog = null;
                                                        }
                                                    });
                                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                                    
                                                    progressDialog.show();
                    
                                                    // 別スレッドで、実行を行う。
                                                    AsyncTask<Void, Void, Boolean> task1 = new AsyncTask<Void, Void, Boolean>() {
        
                                                        @Override
                                                        protected Boolean doInBackground(Void... arg0) {
                                                        
                                                            // 保留中のダウンロードリクエストをリトライ
                                                            retryPendingTasks();
                                                            // The raised priority applies to the move only.
                                                            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                                                            return moveFilesToCurrentStorage();
                                                        }
        
                                                        @Override
                                                        protected void onPostExecute(Boolean result) {
                                                            // No completion notice is shown after a cancel.
                                                            if (result.booleanValue()) {
                                                                if (!cancelled) {
                                                                    if (progressDialog != null) {
                                                                        progressDialog.dismiss();
                                                                    }
                                                                    MGDialogManager.showSingleButtonAlertDialog(SettingDownloadTargetActivity.this,
                                                                            getString(R.string.setting_download_target_move_complete), getString(R.string.dialog_ok), null);
                                                                }
                                                            } else {
                                                                if (progressDialog != null) {
                                                                    progressDialog.dismiss();
                                                                }
                                                                // null selects the generic error text; otherwise the
                                                                // target's label is shown.
                                                                if (null == failedPath || "".equals(failedPath)) {
                                                                    MGDialogManager.showSingleButtonAlertDialog(SettingDownloadTargetActivity.this,
                                                                            getString(R.string.setting_download_target_move_etc_error), getString(R.string.dialog_ok), null);
                                                                } else {
                                                                    MGDialogManager.showSingleButtonAlertDialog(SettingDownloadTargetActivity.this,
                                                                            getString(R.string.setting_download_target_move_error, failedPath), getString(R.string.dialog_ok), null);
                                                                }
                                                            }
                                                        }
                                                    };
                                                    task1.execute();
                                                }               
                                            }
                            
                                        };
                                        // Cleared by its dismiss listener, after which a tap on
                                        // the button can open it again.
                                        moveConfirmDialog = MGDialogManager.showTwinButtonAlertDialog(SettingDownloadTargetActivity.this,
                                                    strAlert,strTitle,strOk,alertListener);
                                        moveConfirmDialog.setOnDismissListener(new OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface arg0) {
                                                moveConfirmDialog = null;
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
                    // Restarts the back-key guard after the rebuild.
                    backPressed = false;
                }
            }
        });
    }

    /**
     * Cancels pending refresh work and closes the checking dialog.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A null token removes every queued callback and message, so the two-second and 500 ms
        // runnables cannot touch the views after destruction.
        handler.removeCallbacksAndMessages(null);
        dialogManager.dismissProgressDialog();
    }
    
    /**
     * Only the back key is intercepted, and only while the current target is unavailable;
     * otherwise the default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                if (!isPathAvailable(MGFileManager.getSdCardState())) {
                    // Second press: tells the app to finish the storage-update flow, then closes
                    // this screen.
                    if (backPressed) {
                        
                        Context context = getApplicationContext();
                        Intent intentFinish = new Intent( "com.talbeza.android.sh_bleachStorageManager.ACTION_STORAGE_UPDATE_RESULT_FINISH_REQUEST" );
                        // Limits the broadcast to this app's package, so only the app's own
                        // receivers get the finish request.
                        intentFinish.setPackage( context.getPackageName() );
                        context.sendBroadcast( intentFinish );
                        finish();
                    } else {
                        // The first press only shows a guard message and consumes the event; the
                        // flag arms the second press.
                        final Toast toast = Toast.makeText(getApplicationContext(), R.string.setting_download_target_backkey_guard_message, Toast.LENGTH_SHORT);
                        toast.show();
                        backPressed = true;
                        return true;
                    }
                }
                // After the second press, finish() has been called and the event still falls
                // through to the default handler.
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Undoes what onResume set up: the warning is closed, the receiver removed and the file
     * manager's storage flags switched off.
     */
    @Override
    protected void onPause()
    {
        resumed = false;
        // Dismissed and cleared so the next resume can show a fresh warning.
        if (null != storageDialog && storageDialog.isShowing()) {
            storageDialog.dismiss();
        }
        storageDialog = null;
        super.onPause();
        if (null != storageReceiver)
        {
            // Paired with the registration in onResume; setting the field to null keeps a later
            // onPause from unregistering it twice.
            unregisterReceiver(storageReceiver);
            storageReceiver = null;
        }
        ((PBApplication) getApplication()).getFileManager().setStorageFlags(false);
    }

    /**
     * Marks the activity resumed, enables the storage flags, starts a refresh, and listens for
     * storage updates until onPause.
     */
    @Override
    protected void onResume()
    {
        
        // Set before the refresh is posted, so the deferred rebuild is allowed to show the
        // invalid-storage warning.
        resumed = true;
        ((PBApplication) getApplication()).getFileManager().setStorageFlags(true);
        super.onResume();

        // The refresh is posted and delayed, so it runs after this method returns and after the
        // receiver below is registered.
        showWaitThenRefresh();

        // Each storage update broadcast restarts the whole wait-then-refresh sequence, including a
        // new checking dialog.
        storageReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                showWaitThenRefresh();
            }
        };
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver; the
        // filter comes from MGFileManager.
        registerReceiver(storageReceiver, MGFileManager.getUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        
    }

    /**
     * One row of the list: either the header, or a storage target with its display label and path.
     */
    static class DownloadTargetItem {
        /**
         * The ordinal doubles as the adapter's view type, so the order here defines the type
         * numbers.
         */
        static enum ViewType{NamePlate, Item};
        /**
         * Two, and returned by getViewTypeCount, so recycled views are only reused within their
         * own layout.
         */
        public static final int VIEW_TYPE_COUNT = ViewType.values().length;
        final Context context;
        final String label;
        /**
         * null for the header. For storage rows it is the unstripped path from MGFileManager,
         * compared with getSdCardState to find the current target.
         */
        final String path;
        final ViewType viewType;
        /**
         * True only for rows of types flagged in storageExternalFlags; countNumbered counts these
         * to pick the next number.
         */
        final boolean numbered;
        /**
         * Storage rows are created selectable and the header is not; isEnabled and the title
         * colour both follow this flag.
         */
        final boolean selectable;

        public DownloadTargetItem(Context context, String label, String path,
                ViewType viewType, boolean numbered, boolean selectable) {
            this.context = context;
            this.label = label;
            this.path = path;
            this.viewType = viewType;
            this.numbered = numbered;
            this.selectable = selectable;
        }
        /**
         * Inflated without a parent view, so the root element's layout attributes are not resolved
         * against the list.
         */
        final View inflateLayout(int layoutResourceId) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(layoutResourceId, null);
        }
        /**
         * Leaves the view untouched when the label is null or the layout lacks the view id.
         */
        final void setLabelText(View convertView, int labelId) {
            String string = label;
            TextView dt = (TextView) convertView.findViewById(labelId);
            if (null != dt && null != string) {
                dt.setText(string);
            }
        }
    }
    /**
     * Backs the ListView with the items list. Rebuilds fill items through createItems and
     * countNumbered, and the activity calls notifyDataSetChanged afterwards.
     */
    static class DownloadTargetItemListAdapter extends BaseAdapter {
        /**
         * Changed only inside synchronized blocks on this list; the adapter's getters read it
         * without the lock on the main thread.
         */
        final ArrayList<DownloadTargetItem> items = new ArrayList<DownloadTargetItem>();
        final SettingDownloadTargetActivity activity;
        public DownloadTargetItemListAdapter( SettingDownloadTargetActivity context ) {
            super();
            activity = context;
        }
        /**
         * Returns the next number to use: the count of numbered rows plus one. For example, no
         * numbered rows gives 1, and two give 3.
         */
        final int countNumbered() {
            int rc = 0;
            for (DownloadTargetItem target : items) {
                if (target.numbered) {
                    rc++;
                }
            }
            return rc + 1;
        }
        /**
         * Builds the rows for one storage type from MGFileManager.getStoragePaths, skipping paths
         * whose mount point was already used and numbering rows from startingNumber when the type
         * is numbered. Each new mount point is added to processed, which the caller shares across
         * types.
         */
        final List<DownloadTargetItem> createItems(StorageType type, Set<String> processed, int startingNumber) {
            List<DownloadTargetItem> rc = new ArrayList<DownloadTargetItem>();
            // A null path list is logged and yields an empty list, so the type simply does not
            // appear on screen.
            List<String> paths = MGFileManager.getStoragePaths(type);
            int labelId = storageLabelIds.get(type);
            String string = activity.getString(labelId);
            // Unboxing the map value, like the label lookup above, throws if the type has no
            // entry.
            boolean numbered = storageExternalFlags.get(type);
            if (null == paths) {
                Log.e("PUBLIS", "error DownloadTargetItemListAdapter#createListItems paths = null");
            } else {
                for (String path : paths)
                {
                    // Strips a trailing fallbackStoragePath and then a trailing defaultStoragePath
                    // to get the mount point used for de-duplication; the row keeps the unstripped
                    // path. When neither suffix ends with the other, M plus defaultStoragePath and
                    // M plus fallbackStoragePath both reduce to M, so only the first is listed.
                    String mountPoint = path;
                    if (mountPoint.endsWith(MGFileManager.fallbackStoragePath))
                        mountPoint = mountPoint.substring(0,
                                mountPoint.length() - MGFileManager.fallbackStoragePath.length());
                    if (mountPoint.endsWith(MGFileManager.defaultStoragePath))
                        mountPoint = mountPoint.substring(0,
                                mountPoint.length() - MGFileManager.defaultStoragePath.length());
                    // A duplicate mount point is skipped without using up a number.
                    if (processed.contains(mountPoint))
                    {
                        continue;
                    }
                    processed.add(mountPoint);
                    StringBuilder label = new StringBuilder(string);
                    if (numbered)
                    {
                        // Post-increment: with startingNumber 1, two numbered paths get the prefix
                        // followed by 1 and 2.
                        label.append(startingNumber++);
                    }
                    // Every row built here is a selectable Item carrying the type's numbered flag.
                    rc.add(new DownloadTargetItem(activity.getApplicationContext(), label.toString(), path,
                            DownloadTargetItem.ViewType.Item, numbered, true));
                }
            }
            return rc;
        }
        public int getCount() {
            return items.size();
        }
        public Object getItem( int position ) {
            return items.get( position );
        }
        /**
         * Positions double as ids, so an id refers to whatever row sits at that position after a
         * rebuild.
         */
        public long getItemId( int position ) {
            return position;
        }
        /**
         * Returns 0 for the header and 1 for storage rows, by enum order.
         */
        public int getItemViewType(int position ) {
            DownloadTargetItem item = items.get(position);
            return item.viewType.ordinal();
        }
        public int getViewTypeCount() {
            return DownloadTargetItem.VIEW_TYPE_COUNT;
        }
        /**
         * Disables clicks on the header row, which keeps its null path out of the click handler.
         */
        public boolean isEnabled(int position) {
            return items.get(position).selectable;
        }
        /**
         * convertView is only reused within a view type, as getItemViewType ensures, so a recycled
         * view already has the right layout.
         */
        public View getView( int position, View convertView, ViewGroup parent ) {
            DownloadTargetItem item = items.get(position);
            switch(item.viewType) {
            case NamePlate:
                if (convertView == null) {
                    convertView = item.inflateLayout(R.layout.setting_download_target_nameplate);
                }
                item.setLabelText(convertView, R.id.download_target_parent);
                break;
            case Item:
                if (convertView == null) {
                    convertView = item.inflateLayout(R.layout.setting_download_target_item);
                }
                item.setLabelText(convertView, android.R.id.title);

                boolean selectable = item.selectable;
                // Both branches set a colour, so a recycled view never keeps the colour of its
                // previous row.
                TextView tv = (TextView) convertView.findViewById(android.R.id.title);
                if (tv != null) {
                    if (selectable) {
                        tv.setTextColor(item.context.getResources().getColor(R.color.setting_enable));
                    }
                    else {
                        tv.setTextColor(item.context.getResources().getColor(R.color.setting_disable));
                    }
                }

                // 保存先の容量を表示する
                String path = item.path;
                TextView sizeText = (TextView) convertView.findViewById(R.id.download_target_item_size);
                if (null != sizeText) {
                    // Free space is read again from MGFileManager each time the row is bound, so a
                    // notifyDataSetChanged shows current values.
                    String sizeT = MGFileManager.formatFileSize(item.context, path);
                    sizeText.setText("(" + item.context.getString(R.string.setting_download_target_freesize) + ":" + sizeT + ")");
                }

                // 現在の保存先にチェックマークを表示する
                String bookStorePath = MGFileManager.getSdCardState();
                ImageView checkMark = (ImageView) convertView.findViewById(R.id.premier_check_mark);
                // Recomputed at bind time against getSdCardState, so the mark follows a change of
                // target after the next notifyDataSetChanged.
                if(item.path.equals(bookStorePath)) {
                    checkMark.setVisibility(ImageView.VISIBLE);
                } else {
                    checkMark.setVisibility(ImageView.GONE); //隠すが場所確保しない
                }

                break;
            // Not reached with the two current view types; an unknown type returns convertView
            // unchanged, which may be null.
            default:
                //基本はないはず。
                Log.e("PUBLIS", "DownloadTargetItem#getView mViewType invalid");
                break;
            }
            return convertView;
        }
    }
}
