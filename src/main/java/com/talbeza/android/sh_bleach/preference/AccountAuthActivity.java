/*
 * Hosts the account authentication flow. onCreate gets the shared managers from the application
 * and builds a scene controller by class name. It then shows a blocking message when purchase info
 * is pending, waits behind a progress dialog until syncs and downloads stop, or builds the scene
 * at once. Scenes are views stacked in one FrameLayout; the back key lets the current handler act
 * first, then removes the top view and may pop the scene. The dialog helpers close both the
 * tracked alert and the progress dialog before showing a new one. Device list requests go through
 * the connection and report through an Observable executor.
 */
package com.talbeza.android.sh_bleach.preference;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListenerWithCancel;
import com.talbeza.android.sh_bleach.common.MGDialogManager$TwinBtnAlertDlgListenerWithCancel;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.util.AnimationUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Observer;

public class AccountAuthActivity extends CustomActivity {
    /**
     * The alert-style dialog currently tracked; most show helpers dismiss it before replacing it,
     * and onDestroy dismisses it.
     */
    private Dialog dialog = null;
    private ProgressDialog progressDialog = null;
    /**
     * Observer from the wait path, kept so onDestroy can detach it if the activity is destroyed
     * while still waiting.
     */
    private Observer waitObserver = null;
    FrameLayout contentLayout;
    AccountAuthConnection connection;
    /**
     * Bound to the looper of the thread that constructs the activity; the wait loop and scene
     * build are posted through it.
     */
    final Handler handler = new Handler();
    AccountAuthSceneController sceneController;
    MGAccountManager accountManager;
    MGDownloadManager downloadManager;
    MGPurchaseContentsManager purchaseContentsManager;
    SyncManager syncManager;
    MGDownloadServiceManager downloadServiceManager;
    NetworkConnection networkConnection;

    /**
     * Detaches the observer from the three managers it was added to in onCreate. It can run on
     * wait end, on dialog cancel and in onDestroy, so it may be called more than once for the same
     * observer.
     */
    static void removeObservers(AccountAuthActivity activity, Observer observer) {
        activity.syncManager.removeObserver(observer);
        activity.purchaseContentsManager.deleteObserver(observer);
        activity.downloadServiceManager.deleteObserver(observer);
    }

