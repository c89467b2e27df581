/*
 * Hosts the store tab: onCreate asks StoreViewBuilder for the screen configured for
 * R.id.product_list_view_id, fills the window with it, and passes resume, pause, destroy and the
 * back key on to it. On each onResume and onShow, the launch type stored in ProductListLaunchInfo
 * is compared with the last one handled. When it has changed, the matching tab of a
 * StoreActivityView is selected. onShow also switches the network connection to online mode before
 * that check.
 */
package com.talbeza.android.sh_bleach.store;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.main.MainActivity;

/**
 * ストアタブのActivity。StoreConfigに登録されたストア画面(R.id.product_list_view_id)を表示する。
 * コンテンツ一覧などからProductListLaunchInfoに起動種別が設定されてタブが選ばれた場合は、
 * その種別の画面を表示する。
 */
public class StoreActivity extends CustomActivity implements MainActivity.MainActivityInterface {

    /** ストア画面 */
    StoreScreenBaseView activityView = null;
    /** 表示した起動種別 */
    private StoreConfig$LaunchType shownLaunchType = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final PBApplication app = (PBApplication) getApplication();
        final int activityScreenId = R.id.product_list_view_id;
        StoreViewBuilder.BuildViewInfo info = new StoreViewBuilder.BuildViewInfo(this,
                app.getDownloadManager(), app.getFileManager(), app.getDatabaseManager(),
                app.getPurchaseContentsManager(), app.getDownloadServiceManager(), app.getTaskManager(),
                app.getNetworkConnection(), app.getAccountManager(), app.getSyncManager());
        // The screen id travels as extraData; StoreActivityView.build reads it back to choose its
        // tabs from StoreConfig.
        info.extraData = Integer.valueOf(activityScreenId);
        activityView = StoreViewBuilder.getInstance().createView(StoreConfig.getScreenType(activityScreenId), info);

        FrameLayout root = new FrameLayout(this);
        // createView may return null, in which case the activity shows an empty frame and every
        // later use of activityView checks for null first.
        if (activityView != null) {
            root.addView(activityView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setContentView(root);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activityView != null) {
            activityView.onResumeView();
        }
        showLaunchType();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (activityView != null) {
            activityView.onPauseView();
        }
    }

    @Override
    public void onDestroy() {
        if (activityView != null) {
            activityView.onStopView();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // canGoBack has already required activityView to be non-null, so the call below never sees
        // null; when nothing can go back, the key falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            return activityView.goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * ProductListLaunchInfoの起動種別が変わっていれば、その種別の画面のタブを選ぶ。
     */
    private void showLaunchType() {
        StoreConfig$LaunchType launchType = ProductListLaunchInfo.getLaunchType();
        // Equal types, including both null, mean this launch was already handled, so a tab the
        // user picked afterwards is not overridden on the next resume.
        if (launchType == shownLaunchType) {
            return;
        }
        shownLaunchType = launchType;
        // -1 is taken to mean there is no screen for this type; only a StoreActivityView has tabs
        // to select.
        int screenId = ProductListLaunchInfo.findLaunchTypeIndex();
        if (screenId != -1 && activityView instanceof StoreActivityView) {
            ((StoreActivityView) activityView).selectScreen(screenId);
        }
    }

    @Override
    public final boolean canGoBack() {
        return activityView != null && activityView.canGoBack();
    }

    @Override
    public final boolean handleStartUpNotify(MainActivity.OnStartUpNotifyInterface caller) {
        // The store tab never takes the start-up notification.
        return false;
    }

    @Override
    public final void onShow() {
        PBApplication pbApp = (PBApplication) getApplication();
        // onShow may run next to onResume, so the launch type can be checked twice; the
        // shownLaunchType comparison turns the second check into a no-op.
        pbApp.getNetworkConnection().switchToOnlineMode();
        showLaunchType();
    }

    @Override
    public final void setLoading(boolean enabled) {
        // The store screens show their own progress.
    }
}
