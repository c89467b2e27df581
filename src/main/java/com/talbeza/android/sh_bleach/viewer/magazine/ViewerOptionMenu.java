/*
 * Handles the viewer's option-menu choices for Twitter, page jump, bookmarks, orientation lock,
 * preferences and closing the menu. Every choice first closes the bottom panel and the main menu
 * of the activity's ViewMenu, and then branches on the item id. The Boolean result comes from the
 * Twitter starter, from a false return when bookmark data is missing, and is true otherwise.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.twitter.TwitterStarter;
import com.talbeza.android.sh_bleach.viewer.common.ActivityOrientationController;
import com.talbeza.android.sh_bleach.viewer.common.BookMarkDialog;
import com.talbeza.android.sh_bleach.widget.PopupOptionMenu;

public class ViewerOptionMenu {
    /**
     * 関連付いているViewerActivity
     */
    MGViewerActivity activity;

    /**
     * オプションメニュー
     */
    PopupOptionMenu popupMenu;

    /* メニュー */
    Menu menu;

    /**
     * オリエンテーションコントローラ
     */
    ActivityOrientationController orientationController;

    /**
     * The orientation controller is created once for this activity and reused by every lock
     * toggle.
     */
    public ViewerOptionMenu(MGViewerActivity act) {
        this.activity = act;
        orientationController = new ActivityOrientationController(act);
    }

    /**
     * メニュー要素指定
     *
     * @param item 選択された要素
     * @return 処理結果
     */
    public final boolean handleItemSelected(MenuItem item) {
        boolean result = true;
        // The bottom panel is closed before hide, because hide does nothing while the bottom panel
        // is showing.
        activity.viewManager.getViewMenu().hideBottomPanel();
        activity.viewManager.getViewMenu().hide();

        Intent intent;
        Class<?> clazz;

        int itemId = item.getItemId();
        switch (itemId) {
        case R.id.menu_twitter:
            result = TwitterStarter.startTwitter(activity);
            break;

        case R.id.menu_jump_page:
            activity.viewManager.hideAllPanels();
            final ViewMenu menu = activity.viewManager.getViewMenu();
            // The dialog is stored on ViewMenu, and the dismiss listener clears it, so the field
            // is non-null only while a page switcher is open.
            menu.pageSwitcher = new PageSwitcherDialog(menu.activity);
            menu.pageSwitcher.show();
            menu.pageSwitcher.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    menu.pageSwitcher = null;
                }
            });
            break;

        case R.id.menu_bookmark:
            activity.viewManager.hideAllPanels();
            // 表示しているコンテンツの書籍情報をConfigから取得する
            Config config = Config.getInstance();
            BookInfo bookInfo = (BookInfo) config.getObject("BookInfo", null);
            if (bookInfo == null) {
                Log.e("PUBLIS", "ViewerOptionMenu#handleBookmark bookInfo is null");
                // When no BookInfo is found, the method returns false at once and no dialog is
                // started.
                return false;
            }
            // The dialog's collaborators are passed through a static setter before launch rather
            // than through the intent, so they must be set before startActivityForResult.
            BookMarkDialog.setDependencies(new MGViewerActivity$BookMarkDialogRequest(activity), bookInfo,
                    activity.purchaseManager6, activity.databaseManager, activity.syncManager);
            intent = new Intent();
            intent.setPackage(activity.getPackageName());
            clazz = BookMarkDialog.class;
            intent.setClass(activity, clazz);
            // GL pausing is switched off before the bookmark activity starts.
            activity.glSurfaceView.setUseGLPause(false);
            // The result comes back to the activity under REQUEST_BOOKMARK.
            activity.startActivityForResult(intent, MGViewerActivity.REQUEST_BOOKMARK);
            break;

        case R.id.menu_lock_orientation:
            orientationController.toggleOrientationLock();
            break;

        case R.id.menu_preference:
            activity.viewManager.hideAllPanels();
            activity.startActivity(new Intent(activity, MGPreferenceActivity.class));
            break;

        case R.id.menu_close_menu:
            activity.viewManager.hideAllPanels();
            // Closing goes through the GL surface's handler as a scheduled command rather than a
            // direct call.
            activity.glSurfaceView.handler.scheduleWithValue(38, 0);
            break;

        // Unknown item ids still return true after the menus have been hidden.
        default:
            break;
        }

        return result;
    }


}