    /**
     * Called before every wait check, both the first posted one and each delayed one, so
     * isSyncFinished reads status refreshed just before.
     */
    static void refreshManagers(AccountAuthActivity activity) {
        activity.syncManager.updateStatus();
        activity.purchaseContentsManager.updateStatus();
        activity.downloadManager.updateStatus();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        PBApplication pBApplication = (PBApplication) getApplication();
        this.purchaseContentsManager = pBApplication.getPurchaseContentsManager();
        this.syncManager = pBApplication.getSyncManager();
        this.downloadManager = pBApplication.getDownloadManager();
        this.downloadServiceManager = pBApplication.getDownloadServiceManager();
        this.accountManager = pBApplication.getAccountManager();
        this.networkConnection = pBApplication.getNetworkConnection();
        this.connection = new AccountAuthConnection(this, pBApplication.getDid(), pBApplication.getAccountManager());
        // The scene controller is built only when none is set yet.
        if (this.sceneController == null) {
            try {
                // The class name is the package name with the resource string appended; for
                // example, package a.b and resource .x.Scene give a.b.x.Scene. The class must be
                // an AccountAuthSceneController with an accessible no-argument constructor.
                this.sceneController = (AccountAuthSceneController) Class.forName(new StringBuilder(String.valueOf(getPackageName())).append(getResources().getString(R.string.accountauth_scene_controller)).toString()).newInstance();
            } catch (ClassNotFoundException e) {
                Log.w("PUBLIS", new StringBuilder("AccountAuthActivity :").append(e.getClass().getName()).append(":").append(e.getMessage() != null ? e.getMessage() : "").toString());
                e.printStackTrace();
            } catch (InstantiationException e) {
                Log.w("PUBLIS", new StringBuilder("AccountAuthActivity :").append(e.getClass().getName()).append(":").append(e.getMessage() != null ? e.getMessage() : "").toString());
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Log.w("PUBLIS", new StringBuilder("AccountAuthActivity :").append(e.getClass().getName()).append(":").append(e.getMessage() != null ? e.getMessage() : "").toString());
                e.printStackTrace();
            } finally {
                // Each catch only logs, and this finally turns any failure to create the
                // controller into a RuntimeException, so onCreate never goes on with a null
                // controller.
                if (this.sceneController == null) {
                    throw new RuntimeException("AccountAuthActivity :failed to create instance of mController.");
                }
            }
        }
        boolean initScene;
        // A forced scene from the intent skips the pending-purchase check; otherwise pending
        // purchase info shows a message whose listener finishes the activity on either button.
        if (!this.sceneController.isForcedScene(getIntent()) && this.purchaseContentsManager.hasBuyContentsInfo()) {
            showMessageById(R.string.accountauth_msg_cancel_request_ordering, new AccountAuthActivity$1(this));
            initScene = false;
        } else if (!isSyncFinished()) {
            // Wait for running syncs and downloads to finish before showing the scene.
            AccountAuthActivity$2 observer = new AccountAuthActivity$2(this);
            this.waitObserver = observer;
            this.syncManager.addObserver(observer);
            this.purchaseContentsManager.addObserver(observer);
            this.downloadServiceManager.addObserver(observer);
            // The wait dialog is cancelable; cancelling it detaches the observer and finishes the
            // activity.
            showProgressDialog(getString(R.string.accountauth_msg_stay_aminuts), new AccountAuthActivity$3(this, observer), true);
            // Starts the check loop at once instead of waiting for a notification, so the wait can
            // end even if no manager reports again.
            this.handler.post(new AccountAuthActivity$4(this, observer));
            initScene = false;
        } else {
            initScene = true;
        }
        if (initScene) {
            initContentScene();
        }
    }

    private void showProgressDialog(String str, DialogInterface.OnCancelListener onCancelListener, boolean cancelable) {
        // Both dialogs are closed first, so a new progress dialog never sits on top of an older
        // dialog.
        dismissDialog();
        dismissProgressDialog();
        this.progressDialog = MGDialogManager.createProgressDialog(this);
        this.progressDialog.setCancelable(cancelable);
        this.progressDialog.setMessage(str);
        this.progressDialog.setOnCancelListener(onCancelListener);
        this.progressDialog.show();
    }

    final void initContentScene() {
        // Once the layout exists, further calls do nothing, so the scene is set up at most once.
        if (this.contentLayout == null) {
            this.contentLayout = new FrameLayout(this);
            setContentView(this.contentLayout);
            AccountAuthSceneController accountAuthSceneController = this.sceneController;
            if (!(this instanceof AccountAuthActivity)) {
                new ClassCastException("passed activity is not AccountAuthActivity.");
            }
            // The controller holds the activity only weakly, so it does not keep a destroyed
            // activity alive.
            accountAuthSceneController.activityRef = new WeakReference(this);
            this.sceneController.handleIntent(getIntent());
        }
    }

    /**
     * Starts the device list request and returns the executor at once. The parameter map holds
     * accountId under key 0 and password under key 1.
     */
    protected final AccountAuthActivity$DeviceListAsyncTaskExecutor requestDeviceList(String accountId, String password) {
        AccountAuthActivity$DeviceListAsyncTaskExecutor deviceListAsyncTaskExecutor = new AccountAuthActivity$DeviceListAsyncTaskExecutor(this);
        deviceListAsyncTaskExecutor.deviceListResponse = null;
        AccountAuthConnection accountAuthConnection = deviceListAsyncTaskExecutor.activity.connection;
        AccountAuthActivity$DeviceListAsyncTaskExecutor$1 resultListener = new AccountAuthActivity$DeviceListAsyncTaskExecutor$1(deviceListAsyncTaskExecutor);
        AccountAuthConnection$8 accountAuthConnection$8 = new AccountAuthConnection$8(accountAuthConnection);
        HashMap hashMap = new HashMap();
        hashMap.put(Integer.valueOf(1), password);
        hashMap.put(Integer.valueOf(0), accountId);
        // The task is started and this method returns without waiting for the result.
        new AccountAuthConnection$AccountAuthConnTask(accountAuthConnection).start(accountAuthConnection$8, resultListener, hashMap);
        // Observers added after the result has arrived still receive it, because the executor's
        // addObserver replays a stored response.
        return deviceListAsyncTaskExecutor;
    }

