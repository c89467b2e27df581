/*
 * Base activity that connects each screen to application-wide services across its lifecycle.
 * onCreate attaches network and account observers, and onDestroy removes them. onResume checks
 * storage, registers a storage broadcast receiver and an event receiver, and schedules a 300 ms
 * task that enables key handling; onPause undoes all three. Until that delay passes, key events
 * are swallowed; after it they go to normal dispatch and, if unhandled, to the debug key handler.
 * Account notifications carrying an Integer unwind the screen through navigateBack.
 */
package com.talbeza.android.sh_bleach.app;

import android.content.Context;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.common.DebugUtils;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.content.CustomEventReceiver;
import com.talbeza.android.sh_bleach.main.MainActivity;
import com.talbeza.android.sh_bleach.preference.SettingDownloadTargetActivity;
import com.talbeza.android.util.ScreenShotUtil$ScreenShotProtectListener;

import java.util.Observer;

/**
 * PBで使用するActivityのベースとなるクラス。
 * Activity共通での処理をこのクラスに継承し、実装する。
 */
public class CustomActivity extends Activity {
    private ScreenShotUtil$ScreenShotProtectListener screenShotListener = null;
    /**
     * When true, onResume finishes the activity while the application reports busy; because the
     * field is volatile, writes from other threads are visible to onResume.
     */
    public volatile boolean checkStorageOnResume = true;

    /**
     * Set in onResume, then unregistered and cleared in onPause, so it is null while the activity
     * is paused.
     */
    private BroadcastReceiver receiver;
    private MGPurchaseContentsManager purchaseManager = null;
    private NetworkConnection networkConnection = null;
    private CustomEventReceiver eventReceiver = null;

    // onResumeから300[ms]経過するまではfalse
    boolean resumed = false;
    private final Handler handler = new Handler();
    /**
     * Posted in onResume and removed in onPause, so a pause within the 300 ms window leaves
     * resumed false.
     */
    private final Runnable markResumedTask = new CustomActivity$1(this);

    /**
     * On the main screen, sends back-key down and up pairs until canGoBack returns false, so each
     * simulated press must eventually make canGoBack false or the loop does not end.
     */
    protected void navigateBack() {
        if (this instanceof MainActivity.MainActivityInterface) {
            // canGoBack()がfalseになるまでバックキーを送る
            MainActivity.MainActivityInterface activityMain = (MainActivity.MainActivityInterface) this;
            while (activityMain.canGoBack()) {
                // These calls go straight to onKeyDown and onKeyUp, not through dispatchKeyEvent,
                // so the resumed gate does not block them.
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        } else {
            // メイン画面ではないとき、前画面へ戻す
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // resumedになるまでキーイベントは消費する
        if (resumed && !super.dispatchKeyEvent(e)) {
            // Reached only when resumed is true and normal dispatch did not consume the event; the
            // debug handler's result is returned.
            return DebugUtils.handleKeyEvent(this, purchaseManager, networkConnection, e);
        }
        // Before resumed is set, or when the superclass handled the event, the event is reported
        // as consumed.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PBApplication application = (PBApplication) getApplication();
        // Because the observers are added in onCreate rather than onResume, they stay active while
        // the activity is paused until onDestroy removes them.
        application.getNetworkConnection().addObserver(networkObserver);
        purchaseManager = application.getPurchaseContentsManager();
        networkConnection = application.getNetworkConnection();
        application.getAccountManager().addObserver(mainActivityObserver);
    }

    @Override
    protected void onDestroy() {
        PBApplication application = (PBApplication) getApplication();
        application.getNetworkConnection().deleteObserver(networkObserver);
        application.getAccountManager().deleteObserver(mainActivityObserver);
        // Dialog cleanup for this activity runs before super.onDestroy.
        MGDialogManager.dismissDialogsForContext(this);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Cancels a pending markResumedTask so it cannot set resumed after the pause.
        handler.removeCallbacks(markResumedTask);
        resumed = false;

        super.onPause();

        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (eventReceiver != null) {
            eventReceiver.unregister();
            eventReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PBApplication application = (PBApplication) getApplication();
        // Finishing here, before any receiver is registered, leaves both receiver fields null, so
        // the following onPause has nothing to unregister.
        if (checkStorageOnResume && application.isBusy()) {
            finish();
            return;
        }

        // ストレージの更新チェックを行う
        MGFileManager.StorageUpdateResult result = application.getFileManager().updateStorage(false);
        // ERROR always finishes the activity. SETTING_REQUEST finishes it unless this is the main
        // screen or the download-target settings screen, which continue and register receivers.
        if (result == MGFileManager.StorageUpdateResult.ERROR) {
            finish();
            return;
        } else if (result == MGFileManager.StorageUpdateResult.SETTING_REQUEST) {
            // ストレージ設定が必要な場合、MainActivityとSettingDownloadTargetActivity以外は終了する。
            if (!(this instanceof MainActivity.MainActivityInterface
                    || this instanceof SettingDownloadTargetActivity)) {
                finish();
                return;
            }
        }

        // ストレージの更新通知を受け取るReceiverを登録する
        receiver = new CustomActivity$3(this);
        // RECEIVER_NOT_EXPORTED keeps the receiver from being reachable by other apps; the action
        // filter comes from MGFileManager.
        registerReceiver(receiver, MGFileManager.getStorageIntentFilter(), Context.RECEIVER_NOT_EXPORTED);

        // Activityが再開されてから300[ms]たってresumedフラグを立てます。
        handler.postDelayed(markResumedTask, 300L);

        // A new event receiver is built on every resume and dropped on pause, so at most one is
        // registered at a time.
        eventReceiver = new CustomEventReceiver(this, application.getDatabaseManager(), application.getAccountManager());
        eventReceiver.register();
    }

    /**
     * Both observers are final fields created once per activity, so the instances passed to
     * addObserver in onCreate are the same ones passed to deleteObserver in onDestroy.
     */
    private final Observer networkObserver = new CustomActivity$5(this);


    /**
     * Integerの通知を受けるとnavigateBack()を実行します。
     */
    private final Observer mainActivityObserver = new CustomActivity$6(this);
}