    private void dismissDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    protected final void showErrorDialog(int i, MGDialogManager$SingleBtnAlertDlgListenerWithCancel singleBtnAlertDlgListenerWithCancel) {
        // -999 shows nothing and calls onConfirm directly, as if the button had been pressed; with
        // a null listener it does nothing at all. -24 and -17 pass the code to the error-code
        // dialog. Codes not listed get the cannot-connect message.
        switch (i) {
            case -999:
                if (singleBtnAlertDlgListenerWithCancel != null) {
                    singleBtnAlertDlgListenerWithCancel.onConfirm();
                }
                break;
            case -113:
                showMessageById(R.string.accountauth_error_reached_limit_of_changing, singleBtnAlertDlgListenerWithCancel);
                break;
            case -112:
                showMessageById(R.string.accountauth_error_device_registration_limit, singleBtnAlertDlgListenerWithCancel);
                break;
            case -104:
                showMessageById(R.string.network_error_account_lock, singleBtnAlertDlgListenerWithCancel);
                break;
            case -103:
                showMessageById(R.string.accountauth_error_not_matched_email_or_password, singleBtnAlertDlgListenerWithCancel);
                break;
            case -24:
                dismissProgressDialog();
                dismissDialog();
                this.dialog = MGDialogManager.showErrorCodeDialog(this, i, singleBtnAlertDlgListenerWithCancel);
                break;
            case -17:
                dismissProgressDialog();
                dismissDialog();
                this.dialog = MGDialogManager.showErrorCodeDialog(this, i, singleBtnAlertDlgListenerWithCancel);
                break;
            default:
                showMessageById(R.string.accountauth_error_cant_connect, singleBtnAlertDlgListenerWithCancel);
                break;
        }
    }

    /**
     * Same as showTwinButtonDialogWithCancel with canTrackDialog set to true.
     */
    protected final void showTwinButtonDialog(Context context, String message, String positiveButtonText, String negativeButtonText, MGDialogManager$TwinBtnAlertDlgListenerWithCancel twinBtnAlertDlgListenerWithCancel) {
        showTwinButtonDialogWithCancel(context, message, positiveButtonText, negativeButtonText, true, twinBtnAlertDlgListenerWithCancel);
    }

    protected final void showTwinButtonDialogWithCancel(Context context, String message, String positiveButtonText, String negativeButtonText, boolean canTrackDialog, MGDialogManager$TwinBtnAlertDlgListenerWithCancel twinBtnAlertDlgListenerWithCancel) {
        dismissProgressDialog();
        dismissDialog();
        // The fifth argument is always true here; only canTrackDialog differs between callers.
        this.dialog = MGDialogManager.showTwinButtonAlertDialogFull(context, message, positiveButtonText, negativeButtonText, true, canTrackDialog, twinBtnAlertDlgListenerWithCancel);
    }

    /**
     * True only when none of the four sync types is running, no download is in progress and no
     * purchase info is pending; any one of these keeps the wait going.
     */
    final boolean isSyncFinished() {
        return !this.syncManager.isRunning(SyncConfig$SyncType.CONTENT) && !this.syncManager.isRunning(SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND) && !this.syncManager.isRunning(SyncConfig$SyncType.MAIN_SHELF) && !this.downloadManager.isDownloading() && !this.purchaseContentsManager.hasBuyContentsInfo() && !this.syncManager.isRunning(SyncConfig$SyncType.DOWNLOAD_CONTENT_ALL);
    }

    @Override
    protected final void navigateBack() {
    }

    protected final void hideKeyboard(View view) {
        // A null view is ignored; otherwise the keyboard is hidden for the window the view is
        // attached to.
        if (view != null) {
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Only the back key is handled here; other keys, and a back press with no current handler,
        // go to the default handling.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            AccountAuthSceneHandler currentHandler = this.sceneController.getCurrentHandler();
            if (currentHandler != null) {
                // A handler that returns true consumes the key, and no view is removed.
                if (currentHandler.onKeyEvent(keyEvent)) {
                    return true;
                }
                AccountAuthActivity activity = currentHandler.getActivity();
                int childCount = activity.contentLayout.getChildCount();
                int inflatedCount = activity.sceneController.getCurrentHandler().inflatedCount;
                View topView;
                View nextView;
                boolean popScene;
                // inflatedCount is how many views the current scene has stacked. With more than
                // one, the top child is removed and the one below is shown, and the scene stays.
                // With one, the top child goes and the scene is popped. With zero, only the scene
                // is popped. A negative count does nothing. For example, with 3 children and a
                // count of 2, child 2 is removed, child 1 is shown and the count drops to 1.
                if (inflatedCount > 1) {
                    topView = activity.contentLayout.getChildAt(childCount - 1);
                    nextView = activity.contentLayout.getChildAt(childCount - 2);
                    popScene = false;
                } else if (inflatedCount == 1) {
                    topView = activity.contentLayout.getChildAt(childCount - 1);
                    // With a single child there is nothing below to show.
                    nextView = childCount > 1 ? activity.contentLayout.getChildAt(childCount - 2) : null;
                    popScene = true;
                } else if (inflatedCount == 0) {
                    topView = null;
                    nextView = null;
                    popScene = true;
                } else {
                    topView = null;
                    nextView = null;
                    popScene = false;
                }
                activity.removeViewFromScene(topView);
                showView(nextView);
                if (popScene) {
                    activity.sceneController.popScene();
                }
                activity.sceneController.handlers.size();
                // Decremented on the handler fetched at the start, even when its scene has just
                // been popped.
                currentHandler.inflatedCount--;
                // While scenes remain the key is consumed; once none are left it falls through to
                // the default back handling.
                if (this.sceneController.handlers.size() > 0) {
                    return true;
                }
            }
        }
        return super.onKeyDown(i, keyEvent);
    }

    final void removeViewFromScene(View view) {
        if (view != null) {
            // Any running animation is cleared before the view is removed; a null view is ignored.
            AnimationUtils.clearViewAnimation(view);
            this.contentLayout.removeView(view);
        }
    }

    /**
     * Stops any animation, raises the view to the top of the FrameLayout and makes it visible. A
     * null view is ignored.
     */
    static void showView(View view) {
        // Clearing the animation first keeps a pending hide or move animation from acting on the
        // view after it is brought forward.
        if (view != null) {
            AnimationUtils.clearViewAnimation(view);
            view.bringToFront();
            view.setVisibility(View.VISIBLE);
        }
    }

    protected final View getTopView() {
        // With no children the index is -1, and getChildAt returns null.
        return this.contentLayout.getChildAt(this.contentLayout.getChildCount() - 1);
    }

    protected final void dispatchToSceneController(Class<?> cls, Object obj) {
        this.sceneController.openScene(cls, obj);
    }

    /**
     * Null and empty both show the missing-mail-address message and return false; any other
     * string, even one of only spaces, returns true.
     */
    protected final boolean isRequiredFieldFilled(String str) {
        if (str == null) {
            showMessageById(R.string.accountauth_error_no_mailaddress, null);
            return false;
        } else if (str.length() != 0) {
            return true;
        } else {
            showMessageById(R.string.accountauth_error_no_mailaddress, null);
            return false;
        }
    }

    public final void showProgressMessage(String str) {
        // Not cancelable and has no cancel listener, so it stays up until dismissProgressDialog or
        // another show helper closes it.
        showProgressDialog(str, null, false);
    }

    protected final void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // Cleared even when it was not showing, so the next show always creates a fresh dialog.
        this.progressDialog = null;
    }

    protected final void showSingleButtonMessage(String str, MGDialogManager$SingleBtnAlertDlgListenerWithCancel singleBtnAlertDlgListenerWithCancel) {
        dismissProgressDialog();
        dismissDialog();
        this.dialog = MGDialogManager.showSingleButtonAlertDialogWithFlag(this, str, getResources().getString(R.string.signin_btn_ok), true, singleBtnAlertDlgListenerWithCancel);
    }

    protected final void showMessageById(int i, MGDialogManager$SingleBtnAlertDlgListenerWithCancel singleBtnAlertDlgListenerWithCancel) {
        showSingleButtonMessage(getResources().getString(i), singleBtnAlertDlgListenerWithCancel);
    }

    /**
     * The title is always the unregistration-failed string; the passed text becomes the body under
     * it.
     */
    protected final void showErrorMessage(String str, MGDialogManager$SingleBtnAlertDlgListenerWithCancel singleBtnAlertDlgListenerWithCancel) {
        String string = getString(R.string.accountauth_error_unregistration_failed);
        dismissProgressDialog();
        dismissDialog();
        this.dialog = MGDialogManager.showSingleButtonAlertDialogWithTitle(this, string, str, getString(R.string.signin_btn_ok), singleBtnAlertDlgListenerWithCancel);
    }

    /**
     * The date must not be null. The month is zero-based, which is the form DatePickerDialog
     * takes.
     */
    protected final void showDatePicker(String str, Date date, DatePickerDialog.OnDateSetListener onDateSetListener) {
        dismissProgressDialog();
        dismissDialog();
        // Calendar.getInstance uses the default time zone, so the picker starts on the local day
        // of the given date.
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, onDateSetListener, instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH));
        // Only a non-empty title replaces the picker's own title with the custom view; null or an
        // empty string keeps the default title.
        if (!(str == null || str.equals(""))) {
            View inflate = getLayoutInflater().inflate(R.layout.datepicker_dialog_title, null);
            ((TextView) inflate.findViewById(R.id.datepicker_dialog_title)).setText(str);
            datePickerDialog.setCustomTitle(inflate);
        }
        // Registered with the dialog manager before showing, then kept as the tracked dialog so
        // the next helper call dismisses it.
        MGDialogManager.registerDialog(datePickerDialog, this);
        datePickerDialog.show();
        this.dialog = datePickerDialog;
    }

    protected final void showListDialog(String str, CharSequence[] charSequenceArr, int i, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onClickListener2) {
        dismissProgressDialog();
        dismissDialog();
        this.dialog = MGDialogManager.showSingleChoiceDialog(this, str, charSequenceArr, i, getString(R.string.MGV_DLG_LABEL_OK), onClickListener, onClickListener2);
    }

    /**
     * Same rules as isRequiredFieldFilled, but a null or empty value shows the missing-PIN message
     * instead.
     */
    protected final boolean isSecondFieldFilled(String str) {
        if (str == null) {
            showMessageById(R.string.accountauth_error_no_pin, null);
            return false;
        } else if (str.length() != 0) {
            return true;
        } else {
            showMessageById(R.string.accountauth_error_no_pin, null);
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
        dismissProgressDialog();
        // Detaches the observer if the activity is destroyed during the wait, so the managers stop
        // notifying it; the field is cleared so the detach happens only once here.
        if (this.waitObserver != null) {
            removeObservers(this, this.waitObserver);
            this.waitObserver = null;
        }
        this.connection = null;
        this.accountManager = null;
    }
}
