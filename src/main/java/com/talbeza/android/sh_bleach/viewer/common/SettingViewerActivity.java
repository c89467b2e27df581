/*
 * Builds a settings screen from an XML resource whose ID arrives in the intent extra "data".
 * loadPage parses the tags into a tree of SettingPage objects that hold slider, toggle, selector,
 * checkbox and initializer widgets, each tied to a preference key. Pages are shown one at a time:
 * showView pushes a page onto pageStack, and popPage reveals the page below it or finishes the
 * activity when only the root is left. Widgets write to the shared PublisPreferenceManager
 * singleton either at once or later through applyPending, which runs over the whole tree in
 * onDestroy before the values are saved. A static parent activity supplies the window that is
 * adjusted, and a broadcast receiver links the screen to the reader's loading dialog and close
 * requests.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.preference.PublisPreferenceManager;
import com.talbeza.android.sh_bleach.viewer.ibunko.DownloadFont;
import com.talbeza.android.sh_bleach.viewer.ibunko.ReaderActivity;
import com.talbeza.android.sh_bleach.widget.TapAreaIndicator;
import com.talbeza.android.sh_bleach.widget.TempCustomListView;
import com.talbeza.android.util.ScreenUtils;
import com.talbeza.android.widget.SizeChangeCatchableLinearLayout;
import com.talbeza.android.widget.SizeChangeCatchableLinearLayout$OnSizeChangedListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import com.talbeza.android.ibunko.BookInfo$FileMode;

/*
 * 設定ビュー全体の雛形となるクラス。 表示するべき設定ウィジェットがXMLファイルに記述されていて、 このオブジェクトにそれらをシリアライズ
 * してやることで動的に設定画面を作っている。 Activity では設定の元となる値を読み出し、変更・保存などを行なう。
 */

public class SettingViewerActivity extends CustomActivity {
    // 現在アクティブな設定ウィジェット
    SettingBaseWidget currentPage = null;
    // 親 Activity
    static CustomActivity parentActivity = null;
    // タッチ操作をブロックしているかどうか
    static boolean touchBlocked = false;
    /**
     * Posted by onCreate 500 ms after a rotation recreates the activity under a ReaderActivity
     * parent; it ends the period in which dispatchTouchEvent swallows every touch.
     */
    private static final Runnable unblockTouchTask = new Runnable() {
        @Override
        public final void run() {
            touchBlocked = false;
        }
    };
    /**
     * Static, so it is built once when the class loads and is shared by every instance;
     * removeCallbacks before each postDelayed leaves at most one unblock task queued.
     */
    private static final Handler handler = new Handler();

    final String logTag = "SettingViewerActivity";

    // 呼び出し&復帰識別に使うvalueのキー
    final String orientationChangedKey = "orientation_changed";
    // 他アプリに遷移する際に restore 処理が必要な場合にセットされる。
    final String changedToOtherAppKey = "changed_to_other_app";

    // 設定ページのスタック
    LinkedList<SettingBaseWidget> pageStack = null;
    // PUBLIS用設定値の取得に使う
    PublisPreferenceManager preferenceManager = null;
    // 設定スクリーン(XML)IDを格納
    int settingId;

    // 他アプリから画像を選択する際のリクエストコード
    private final int pickImageRequestCode = 0x1100;

    /**
     * Width in pixels used for every dialog-mode setContentView, computed in onCreate as
     * widthRatio times the shorter screen side.
     */
    float pageWidth;
    private final float widthRatio = 0.8F;

    /**
     * Set when the activity leaves the foreground without finishing or rotating, so that onResume
     * asks the renderer to restart; it is kept across recreation through changedToOtherAppKey and
     * cleared by popPage just before finishing.
     */
    private boolean pendingRestore = false;

    /**
     * Comes from the "asDialog" extra; when true the window gets a translucent, untitled dialog
     * theme and each page is sized to pageWidth instead of filling the window.
     */
    boolean asDialog = false;

    /**
     * Decides whether loadPage keeps the checkbox for preference R.string.setting_key_sound;
     * onCreate forces it to true whenever the screen is not a dialog.
     */
    private boolean showSoundSettings = false;

    /**
     * Window alpha applied in dialog mode, so at 0.9 whatever lies behind the window stays faintly
     * visible through it.
     */
    private final float dialogAlpha = 0.9F;

    /**
     * Holds the loading dialog that the receiver creates; it is set back to null when the dialog
     * is dismissed, and the initializer button ignores clicks while it is set.
     */
    MGDialogManager dialogManager = null;

    /**
     * Created lazily by tap-area sliders and by the initializer the first time it is needed, then
     * hidden and dropped in onPause.
     */
    TapAreaIndicator tapAreaIndicator = null;

    /**
     * Registered at the end of onCreate with ReaderActivity's intent filter and unregistered in
     * onDestroy; the null check on receiver makes deliveries that arrive after unregistration
     * return at once.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // A finishing activity ignores every action, so no dialog is opened on a closing
            // screen.
            if (isFinishing() || receiver == null) {
                return;
            }
            // A second show request while a dialog already exists is ignored, because
            // dialogManager is only replaced when it is null.
            if (intent.getAction().equals(ReaderActivity.ACTION_SHOW_LOADING_DIALOG)) {
                if (dialogManager == null) {
                    dialogManager = new MGDialogManager(context);
                    try {
                        dialogManager.showProgressDialog(null, getResources().getString(R.string.MSG_LOADING), false);
                    } catch (OutOfMemoryError oome) {
                        // Each of these failures marks the application busy and finishes this
                        // screen; dialogManager keeps its value, so later show requests are
                        // ignored too.
                        oome.printStackTrace();
                        ((PBApplication) getApplication()).markBusy();
                        finish();
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                        ((PBApplication) getApplication()).markBusy();
                        finish();
                    } catch (Resources.NotFoundException nfe) {
                        nfe.printStackTrace();
                        ((PBApplication) getApplication()).markBusy();
                        finish();
                    } catch (InflateException ie) {
                        ie.printStackTrace();
                        ((PBApplication) getApplication()).markBusy();
                        finish();
                    }
                }
            } else if (intent.getAction().equals(ReaderActivity.ACTION_DISMISS_LOADING_DIALOG)) {
                // Dismissal clears dialogManager, which lets the next show request build a new
                // dialog.
                if (dialogManager != null) {
                    dialogManager.dismissProgressDialog();
                    dialogManager = null;
                }
                // For an XMDF book, the preference manager's window is pointed back at the parent
                // activity's window once loading has finished.
                if (preferenceManager.getBookInfo() != null
                        && BookInfo$FileMode.FILEMODE_XMDF == preferenceManager.getBookInfo().fileMode) {
                    if (parentActivity != null) {
                        preferenceManager.window = parentActivity.getWindow();
                    }
                }
            } else if (intent.getAction().equals(ReaderActivity.ACTION_CLOSE_ACTIVITY)
                    || ReaderActivity.isContentActionIntent(intent)) {
                if (dialogManager != null) {
                    dialogManager.dismissProgressDialog();
                    dialogManager = null;
                }
                finish();
            }
        }
    };

    /**
     * Walks the XML once and returns the root page with every widget attached to the page whose
     * element encloses it. Example: root page, then a slider, then a nested page holding a
     * checkbox: the slider and the nested page go into the root's adapter, the checkbox into the
     * nested page's adapter, and the root comes back.
     */
    private SettingPage loadPage(int xmlid) {

        SettingPage pageResult = null;
        XmlResourceParser xpp = getResources().getXml(xmlid);

        try {
            // Stack of pages whose start tag has been seen but not their end tag; its top is the
            // page that receives the next widget.
            Stack<SettingPage> pages = new Stack<SettingPage>();
            for (int eventType = xpp.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
                // getName is null for text events, but widgetType is only read inside the start-
                // and end-tag branches.
                String widgetType = xpp.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    // The attribute view reads the parser's current start tag, so it must be used
                    // before the parser moves on.
                    AttributeSet attrs = Xml.asAttributeSet(xpp);
                    SettingBaseWidget view = null;
                    if (widgetType.equals("SettingPage")) {
                        view = new SettingPage(this, this, attrs);
                    } else if (widgetType.equals("SettingSlider")) {
                        view = new SettingSlider(this, this, attrs);
                        // The slider for preference R.string.setting_key_fontsize_percent is never added to a page.
                        if (view.prefId == R.string.setting_key_fontsize_percent) {
                            view.release();
                            view = null;
                        }
                    } else if (widgetType.equals("SettingToggles")) {
                        // The toggles, selector and initializer constructors take the parser
                        // itself; toggles and selector consume their own item children and stop on
                        // their own end tag, so this loop resumes after the whole element.
                        view = new SettingToggles(this, this, xpp);
                    } else if (widgetType.equals("SettingSelector")) {
                        view = new SettingSelector(this, this, xpp);
                        if (view.prefId == R.string.setting_key_fontsize) {
                        }
                    } else if (widgetType.equals("SettingInitializer")) {
                        view = new SettingInitializer(this, this, xpp);
                    } else if (widgetType.equals("SettingCheckbox")) {
                        view = new SettingCheckbox(this, this, xpp);
                        // The checkbox for preference R.string.setting_key_sound is dropped unless sound settings
                        // are enabled.
                        if (view.prefId == R.string.setting_key_sound && !showSoundSettings)
                            view = null;
                    }
                    // A null view stands for an unknown tag or a widget dropped above; such tags
                    // add nothing and never change the page stack.
                    if (view != null) {
                        if (pageResult != null) {
                            SettingPage top = pageResult;
                            if (view != null) {
                                // Nested pages are added to their parent too, so they show as rows
                                // that open them when clicked.
                                top.listAdapter.widgets.add(view);
                            }
                        }
                        // Pushing makes the new page the target for the widgets that follow until
                        // its end tag.
                        if (widgetType.equals("SettingPage")) {
                            SettingPage page = (SettingPage) view;
                            pages.push(page);
                            pageResult = page;
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (widgetType.equals("SettingPage")) {
                        // Closing a page makes the enclosing page the target again; closing the
                        // root empties the stack, peek throws, and pageResult keeps the root,
                        // which is the value returned.
                        pageResult = pages.pop();
                        try {
                            pageResult = pages.peek();
                        } catch (EmptyStackException ese) {
                            // ルートページを閉じた場合はスタックが空になる
                        }
                    }
                }
            }
        } catch (XmlPullParserException xppe) {
            // On a parse or read error only the log entry is written and whatever has been built
            // so far is returned, which may be null if no page was started.
            Log.e("PUBLIS", "XmlPullParserException :" + xppe.getMessage());
        } catch (IOException ioe) {
            Log.e("PUBLIS", "IOException :" + ioe.getMessage());
        }
        return pageResult;
    }

    /**
     * @method 親アクティビティセットします。
     * @param parent
     *            親アクティビティ
     */
    public static void setParentActivity(CustomActivity parent) {
        // Static and shared by every instance; it has to be set before this activity starts,
        // because onCreate, the receiver and the widgets read it for the reader's window and
        // state.
        parentActivity = parent;
    }

    // コンフィグ変更中かどうか取得する
    private boolean isConfigChanging() {
        // Only the orientation bit counts: a recreation for any other configuration change is
        // treated as no configuration change.
        int changes = getChangingConfigurations();

        // Example: a rotation sets CONFIG_ORIENTATION, so the mask is non-zero and the method
        // returns true.
        return (changes & ActivityInfo.CONFIG_ORIENTATION) > 0;
    }

    // 現在表示中のページの矩形サイズを取得する
    final ViewGroup.LayoutParams getPageLayoutParams() {
        // Measures the first child of the window's decor view, the area the current page occupies,
        // so a page shown next can keep the same height.
        ViewGroup.LayoutParams params = null;
        Rect viewRect = new Rect();
        Window mWindow = getWindow();
        ViewGroup decor = (ViewGroup) mWindow.getDecorView();
        ViewGroup root = (ViewGroup) decor.getChildAt(0);

        // Example: a drawing rect from (0,0) to (864,1200) gives params 864 wide and 1200 high.
        root.getDrawingRect(viewRect);
        params = new ViewGroup.LayoutParams(viewRect.right - viewRect.left, viewRect.bottom - viewRect.top);
        return params;
    }

    // ページをスクリーンから取り出して前のページに戻す
    final void popPage() {
        // The stack holds the shown pages from root to top; with one page or none, going back
        // closes the screen instead of revealing a page.
        int num = pageStack.size();
        if (num <= 1) {
            // Cleared so that finishing does not leave a restart request for onResume.
            pendingRestore = false;
            finish();
        } else {
            // aPage is the page about to be shown again, selectPage the top page that is dropped
            // once the switch is done.
            SettingBaseWidget aPage = pageStack.get(num - 2);
            SettingBaseWidget selectPage = pageStack.get(num - 1);
            if (asDialog) {
                // In dialog mode the revealed page gets pageWidth and the window's current height,
                // so the dialog does not change size when going back.
                final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) pageWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (pageStack.size() > 1) {
                    ViewGroup.LayoutParams pageLayoutParams = getPageLayoutParams();
                    params.height = pageLayoutParams.height;
                }
                getWindow().setContentView(((SettingPage) aPage).contentView, params);
            } else
                getWindow().setContentView(((SettingPage) aPage).contentView);
            // リストビューを再設定
            FrameLayout contentlist = (FrameLayout) ((SettingPage) aPage).contentView.findViewById(R.id.setting_preference_contents);
            // Scrolls the revealed page's list back to its first row.
            for (int i = 0; i < contentlist.getChildCount(); i++) {
                View child = contentlist.getChildAt(i);
                if (child instanceof ListView) {
                    ((ListView) child).setSelection(0);
                }
            }
            // Removed only after the view switch, so pageStack always ends up one page shorter.
            pageStack.remove(selectPage);
        }
    }

    // タッチイベントをブロックする
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While touchBlocked is set every touch is reported as consumed and never reaches the
        // views.
        return touchBlocked ? true : super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        // Only a successful image pick stores anything; other request codes and cancelled results
        // fall through to popPage.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case pickImageRequestCode:
                    try {
                        Uri selectedImage = imageReturnedIntent.getData();

                        // Only column 0, MediaStore DATA, is read, and the path is stored under
                        // preference R.string.setting_key_background.
                        Cursor cursor = managedQuery(selectedImage, new String[] {
                                MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME}, null, null, null);

                        // An empty or null cursor leaves the background preference unchanged, and
                        // any exception in this block is swallowed the same way.
                        if (cursor != null && cursor.moveToFirst()) {

                            int idx = 0;
                            String filePath = cursor.getString(idx);
                            preferenceManager.setValue(R.string.setting_key_background, filePath);
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }
        // Runs for every result, so returning from the picker also leaves the page that launched
        // it, or finishes the screen when that page is the root.
        popPage();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    // 以下、Activity の標準メソッドを実装
    @Override
    public void onCreate(Bundle state) {
        // 表示する設定XMLのIDを取得
        settingId = getIntent().getExtras().getInt("data");
        // The extras bundle must be present, since settingId is read from it with no check; the
        // two flags default to false.
        asDialog = getIntent().getExtras().getBoolean("asDialog", false);
        showSoundSettings = getIntent().getExtras().getBoolean("SHOW_SOUND_SETTINGS", false);

        // Full-screen settings always show the sound checkbox; only the dialog form depends on the
        // SHOW_SOUND_SETTINGS extra.
        if (asDialog == false)
            showSoundSettings = true;
        // Theme and window features are set before super.onCreate and before any content view,
        // because requestFeature is rejected once content exists.
        if (asDialog) {
            // From Ice Cream Sandwich the platform dialog theme is used with no dimming behind it,
            // and from Jelly Bean the status bar is hidden as well; older versions use the app's
            // own dialog theme.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                this.setTheme(android.R.style.Theme_Dialog);
                // FEATURE_NO_TITLEはsetContentViewの前に呼び出す必要がある
                getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                WindowManager.LayoutParams lp = this.getWindow().getAttributes();
                lp.alpha = dialogAlpha;
                getWindow().setDimAmount(0.0f);
                getWindow().setAttributes(lp);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                setTheme(R.style.setting_viewer_dialog_theme);
                getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                WindowManager.LayoutParams lp = this.getWindow().getAttributes();
                lp.alpha = dialogAlpha;
                this.getWindow().setAttributes(lp);
            }
        }
        super.onCreate(state);

        // A non-null state means the activity is being recreated, either after rotation or after
        // the process kept its saved state.
        if (state != null) {

            // The orientation key is written by onSaveInstanceState only for a rotation; under a
            // reader, touches are then blocked for 500 ms after recreation.
            if (state.containsKey(orientationChangedKey)) {
                if (SettingViewerActivity.parentActivity instanceof ReaderActivity) {
                    touchBlocked = true;
                    handler.removeCallbacks(unblockTouchTask);
                    handler.postDelayed(unblockTouchTask, 500);
                }
            }
            // Carries pendingRestore across recreation so onResume still sends the restart
            // broadcast.
            pendingRestore = state.getBoolean(changedToOtherAppKey, false);
        }

        DisplayMetrics mDisplay = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(mDisplay);
        // The shorter side is used, so the dialog width is the same in portrait and landscape.
        float screenWidth = ((mDisplay.widthPixels < mDisplay.heightPixels) ? mDisplay.widthPixels : mDisplay.heightPixels);

        // Multiplying and dividing by scaledDensity cancel out, leaving 0.8 of the shorter side;
        // for example 1080 by 1920 pixels gives 864.
        pageWidth = screenWidth * mDisplay.scaledDensity * widthRatio;
        pageWidth /= (mDisplay.scaledDensity);

        pageStack = new LinkedList<SettingViewerActivity.SettingBaseWidget>();

        // ページを読み込み
        preferenceManager = PublisPreferenceManager.getInstance();
        // The screen cannot work without the preference manager, so a missing instance stops
        // creation with an exception.
        if (preferenceManager == null) {
            throw new RuntimeException("SettingViewerActivity:PublisPreferenceManager couldn't create");
        }

        // A reader parent is registered with the manager; the manager's window is the parent's
        // when there is one, otherwise this activity's.
        if (parentActivity != null) {
            if (parentActivity instanceof ReaderActivity) {
                preferenceManager.setActivity(parentActivity);
            }

            preferenceManager.window = parentActivity.getWindow();
        } else {
            preferenceManager.window = this.getWindow();
        }

        // xmlファイルから設定ツリー読み込み
        currentPage = loadPage(settingId);

        // 最初の（スタート地点の）ページ表示
        ((SettingPage) currentPage).showView();

        // Only in dialog mode and only for these four comic, EPUB and PDF XMLs, the root page's
        // layout reports size changes and the window height follows the page's measured height.
        if (asDialog) {
            // サイズ変更時にページの高さをウィンドウに反映する
            if (settingId == R.xml.setting_viewer_comic || settingId == R.xml.setting_viewer_comic_epub || settingId == R.xml.setting_viewer_epub_omf
                    || settingId == R.xml.setting_viewer_pdf)
                ((SizeChangeCatchableLinearLayout) ((SettingPage) currentPage).contentView).setOnSizeChangedListener(new SizeChangeCatchableLinearLayout$OnSizeChangedListener() {
                    @Override
                    public final void onSizeChanged() {
                        // currentPage is the root page throughout, because navigation changes
                        // pageStack but never this field.
                        View mCurrentView = ((SettingPage) currentPage).contentView;
                        // コンテンツのレイアウト修正
                        ViewGroup.LayoutParams param = mCurrentView.getLayoutParams();
                        param.height = mCurrentView.getHeight();
                        getWindow().setContentView(mCurrentView, param);
                    }
                });
        }
        // Registered as not exported, so it only gets broadcasts from this app or the system.
        registerReceiver(receiver, ReaderActivity.createIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        // Order matters: pending widget values are applied before save writes the preferences, and
        // only then is the page tree released.
        super.onDestroy();
        // Called on the root page, this reaches nested pages too, because each page forwards
        // applyPending to every widget in its adapter, pages included.
        currentPage.applyPending();
        preferenceManager.save();

        pageStack.clear();
        pageStack = null;

        // Release recurses the same way, removing every slider's observer registration from the
        // preference manager.
        currentPage.release();
        currentPage = null;

        // The manager's window reference is cleared on every destroy, rotation included, so
        // onCreate has to set it again.
        preferenceManager.window = null;
        // アクティビティ削除時にActivityも削除
        if (isFinishing()) {
            // The manager's activity is cleared only when the screen is really closing, not when
            // it is destroyed for rotation.
            preferenceManager.setActivity((Activity) null);
        }
        // Unregistering once and nulling the field also makes the receiver ignore any delivery
        // still queued.
        if (receiver != null) {
            this.unregisterReceiver(receiver);
            receiver = null;
        }
        if (dialogManager != null) {
            dialogManager.dismissProgressDialog();
            dialogManager = null;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Only the back key is handled here; all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Under a reader with no book open, back is consumed and nothing else happens.
            if (SettingViewerActivity.parentActivity instanceof ReaderActivity) {
                boolean isContent = ((ReaderActivity) SettingViewerActivity.parentActivity).hasBook();
                if (!isContent) {
                    // 本が閉じられている場合読書設定のキー処理を行わない
                    return true;
                }
            }
            // peek reads the head of the list, the first page pushed, only as a type check; the
            // key itself is passed to getLast, the page on top.
            if (pageStack.peek() instanceof SettingPage) {
                // 最後のページについてkeyUp
                SettingPage p = (SettingPage) pageStack.getLast();
                // The page's onKey pops it on ACTION_UP and returns true, so the key counts as
                // handled.
                boolean result = p.onKey(p.contentView, keyCode, event);
                // 設定をフラッシュ
                p.applyPending();

                return result; // true:消費、false:消費しない
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        // タップエリアインジケータを破棄する
        if (tapAreaIndicator != null) {
            // The indicator is hidden whenever the screen pauses, so it never stays up over
            // another app.
            tapAreaIndicator.hide();
            tapAreaIndicator = null;
        }
        super.onPause();
        // A pause that is neither a rotation nor a finish means another app is coming forward: the
        // reader is told, and onResume will ask it to restart rendering.
        if ((isConfigChanging() == false) && (!isFinishing())) {
            // 画面の向きの変更など内部的な再作成の場合は保存しない
            ViewerUtil.sendOnChangeOtherAppBroadcast(this);
            pendingRestore = true;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Sent once per return, then cleared so a later resume does not repeat it.
        if (pendingRestore) {
            ViewerUtil.sendRestartRenderingBroadcast(this);
            pendingRestore = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key is written only for a rotation of a screen that is not finishing, and removed
        // otherwise, so onCreate can tell rotation apart from other recreations.
        if ((isFinishing() == false) && ((getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) > 0)) {

            outState.putBoolean(orientationChangedKey, true);
        } else {

            outState.remove(orientationChangedKey);
        }
        // Any save that is not for rotation marks the screen as having left for another app, and
        // that flag is stored alongside.
        if (!isConfigChanging()) {
            pendingRestore = true;
        }
        outState.putBoolean(changedToOtherAppKey, pendingRestore);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // ページの高さに合わせてウィンドウを設定し直す
        if (asDialog && settingId == R.xml.setting_viewer_comic) {
            final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) pageWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            View mCurrentView = ((SettingPage) currentPage).contentView;
            // コンテンツのレイアウト修正
            params.height = mCurrentView.getHeight();
            getWindow().setContentView(mCurrentView, params);
        }
    }

    // 小説フォントの選択肢

    enum NovelFont {
        /**
         * List positions of the font choices on the setting_viewer_nihongo page;
         * computeSelectedIndex and onItemClick convert between these positions and stored values 0
         * to 2.
         */
        MINCHO_OR_ASCONTENT,
        GOTHIC,
        NONE;

        /**
         * Linear search over the constants, so fromOrdinal(1) gives GOTHIC while 2, any larger
         * value or a negative one gives NONE.
         */
        public static NovelFont fromOrdinal(int ordinal) {
            for (NovelFont value : NovelFont.values()) {
                if (value.ordinal() == ordinal)
                    return value;
            }
            return NONE;
        }
    }

    /**
     * List positions of the font choices on the setting_viewer_common page, where each position
     * equals the stored value.
     */
    enum EpubNovelFont {
        ASCONTENT,
        MINCHO,
        GOTHIC,
        NONE;

        /**
         * Example: fromOrdinal(2) gives GOTHIC; 3 or any value out of range gives NONE.
         */
        public static EpubNovelFont fromOrdinal(int ordinal) {
            for (EpubNovelFont value : EpubNovelFont.values()) {
                if (value.ordinal() == ordinal)
                    return value;
            }
            return NONE;
        }
    }

    /**
     * List positions of the font choices on the setting_viewer_nihongo_bleach page; position 0
     * stores 1 and position 1 stores 2.
     */
    enum XmdfNovelFont {
        MINCHO,
        GOTHIC,
        NONE;

        /**
         * Example: fromOrdinal(0) gives MINCHO; 2 or any value out of range gives NONE.
         */
        public static XmdfNovelFont fromOrdinal(int ordinal) {
            for (XmdfNovelFont value : XmdfNovelFont.values()) {
                if (value.ordinal() == ordinal)
                    return value;
            }
            return NONE;
        }
    }

    /**
     * Row types for SettingViewListAdapter, so the ListView only recycles a row into a widget of
     * the same kind.
     */
    enum WidgetViewType {
        PAGE,

        SLIDER,

        TOGGLES,

        SELECTOR,

        INITIALIZER,

        CHECKBOX,

        /**
         * Its ordinal, 6, is the number of types before it and is returned as the adapter's view
         * type count.
         */
        VIEWTYPE_MAX;

        static WidgetViewType typeOf(SettingBaseWidget widget) {
            // Anything that matches no subclass below, SettingPage included, is reported as PAGE.
            WidgetViewType type = PAGE;
            if (widget instanceof SettingSlider) {
                type = SLIDER;
            } else if (widget instanceof SettingToggles) {
                type = TOGGLES;
            } else if (widget instanceof SettingSelector) {
                type = SELECTOR;
            } else if (widget instanceof SettingInitializer) {
                type = INITIALIZER;
            } else if (widget instanceof SettingCheckbox) {
                type = CHECKBOX;
            }
            return type;
        }
    }

    ;

    /**
     * Common state of every widget: the preference key and texts read from the XML tag, plus
     * helpers to inflate rows and save values through the preference manager.
     */
    class SettingBaseWidget {
        final SettingViewerActivity activity;

        // キーのID（プリファレンスの値を取得するのに使う）
        int prefId;
        // 関連する Android View
        View view;
        // Android Context object
        Context context;
        // ページャで表示される主タイトル・副文字列
        String title, summary;

        /**
         * Fields are reset first and then filled, and the XML attributes are read while attrs
         * still refers to the parser's current tag.
         */
        public SettingBaseWidget(SettingViewerActivity act, Context ctx, AttributeSet attrs) {
            activity = act;

            view = null;
            context = null;
            prefId = 0;
            title = null;
            summary = null;

            context = ctx;
            readAttributes(attrs);
        }

        private void readAttributes(AttributeSet attrs) {
            // Positions in this array are the indices returned by getIndex: 0 text, 1 title, 2
            // key, 3 summary.
            int attr[] = new int[] {
                    android.R.attr.text, android.R.attr.title, android.R.attr.key, android.R.attr.summary};
            TypedArray ta = context.obtainStyledAttributes(attrs, attr);
            int num = ta.getIndexCount();
            for (int i = 0; i < num; i++) {
                int idx = ta.getIndex(i);
                String s = ta.getString(idx);
                switch (idx) {
                    // Index 0, the text attribute, is read but not stored; subclasses that need it
                    // read it themselves.
                    case 1:
                        title = s;
                        break;
                    case 2:
                        // The key is kept as the resource ID of the preference-key string, not as
                        // the string itself.
                        prefId = ta.getResourceId(idx, 0);
                        break;
                    case 3:
                        summary = s;
                        break;
                }
            }
            ta.recycle();
        }

        /**
         * Takes context as the activity; locking requests the orientation currently in use, so a
         * rotation cannot recreate the activity, and unlocking returns the choice to the system.
         */
        private void lockOrientation(boolean lock) {
            CustomActivity activity = (CustomActivity) context;
            if (lock) {
                int orientation = activity.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }

        // 設定されている値を返す
        protected final int getValue() {
            // A negative prefId reads as 0; otherwise the stored value is turned into text and
            // parsed, so it must hold a decimal integer.
            if (prefId < 0)
                return 0;
            return Integer.parseInt(activity.preferenceManager.getValue(this.prefId).toString());
        }

        // ビューを表示するために実装する
        public View createView(View parentView) {
            // The base row is whatever the view field holds; each subclass overrides this to build
            // or refresh its own row.
            return this.view;
        }

        // このオブジェクトが選択可能かどうか
        public boolean isSelectable() {
            // Default for rows that react to a click as a whole; rows carrying their own controls
            // return false.
            return true;
        }

        // 属性を取得する
        final TypedArray obtainAttributes(AttributeSet attrs, int attr[]) {
            // With no attributes there is nothing to read, and the caller gets null.
            TypedArray ta = null;
            if (attrs != null)
                ta = context.obtainStyledAttributes(attrs, attr);
            return ta;
        }

        /**
         * Resources.parseBundleExtra adds the name and value pair described by attrs to a new
         * bundle; on XmlPullParserException the result is null, which callers treat as having no
         * extra.
         */
        final Bundle parseExtraBundle(String tag, AttributeSet attrs) {
            Bundle bundle = new Bundle();
            try {
                context.getResources().parseBundleExtra(tag, attrs, bundle);
            } catch (XmlPullParserException xppe) {
                bundle = null;
            }
            return bundle;
        }

        // 子ビューを表示する時にまとめて中に呼ぶ
        protected final View inflateView(int id) {
            // Inflated with no parent; title and summary are filled only when the layout has views
            // with the standard IDs.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(id, null);

            TextView titleText = (TextView) view.findViewById(android.R.id.title);
            if (titleText != null) {
                titleText.setText(title);
            }
            TextView summaryText = (TextView) view.findViewById(android.R.id.summary);
            if (summaryText != null) {
                summaryText.setText(summary);
            }
            return view;
        }

        // 値の保存
        protected final void saveValue(Object v) {
            // For preference R.string.setting_key_font in dialog mode, the value is saved only once the chosen
            // font is installed. 2 means GOTHIC and any other value means MINCHO. If the font is
            // missing, it is downloaded first and the value is saved only when the result is 0.
            // Results 1 and -101 drop the change without a message, and any other result shows a
            // toast.
            if (activity.asDialog && prefId == R.string.setting_key_font) {
                // The value must parse as an integer; 2 picks the GOTHIC font and every other
                // value picks MINCHO.
                int value = Integer.parseInt(v.toString());
                BookInfo$FileMode target = BookInfo$FileMode.FILEMODE_AOZORA;
                if (activity.preferenceManager.getBookInfo() != null) {
                    target = activity.preferenceManager.getBookInfo().fileMode;
                }
                DownloadFont.TYPE type = DownloadFont.TYPE.MINCHO;
                if (value != 2) {
                    type = DownloadFont.TYPE.MINCHO;
                } else {
                    type = DownloadFont.TYPE.GOTHIC;
                }
                // Fonts from older storage are moved first, so isInstalled also sees them.
                final DownloadFont downloader = new DownloadFont(context, type);
                downloader.migrateLegacyFonts();
                if (downloader.isInstalled()) {
                    // The font is already there, so the value is stored at once.
                    activity.preferenceManager.setValue(prefId, v);
                } else {
                    // The orientation stays locked until the download reports back, when onResume
                    // unlocks it for every result.
                    lockOrientation(true);
                    downloader.startDownload(new DownloadFont.OnDownloadListener() {
                        public final void onResult(int result) {
                            lockOrientation(false);

                            if (result == 0) {
                                activity.preferenceManager.setValue(prefId, v);
                            } else if (result == 1 || result == -101) {

                            } else {
                                Toast.makeText(context, R.string.dnfont_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            } else if (prefId >= 0) {
                // All other keys are stored directly, unless the key ID is negative.
                activity.preferenceManager.setValue(prefId, v);
            }
        }

        // 設定されている値を実際に適用する（必要な場合のみ実装）
        public void applyPending() {
        }

        // 削除前に明示的に呼ばれる
        public void release() {
            // Drops the context; subclasses clear their own references first and then call this.
            context = null;
        }

        // 自身がクリックされた時に呼ばれる
        public void onClick(View v) {

        }
    }

    /**
     * A page of widgets: as a row it opens itself on click; once shown it owns the content view, a
     * list of its widgets, and the back-key handling that pops it.
     */
    class SettingPage extends SettingBaseWidget implements View.OnClickListener, View.OnKeyListener,
            AdapterView.OnItemClickListener {
        final SettingViewerActivity owner;
        View contentView = null;
        /**
         * Holds the widgets in XML order; loadPage fills it while parsing.
         */
        SettingViewListAdapter listAdapter = null;

        public SettingPage(SettingViewerActivity act, Context context, AttributeSet attrs) {
            super(act, context, attrs);
            // owner and activity are the same object; owner is used for the page stack and
            // navigation.
            owner = act;

            this.listAdapter = new SettingViewListAdapter(this);
        }

        /**
         * Builds the row that represents this page inside its parent page: the standard item
         * layout with a next-arrow icon added.
         */
        public View createView(View parent) {
            View view = parent;
            // A recycled row is reused as it is and only its title is refreshed.
            if (view == null) {
                view = inflateView(R.layout.setting_viewer_item);

                LinearLayout root = (LinearLayout) view.findViewById(R.id.setting_item_root);
                LinearLayout widgetLayout = (LinearLayout) view.findViewById(R.id.setting_item_widget_layout);

                if (widgetLayout != null) {
                    ImageView iconView = new ImageView(context);
                    iconView.setBackgroundResource(R.drawable.setting_item_next);
                    widgetLayout.addView(iconView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

                }
            }
            TextView titleText = (TextView) view.findViewById(android.R.id.title);
            if (titleText != null) {
                titleText.setText(title);
            }
            return view;
        }

        // ページが内包するアイテムの永続化を要求
        public void applyPending() {
            // Forwards to every widget, so nested pages apply their own widgets recursively.
            int count = listAdapter.getCount();
            for (int i = 0; i < count; i++) {
                SettingBaseWidget widget = (SettingBaseWidget) listAdapter.getItem(i);
                widget.applyPending();
            }
        }

        // ページを介して内包するアイテムの解放を要求
        public void release() {
            // Widgets are released first, then the list is removed from the content frame and
            // every reference is dropped.
            int count = listAdapter.getCount();
            for (int i = 0; i < count; i++) {
                SettingBaseWidget widget = (SettingBaseWidget) listAdapter.getItem(i);
                widget.release();
            }

            listAdapter = null;
            if (contentView != null) {
                FrameLayout contents = (FrameLayout) contentView.findViewById(R.id.setting_preference_contents);
                contents.removeAllViews();
            }

            contentView = null;
            super.release();
        }

        // ページを表示する
        protected final boolean showView() {
            // Builds a fresh content view each time the page is opened, puts it in the window and
            // pushes the page.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            SizeChangeCatchableLinearLayout contents = (SizeChangeCatchableLinearLayout) inflater.inflate(R.layout.setting_contents, null);
            if (contents == null)
                return false;
            TextView title = (TextView) contents.findViewById(android.R.id.title);
            if (title != null)
                title.setText(this.title);

            FrameLayout listcont = (FrameLayout) contents.findViewById(R.id.setting_preference_contents);
            if (listcont == null) {
                throw new RuntimeException("SettingViewerActivity : showView() couldn't find \"setting_preference_contents\"");
            }
            ListView list = (ListView) inflater.inflate(R.layout.setting_listview, null);
            if (list == null) {
                throw new RuntimeException("SettingViewerActivity : showView() couldn't inflate \"setting_listview\"");
            }
            // セレクタのみのページはセレクタの項目を直接表示する
            if (listAdapter.getCount() == 1 && listAdapter.getItem(0) instanceof SettingSelector) {
                SettingSelector item = (SettingSelector) listAdapter.getItem(0);
                list.setAdapter(item.itemAdapter);
                list.setOnItemClickListener(item);
                item.computeSelectedIndex();
            } else {
                // Otherwise clicks go to this page, which forwards each one to the clicked widget.
                list.setOnItemClickListener(this);
                list.setAdapter(listAdapter);
            }
            listcont.addView(list);

            contentView = contents;
            if (activity.asDialog) {
                // ダイアログ表示を行なう
                final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) pageWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The first page uses wrap-content height; every later page copies the window's
                // current height, so the dialog keeps its size while moving deeper.
                if (owner.pageStack.size() > 0) {
                    ViewGroup.LayoutParams pageLayoutParams = getPageLayoutParams();
                    params.height = pageLayoutParams.height;
                }
                getWindow().setContentView(contentView, params);
            } else {
                getWindow().setContentView(contentView);
            }
            // Pushed after the content view is set, so popPage always finds the shown page on top.
            owner.pageStack.add(this);
            return true;
        }

        // リスナ（プライベート）
        public void onClick(View v) {
            // Clicking a nested page's row opens that page on top of the current one.
            showView();
        }

        public void onItemClick(AdapterView<?> p, View v, int idx, long id) {
            // The adapter's item at that position is the widget itself.
            SettingBaseWidget widget = (SettingBaseWidget) p.getItemAtPosition(idx);
            widget.onClick(v);
        }

        /**
         * Only ACTION_UP is handled: back pops this page; every other key on key-up is reported as
         * consumed, and other actions are not.
         */
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = true;
            if (event.getAction() != KeyEvent.ACTION_UP) {
                result = false;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                owner.popPage();
            }
            return result;
        }

        /**
         * Adapter over a page's widgets; each widget builds its own row, and rows are only
         * recycled between widgets of the same WidgetViewType.
         */
        class SettingViewListAdapter extends BaseAdapter {
            final SettingPage owner;
            // 表示ウィジェット
            final ArrayList<SettingBaseWidget> widgets;

            public SettingViewListAdapter(SettingPage page) {
                super();
                owner = page;
                widgets = new ArrayList<SettingBaseWidget>();
            }

            /**
             * Returning false makes the ListView ask isEnabled for each row, so rows with their
             * own controls are not clickable as a whole.
             */
            public boolean areAllItemsEnabled() {
                return false;
            }

            public int getCount() {
                return widgets.size();
            }

            public Object getItem(int position) {
                return widgets.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public int getItemViewType(int position) {
                // Example: a SettingToggles row has type TOGGLES, ordinal 2.
                return WidgetViewType.typeOf(widgets.get(position)).ordinal();
            }

            public int getViewTypeCount() {
                // Six types, PAGE through CHECKBOX, matching the values typeOf can return.
                return WidgetViewType.VIEWTYPE_MAX.ordinal();
            }

            public boolean isEnabled(int position) {
                return widgets.get(position).isSelectable();
            }

            /**
             * Sliders get a weak reference to the list so dragging can stop it from scrolling; the
             * list must be a TempCustomListView for the cast to work.
             */
            public View getView(int position, View convertView, ViewGroup parent) {
                SettingBaseWidget widget = widgets.get(position);
                if (widget instanceof SettingSlider) {
                    SettingSlider slider = (SettingSlider) widget;
                    TempCustomListView listView = (TempCustomListView) parent;
                    slider.listRef = new WeakReference<TempCustomListView>(listView);
                }
                return widget.createView(convertView);
            }
        }
    }

    /**
     * A SeekBar bound to one integer preference that follows changes from elsewhere as an
     * Observer; when its value is saved depends on applyMode.
     */
    class SettingSlider extends SettingBaseWidget implements SeekBar.OnSeekBarChangeListener, Observer {
        final SettingViewerActivity owner;

        /**
         * Weak references, so widgets do not keep recycled rows alive; both are set while rows are
         * built.
         */
        WeakReference<TempCustomListView> listRef;
        WeakReference<SeekBar> seekBarRef;
        Drawable leftIcon, rightIcon;

        String unit;// 単位
        int maxValue;
        /**
         * Bit values for applyMode: save on every move, save when the drag ends, or save later
         * through applyPending.
         */
        final int applyOnProgress = 0x1;
        final int applyOnStop = 0x2;
        final int applyManually = 0x4;

        /**
         * Only one mode is stored at a time, chosen from the XML extra, applyManually by default.
         */
        int applyMode;
        /**
         * Last drag-end position for the modes that do not save on drag end; -1 means the user has
         * not moved the bar.
         */
        int pendingValue = -1;

        public SettingSlider(SettingViewerActivity act, Context context, AttributeSet attrs) {
            super(act, context, attrs);
            owner = act;

            seekBarRef = null;
            leftIcon = null;
            rightIcon = null;

            maxValue = 100;
            pendingValue = -1;

            TypedArray ta = context.obtainStyledAttributes(attrs, new int[] {
                    android.R.attr.max, android.R.attr.text, android.R.attr.drawableLeft, android.R.attr.drawableRight});

            // タップエリアの設定は画面サイズから最大値を決める
            if (prefId == R.string.setting_key_novel_tap_page_move_area || prefId == R.string.setting_key_comic_tap_page_move_area) {
                // Tap-area sliders allow up to half the screen size; for example a returned size
                // of 1920 gives a maximum of 960.
                float maxRate = 0.5f;
                maxValue = (int) (ScreenUtils.getScreenSize(activity.preferenceManager.context) * maxRate);
            } else if (prefId == R.string.setting_key_fontsize_percent) {
                // The font-size percent bar runs 0 to 70 and is shown with an offset of 70, so
                // stored values range from 70 to 140.
                maxValue = 70;
            } else {
                // Other sliders use android:max, or 100 when it is missing.
                maxValue = ta.getInt(0, 100);
            }

            if (ta.hasValue(1))
                unit = ta.getString(1);
            if (ta.hasValue(2))
                leftIcon = ta.getDrawable(2);
            if (ta.hasValue(3))
                rightIcon = ta.getDrawable(3);

            ta.recycle();

            // Manual until an extra says otherwise.
            this.applyMode = applyManually;

            // The applyChange extra picks the mode: "onProgressChanged" or "onStopTrackingTouch";
            // any other text leaves manual mode.
            Bundle bundle = parseExtraBundle("SettingSlider", attrs);
            if (bundle != null) {
                String mode = bundle.getString("applyChange");
                if (mode != null) {
                    if (mode.equals("onProgressChanged")) {
                        applyMode = applyOnProgress;
                    } else if (mode.equals("onStopTrackingTouch")) {
                        applyMode = applyOnStop;
                    }
                }
            }

            // 自身をプリファレンスに登録する
            activity.preferenceManager.addObserver(this);
        }

        /**
         * Refreshes title, summary, bar range, position and icons each time the row is built or
         * reused.
         */
        public View createView(View parentView) {
            View view = parentView;
            if (view == null) {
                view = inflateView(R.layout.setting_viewer_slider);
            }
            TextView s = (TextView) view.findViewById(android.R.id.title);
            if (s != null) {
                s.setText(title);
            }
            s = (TextView) view.findViewById(android.R.id.summary);
            if (s != null) {
                // Tap-area sliders show no value text; the others show the stored value followed
                // by the unit.
                if (prefId == R.string.setting_key_novel_tap_page_move_area || prefId == R.string.setting_key_comic_tap_page_move_area)
                    s.setText("");
                else
                    s.setText(getValue() + unit);
            }

            SeekBar seek = (SeekBar) view.findViewById(R.id.setting_slider);
            if (seek == null) {
                // A row without the slider view stops with NotFoundException.
                throw new Resources.NotFoundException("Not found SeekBar widget");
            }
            seek.setOnSeekBarChangeListener(this);
            // The range is set before the position, so the position is not clipped by the default
            // maximum.
            seek.setMax(maxValue);
            // 値は70だけずらしてシークバーに表示する
            if (prefId == R.string.setting_key_fontsize_percent)
                seek.setProgress(getValue() - 70);
            else {
                seek.setProgress(getValue());
                // These two sliders are disabled while preference R.string.setting_key_follow_system_brightness is 1, matching the
                // checkbox handler.
                if ((prefId == R.string.setting_key_comic_brightness || prefId == R.string.setting_key_novel_brightness)
                        && (Integer) owner.preferenceManager.getValue(R.string.setting_key_follow_system_brightness) == 1) {
                    seek.setEnabled(false);
                } else
                    seek.setEnabled(true);

            }
            // シークバーを移動中に一覧をスクロール禁止
            seek.setOnTouchListener(new View.OnTouchListener() {
                // The list is locked on finger down and unlocked on finger up, so a horizontal
                // drag is not taken over by scrolling.
                public boolean onTouch(View v, MotionEvent event) {
                    TempCustomListView listView = listRef.get();
                    if (listView != null) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            listView.scrollLocked = true;
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            listView.scrollLocked = false;
                        }
                    }
                    // Returning false leaves the event to the SeekBar's own handling.
                    return false;
                }
            });
            // Kept so update can move this bar when the preference changes elsewhere.
            seekBarRef = new WeakReference<SeekBar>(seek);

            ImageView imageview = null;
            // The icons from drawableLeft and drawableRight become the backgrounds of the two icon
            // views.
            imageview = (ImageView) view.findViewById(android.R.id.icon1);
            if (imageview != null) {
                imageview.setBackgroundDrawable(leftIcon);
            }
            imageview = (ImageView) view.findViewById(android.R.id.icon2);
            if (imageview != null) {
                imageview.setBackgroundDrawable(rightIcon);
            }
            return view;
        }

        public void applyPending() {

            // Only manual mode saves here, and only after a drag; for example a font-size position
            // of 30 is stored as 100.
            if (applyMode == applyManually && pendingValue != -1) {

                if (prefId == R.string.setting_key_fontsize_percent) {
                    saveValue(Integer.valueOf(pendingValue + 70));
                } else {
                    saveValue(Integer.valueOf(pendingValue));
                }
            }
        }

        public boolean isSelectable() {
            // The row carries its own control, so a click on the row does nothing.
            return false;
        }

        public final void release() {
            leftIcon = null;
            rightIcon = null;

            // Stops the preference manager from calling update on a released widget.
            owner.preferenceManager.deleteObserver(this);
            super.release();
        }

        // 親をシークバーと仮定してプログレスを反映する
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic moves, such as those from update, do not change the display or save.
            if (fromUser) {
                // 画面に変更を反映する
                if (prefId == R.string.setting_key_novel_tap_page_move_area || prefId == R.string.setting_key_comic_tap_page_move_area) {
                    // Tap-area sliders show the area indicator while dragging; it is a page-style
                    // indicator unless the parent is a reader whose pages are not scrollable.
                    if (owner.tapAreaIndicator == null) {
                        // タップエリアインジケータ表示
                        final boolean bTypePage = (!(parentActivity instanceof ReaderActivity) || ((ReaderActivity) parentActivity).isPageScrollable()) ? true
                                : false;
                        owner.tapAreaIndicator = new TapAreaIndicator(owner, bTypePage);
                    }
                    owner.tapAreaIndicator.show(context);
                } else {
                    // The summary is found two layout levels above the bar, so the row layout has
                    // to keep that nesting.
                    LinearLayout ll = (LinearLayout) seekBar.getParent();
                    LinearLayout ll2 = (LinearLayout) ll.getParent();
                    TextView t = (TextView) ll2.findViewById(android.R.id.summary);
                    if (t != null) {
                        if (prefId == R.string.setting_key_fontsize_percent) {
                            t.setText(Integer.toString(progress + 70) + unit);
                        } else
                            t.setText(Integer.toString(progress) + unit);
                    }
                }
                // In this mode every user move is saved at once.
                if (applyMode == applyOnProgress) {
                    if (prefId == R.string.setting_key_fontsize_percent)
                        saveValue(Integer.valueOf(seekBar.getProgress() + 70));
                    else
                        saveValue(Integer.valueOf(seekBar.getProgress()));
                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            // タップエリア表示タイプ
            if (prefId == R.string.setting_key_novel_tap_page_move_area || prefId == R.string.setting_key_comic_tap_page_move_area) {
                if (owner.tapAreaIndicator == null) {
                    // タップエリアインジケータ表示
                    final boolean bTypePage = (!(parentActivity instanceof ReaderActivity) || ((ReaderActivity) parentActivity).isPageScrollable()) ? true
                            : false;
                    owner.tapAreaIndicator = new TapAreaIndicator(owner, bTypePage);
                }
                owner.tapAreaIndicator.show(context);
            }
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            // The drag-end mode saves here; the other two modes record the position, and only
            // manual mode later saves it in applyPending.
            if (applyMode == applyOnStop) {
                // シークバーが止まった時に反映する
                if (prefId == R.string.setting_key_fontsize_percent)
                    saveValue(Integer.valueOf(seekBar.getProgress() + 70));
                else
                    saveValue(Integer.valueOf(seekBar.getProgress()));
            } else {
                pendingValue = seekBar.getProgress();
            }

            // タップエリアインジケータを消す
            if (context != null) {
                if (prefId == R.string.setting_key_novel_tap_page_move_area || prefId == R.string.setting_key_comic_tap_page_move_area) {
                    if (owner.tapAreaIndicator == null) {
                        // タップエリアインジケータ表示
                        final boolean bTypePage = (!(parentActivity instanceof ReaderActivity) || ((ReaderActivity) parentActivity).isPageScrollable()) ? true
                                : false;
                        owner.tapAreaIndicator = new TapAreaIndicator(owner, bTypePage);
                    }
                    // The indicator is created just to hide it if it did not exist yet.
                    owner.tapAreaIndicator.hide();
                }
            }
        }

        // オブザーバ更新
        public void update(Observable observable, Object data) {
            // Notifications carry the changed preference ID, and only a matching ID moves the bar.
            if (observable instanceof PublisPreferenceManager == true) {
                if (data.equals(Integer.valueOf(prefId))) {
                    // 自身を更新
                    SeekBar bar = null;
                    if (seekBarRef != null) {
                        bar = seekBarRef.get();
                    }
                    if (bar != null) {
                        // The same offset of 70 applies as in createView.
                        if (prefId == R.string.setting_key_fontsize_percent)
                            bar.setProgress(getValue() - 70);
                        else
                            bar.setProgress(getValue());
                        // Tap-area sliders keep their empty summary.
                        if (prefId == R.string.setting_key_novel_tap_page_move_area || prefId == R.string.setting_key_comic_tap_page_move_area) {
                        } else {
                            LinearLayout ll = (LinearLayout) bar.getParent();
                            LinearLayout ll2 = (LinearLayout) ll.getParent();
                            TextView t = (TextView) ll2.findViewById(android.R.id.summary);
                            if (t != null) {
                                t.setText(Integer.toString(getValue()) + unit);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A checkbox row for a 0 or 1 preference; only the follow-system-brightness key is saved on
     * click, the rest wait for applyPending.
     */
    class SettingCheckbox extends SettingBaseWidget {
        final SettingViewerActivity owner;
        private WeakReference<CheckBox> checkBoxRef = null;
        /**
         * -1 until the user clicks; applyPending saves nothing in that state.
         */
        int checkedState = -1;

        public SettingCheckbox(SettingViewerActivity owner, Context context, AttributeSet attrs) {
            super(owner, context, attrs);
            this.owner = owner;
        }

        @Override
        public final View createView(View parent) {
            if (parent == null) {
                parent = inflateView(R.layout.setting_viewer_checkbox_row);
            }
            TextView titleText = (TextView) parent.findViewById(R.id.setting_checkbox_title);
            if (titleText != null) {
                titleText.setText(title);
            }
            LayoutInflater lauflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup group = (ViewGroup) parent.findViewById(R.id.setting_checkbox_layout);
            if (group != null) {
                // The checkbox is inflated into a recycled row only once.
                if (group.findViewById(R.id.setting_checkbox) == null) {
                    lauflater.inflate(R.layout.setting_viewer_checkbox, group);
                }
                checkBoxRef = new WeakReference<CheckBox>((CheckBox) parent.findViewById(R.id.setting_checkbox));
                CheckBox checkbox = checkBoxRef.get();
                if (checkbox != null) {
                    // Any stored value above 0 shows as checked.
                    checkbox.setChecked(getValue() > 0);
                    checkbox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only preference R.string.setting_key_follow_system_brightness is saved on click. Other checkbox
                            // preferences are saved from checkedState in applyPending.
                            checkedState = ((CheckBox) v).isChecked() ? 1 : 0;
                            if (prefId == R.string.setting_key_follow_system_brightness) {
                                // The window changed is the parent's when one is set, otherwise
                                // this activity's.
                                Window window = parentActivity != null ? parentActivity.getWindow() : owner.getWindow();
                                if (window != null) {
                                    WindowManager.LayoutParams lp = window.getAttributes();
                                    if (checkedState == 1) {
                                        int brightness = 0;
                                        int mode = 0;
                                        // If a setting cannot be read, brightness and mode keep 0;
                                        // mode 0 is manual in the platform settings, so the window
                                        // then gets the 0.01 floor below.
                                        try {
                                            if (parentActivity != null) {
                                                brightness = android.provider.Settings.System.getInt(parentActivity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
                                                mode = android.provider.Settings.System.getInt(parentActivity.getContentResolver(),
                                                        android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
                                            } else {
                                                brightness = android.provider.Settings.System.getInt(owner.getContentResolver(),
                                                        android.provider.Settings.System.SCREEN_BRIGHTNESS);
                                                mode = android.provider.Settings.System.getInt(owner.getContentResolver(),
                                                        android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
                                            }
                                        } catch (Settings.SettingNotFoundException snfe) {
                                            Log.e("PUBLIS", "no such setting found.");
                                        }

                                        // With automatic system brightness the window override is
                                        // removed, letting the system control it.
                                        if (mode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                                            // 画面の明るさを「自動」にする
                                            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                                        } else if (brightness >= 0) {
                                            // 現在のシステムに従う
                                            lp.screenBrightness = (float) brightness / 255.0f;
                                            if (lp.screenBrightness <= 0.0f) {
                                                // A value of 0 is raised to 0.01 so the window is
                                                // never set to zero brightness.
                                                lp.screenBrightness = 0.01f;
                                            }

                                        }
                                        // This finds the first view with id setting_slider in the
                                        // activity's current content. Its enabled state mirrors
                                        // the one set in SettingSlider.createView for preferences
                                        // R.string.setting_key_comic_brightness and R.string.setting_key_novel_brightness.
                                        SeekBar seek = (SeekBar) owner.findViewById(R.id.setting_slider);
                                        seek.setEnabled(false);

                                    } else {
                                        // When unchecked, the stored level in percent is applied,
                                        // e.g. 40 → 0.40. The settingIds listed here read
                                        // preference R.string.setting_key_comic_brightness; all others read R.string.setting_key_novel_brightness. A
                                        // level of 0 is raised to 0.01, so the brightness written
                                        // is never 0.
                                        if (owner.settingId == R.xml.setting_viewer_comic || owner.settingId == R.xml.setting_viewer_comic_epub
                                                || owner.settingId == R.xml.setting_viewer_epub_omf || owner.settingId == R.xml.setting_viewer_pdf)
                                            lp.screenBrightness = (float) ((Integer) owner.preferenceManager
                                                    .getValue(R.string.setting_key_comic_brightness)).intValue() / 100.0f;
                                        else
                                            lp.screenBrightness = (float) ((Integer) owner.preferenceManager
                                                    .getValue(R.string.setting_key_novel_brightness)).intValue() / 100.0f;
                                        if (lp.screenBrightness <= 0.0f) {
                                            lp.screenBrightness = 0.01f;
                                        }

                                        SeekBar seek = (SeekBar) owner.findViewById(R.id.setting_slider);
                                        seek.setEnabled(true);
                                    }
                                    // The window change and the saved value happen together on
                                    // each click.
                                    window.setAttributes(lp);
                                    saveValue(Integer.valueOf(checkedState));
                                }
                            }
                        }

                    });
                }
            }
            return parent;
        }

        @Override
        public final boolean isSelectable() {
            // The row holds its own checkbox, so a click on the row itself does nothing.
            return false;
        }

        @Override
        public final void applyPending() {
            // Saves the last clicked state, if any.
            if (checkedState != -1) {
                saveValue(Integer.valueOf(checkedState));
            }
        }
    }

    // キーと2つ以上の値をトグルボタンの選択肢とするウィジェット
    class SettingToggles extends SettingBaseWidget implements CompoundButton.OnCheckedChangeListener {
        /**
         * A row of toggle buttons, one per item, that behave as a single choice; the choice is
         * stored only when the user has clicked.
         */
        final SettingViewerActivity owner;

        // 表示ウィジェットの内容
        class ToggleItem {
            /**
             * Label and value of one button, read from an item child tag.
             */
            final SettingToggles owner;
            String label;
            int value;

            public ToggleItem(SettingToggles owner, String l, int v) {
                this.owner = owner;
                label = l;
                value = v;
            }
        }

        // 選択されたトグルボタン（nullの場合選択状態はない）
        WeakReference<ToggleButton> selectedRef = new WeakReference<ToggleButton>(null);

        // 表示ウィジェットの内容
        ArrayList<ToggleItem> items = null;
        /**
         * Set by any user click on a button; applyPending and createView use it to tell a user
         * choice from the stored value.
         */
        boolean changed = false;

        /**
         * Reads the item children from the shared parser and leaves it on this element's end tag
         * for loadPage.
         */
        public SettingToggles(SettingViewerActivity owner, Context context, XmlResourceParser xpp) {
            super(owner, context, Xml.asAttributeSet(xpp));
            this.owner = owner;
            items = new ArrayList<ToggleItem>();
            if (items == null) {
                throw new RuntimeException("Couldn't create ArrayList<ToggleItem>");
            }

            try {
                // The loop advances the parser itself, so the event type is read again at the top
                // of each pass.
                for (int eventType = xpp.getEventType(); true; eventType = xpp.getEventType()) {
                    String tagName = xpp.getName();
                    if (tagName.equals("SettingToggles")) {
                        if (eventType == XmlPullParser.END_TAG)
                            break;
                    } else if (tagName.equals("item")) {
                        AttributeSet attrs = Xml.asAttributeSet(xpp);

                        ArrayList<ToggleItem> list = items;
                        TypedArray ta = context.obtainStyledAttributes(attrs, new int[] {
                                android.R.attr.value, android.R.attr.text});
                        String label = ta.getString(1);
                        if (label == null)
                            label = "";

                        // Default value is the item's position; for example the third item gets 2.
                        int value = list.size();

                        Bundle bundle = parseExtraBundle("item", attrs);
                        if (bundle != null) {
                            // An integer extra overrides the position; with no bundle the resource
                            // ID from android:value is used instead.
                            value = bundle.getInt("integer", value);
                        } else {
                            // 取得できなかった場合はリソースIDを仮設定
                            value = ta.getResourceId(0, value);
                        }

                        ToggleItem item = new ToggleItem(this, label, value);
                        list.add(item);
                        ta.recycle();
                        // Moves past the item's end tag, so the step below reaches the next tag.
                        xpp.next(); // END_TAG
                    }
                    xpp.next(); // next Tag
                }// for
            } catch (XmlPullParserException xppe) {
                Log.e("PUBLIS", "XmlPullParserException :" + xppe.getMessage());
            } catch (IOException ioe) {
                Log.e("PUBLIS", "XmlPullParserException :" + ioe.getMessage());
            }
        }

        public final View createView(View parent) {
            // Rows are rebuilt when there is no recycled view, or when the recycled row is not the
            // one this widget built (another toggles row, with its own title and buttons).
            boolean isChanged = parent != view;
            if (parent == null || isChanged == true) {
                parent = inflateView(R.layout.setting_viewer_toggles);
                LinearLayout toggleLayout = (LinearLayout) parent.findViewById(R.id.setting_toggle_holder1);
                if (toggleLayout != null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    for (int i = 0; i < items.size(); i++) {
                        ToggleButton button = (ToggleButton) inflater.inflate(R.layout.setting_viewer_toggle, null);
                        toggleLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    }
                }
            }
            // The stored value decides which button starts checked.
            int selected = getValue();
            // A choice not yet stored (saved when the screen closes) stays shown when the list builds the row again.
            if (changed)
                selected = (Integer) selectedRef.get().getTag(R.string.setting_view_tag_key);
            // For preference R.string.setting_key_page_animation on settingId R.xml.setting_viewer_nihongo_bleach, stored values are toggle view
            // ids. toggle2 and any unknown value are shown as toggle3.
            if (prefId == R.string.setting_key_page_animation && owner.settingId == R.xml.setting_viewer_nihongo_bleach) {
                switch (selected) {
                    case R.id.setting_toggle1: {
                        selected = R.id.setting_toggle1;
                        break;
                    }
                    case R.id.setting_toggle2: {
                        selected = R.id.setting_toggle3;
                        break;
                    }
                    case R.id.setting_toggle3: {
                        selected = R.id.setting_toggle3;
                        break;
                    }
                    default: {
                        selected = R.id.setting_toggle3;
                        break;
                    }
                }
            }
            LinearLayout toggleLayout = (LinearLayout) parent.findViewById(R.id.setting_toggle_holder1);
            for (int i = 0; i < items.size(); i++) {
                ToggleItem item = items.get(i);
                ToggleButton button = (ToggleButton) toggleLayout.getChildAt(i);
                // The same listener on every button keeps only one checked; the click listener
                // only records that the user made a choice.
                button.setOnCheckedChangeListener(this);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changed = true;
                    }
                });

                button.setTextOff(item.label);
                button.setTextOn(item.label);
                button.setText(item.label);
                // The item's value travels on the button under tag key R.string.setting_view_tag_key; applyPending
                // saves that tag.
                button.setTag(R.string.setting_view_tag_key, Integer.valueOf(item.value));

                // Checking a button here calls onCheckedChanged, which updates selectedRef.
                if (item.value == selected) {
                    button.setChecked(true);
                }
            }
            // When no item matched the selection, the first button is checked.
            if (selectedRef.get() == null) {
                ToggleButton button = (ToggleButton) toggleLayout.getChildAt(0);
                button.setChecked(true);
            }

            // Remembered so createView can tell whether a recycled row is its own.
            view = parent;
            return parent;
        }

        public final void applyPending() {
            ToggleButton selectedButton = selectedRef.get();
            // Nothing is saved unless the user clicked a button.
            if (selectedButton != null && changed == true)
                saveValue(selectedButton.getTag(R.string.setting_view_tag_key));
        }

        // リスナ（プライベート）
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // 現在選択されているボタンのチェックを外す
            ToggleButton currentSelected = selectedRef.get();
            // The previous button is unchecked and made clickable again.
            if (currentSelected != null) {
                currentSelected.setChecked(false);
                currentSelected.setClickable(true);
            }
            // 新たに選択されたことを記憶して表示する
            button.setClickable(false);
            selectedRef.clear();
            selectedRef = new WeakReference<ToggleButton>((ToggleButton) button);
        }
    }

    /**
     * A list of named choices for one preference; clicking a choice saves its value and goes back,
     * or opens an image picker for items marked for that.
     */
    class SettingSelector extends SettingBaseWidget implements AdapterView.OnItemClickListener {
        final SettingViewerActivity owner;

        class SelectorItem {
            final SettingSelector owner;
            // 名前
            String label;
            /**
             * Icon resource from android:background; 0 means no icon.
             */
            int iconId;
            /**
             * Bit 0x1 marks an item that picks an image from another app.
             */
            int flags;

            public SelectorItem(SettingSelector owner, AttributeSet attrs) {
                this.owner = owner;
                TypedArray ta = owner.obtainAttributes(attrs, new int[] {
                        android.R.attr.background, android.R.attr.text});
                Bundle bundle = owner.parseExtraBundle("item", attrs);
                label = ta.getString(1);
                iconId = ta.getResourceId(0, 0);
                // 名前は絶対に無ければならない
                if (label == null) {
                    // A missing android:text stops parsing with NotFoundException.
                    throw new Resources.NotFoundException("SettingSelector.addItem() \"itemname\" couldn't be found");
                }
                flags = 0x0;
                // Set from the loadImageFromOtherApp extra; without it the item just stores its
                // position.
                if (bundle != null && bundle.getBoolean("loadImageFromOtherApp", false)) {
                    flags |= 0x1;
                }
                ta.recycle();
            }
        }

        // 表示内容アダプタ
        class SelectorItemAdapter extends BaseAdapter {
            /**
             * Adapter over the selector's items, used when the selector's page shows them as the
             * list.
             */
            final SettingSelector owner;
            private final LayoutInflater inflater;
            final private Context context;
            final ArrayList<SelectorItem> items;

            public SelectorItemAdapter(SettingSelector owner, Context context) {
                super();
                this.owner = owner;
                this.inflater = LayoutInflater.from(context);
                this.items = new ArrayList<SelectorItem>();
                this.context = context;
            }

            public int getCount() {
                return items.size();
            }

            public Object getItem(int position) {
                return items.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            /**
             * The selected row has its own type, so a row carrying the checkmark is not recycled
             * for another item.
             */
            public int getItemViewType(int position) {
                // 選択インデックスの有無によって変わる
                return (this.owner.selectedIndex == position) ? 1 : 0;
            }

            public int getViewTypeCount() {
                return 2;
            }

            public boolean isEnabled(int position) {
                return true;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;

                SelectorItem item = items.get(position);
                if (view == null) {
                    // The layout from android:layout on the selector tag is used when set,
                    // otherwise the standard item layout.
                    int id = this.owner.itemLayoutId > 0 ? this.owner.itemLayoutId : R.layout.setting_viewer_item;
                    view = null;
                    view = this.inflater.inflate(id, null);
                    if (view == null)
                        return null;
                }
                // 表示文字を更新
                TextView text = (TextView) view.findViewById(android.R.id.title);
                if (text != null)
                    text.setText(item.label);

                // アイコンを【設定】
                if (item.iconId > 0) {

                    LinearLayout iconLayout = (LinearLayout) view.findViewById(R.id.setting_item_icon_layout);
                    if (iconLayout != null) {
                        ImageView iconView = null;
                        if (iconLayout.getChildCount() > 0 && iconLayout.getChildAt(0) instanceof ImageView)
                            iconView = (ImageView) iconLayout.getChildAt(0);
                        if (iconView == null) {
                            iconView = new ImageView(context);
                            // The icon view is added once per row, 30 by 30 pixels, and reused
                            // after that.
                            iconLayout.addView(iconView, new ViewGroup.LayoutParams(30, 30));
                        }
                        iconView.setBackgroundResource(item.iconId);
                        iconView.setPadding(5, 0, 0, 0);
                    }
                }
                // 選択中ならチェックを表示する
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.setting_item_widget_layout);
                // The checkmark is added only when the widget area is still empty.
                if (owner.selectedIndex == position && layout.getChildCount() == 0) {
                    ImageView imageview = new ImageView(context);
                    imageview.setBackgroundResource(R.drawable.setting_item_checkmark);
                    layout.addView(imageview);
                }
                return view;
            }

        }

        // アイテムのアダプタ
        SelectorItemAdapter itemAdapter = null;
        // アイテム表示用のレイアウトID
        int itemLayoutId = 0;
        // 現在のビューで選択されているアイテムのインデックス
        int selectedIndex = -1;

        /**
         * Reads the layout attribute from its own start tag and one item per item child, leaving
         * the parser on its end tag.
         */
        public SettingSelector(SettingViewerActivity act, Context context, XmlPullParser xpp) {
            super(act, context, Xml.asAttributeSet(xpp));
            owner = act;

            itemAdapter = new SelectorItemAdapter(this, context);
            try {
                // 下位要素を作成
                for (int eventType = xpp.getEventType(); true; eventType = xpp.getEventType()) {
                    String tagName = xpp.getName();
                    // The start tag gives the item layout; the matching end tag ends the loop.
                    if (tagName.equals("SettingSelector")) {
                        if (eventType == XmlPullParser.END_TAG)
                            break;
                        AttributeSet attrs = Xml.asAttributeSet(xpp);
                        // 表示に使うレイアウトXMLを解析する
                        if (attrs != null) {
                            TypedArray ta = obtainAttributes(attrs, new int[] {android.R.attr.layout});
                            itemLayoutId = ta.getResourceId(0, 0);
                            ta.recycle();
                        }
                    } else if (tagName.equals("item")) {
                        SelectorItem item = new SelectorItem(this, Xml.asAttributeSet(xpp));
                        itemAdapter.items.add(item);
                        // Moves past the item's end tag.
                        xpp.next();
                    } // if
                    xpp.next();
                } // for
            } catch (XmlPullParserException xppe) {
                Log.e("PUBLIS", "XmlPullParserException :" + xppe.getMessage());
            } catch (IOException ioe) {
                Log.e("PUBLIS", "IOException :" + ioe.getMessage());
            }
        }

        // 保存されている値から選択インデックスを求める
        public final void computeSelectedIndex() {
            // The stored font value is not a list position. For settingId R.xml.setting_viewer_nihongo, stored 0 or
            // 1 selects position 0 and stored 2 selects position 1. For R.xml.setting_viewer_common the stored
            // value equals the position. For R.xml.setting_viewer_nihongo_bleach, stored 0 or 1 selects position 0 and
            // stored 2 selects position 1.
            int value = getValue();
            // Only the font key gets translated; other selectors use the stored value as the
            // position.
            if (prefId == R.string.setting_key_font) {
                if (owner.settingId == R.xml.setting_viewer_nihongo) {
                    switch (value) {
                        case 0: {
                            value = NovelFont.MINCHO_OR_ASCONTENT.ordinal();
                            break;
                        }
                        case 1: {
                            value = NovelFont.MINCHO_OR_ASCONTENT.ordinal();
                            break;
                        }
                        case 2: {
                            value = NovelFont.GOTHIC.ordinal();
                            break;
                        }
                        default: {
                            value = NovelFont.MINCHO_OR_ASCONTENT.ordinal();
                            break;
                        }
                    }
                } else if (owner.settingId == R.xml.setting_viewer_common) {
                    switch (value) {
                        case 0: {
                            value = EpubNovelFont.ASCONTENT.ordinal();
                            break;
                        }
                        case 1: {
                            value = EpubNovelFont.MINCHO.ordinal();
                            break;
                        }
                        case 2: {
                            value = EpubNovelFont.GOTHIC.ordinal();
                            break;
                        }
                        default: {
                            value = EpubNovelFont.ASCONTENT.ordinal();
                            break;
                        }
                    }
                } else if (owner.settingId == R.xml.setting_viewer_nihongo_bleach) {
                    switch (value) {
                        case 0: {
                            value = XmdfNovelFont.MINCHO.ordinal();
                            break;
                        }
                        case 1: {
                            value = XmdfNovelFont.MINCHO.ordinal();
                            break;
                        }
                        case 2: {
                            value = XmdfNovelFont.GOTHIC.ordinal();
                            break;
                        }
                        default: {
                            value = XmdfNovelFont.MINCHO.ordinal();
                            break;
                        }
                    }
                }
            }
            // For a settingId outside these three, the stored font value is used as the position
            // unchanged.
            this.selectedIndex = value;
        }

        // アイテムがクリックされた時に値を保存する
        public void onItemClick(AdapterView<?> list, View view, int idx, long id) {
            SelectorItem item = (SelectorItem) itemAdapter.getItem(idx);
            if (item != null) {
                // Image items open a picker; the result comes back to onActivityResult, which
                // stores the path and pops the page.
                if ((item.flags & 0x1) > 0) {
                    // 他アプリから画像を選択
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // The request code is the one onActivityResult checks before storing the
                    // background.
                    owner.startActivityForResult(intent, owner.pickImageRequestCode);
                } else {
                    // 値を保存
                    int savedIndex = idx;
                    // This is the reverse of computeSelectedIndex. For example, with settingId
                    // R.xml.setting_viewer_nihongo, position 1 (GOTHIC) stores 2. With R.xml.setting_viewer_nihongo_bleach, position 0 stores
                    // 1. A position outside the enum maps to NONE and falls to the default value.
                    if (prefId == R.string.setting_key_font) {
                        if (owner.settingId == R.xml.setting_viewer_nihongo) {
                            switch (NovelFont.fromOrdinal(savedIndex)) {
                                case MINCHO_OR_ASCONTENT: {
                                    savedIndex = 0;
                                    break;
                                }
                                case GOTHIC: {
                                    savedIndex = 2;
                                    break;
                                }
                                default: {
                                    savedIndex = 0;
                                }
                            }
                        } else if (owner.settingId == R.xml.setting_viewer_common) {
                            switch (EpubNovelFont.fromOrdinal(savedIndex)) {
                                case ASCONTENT: {
                                    savedIndex = 0;
                                    break;
                                }
                                case MINCHO: {
                                    savedIndex = 1;
                                    break;
                                }
                                case GOTHIC: {
                                    savedIndex = 2;
                                    break;
                                }
                                default: {
                                    savedIndex = 0;
                                }
                            }

                        } else if (owner.settingId == R.xml.setting_viewer_nihongo_bleach) {
                            switch (XmdfNovelFont.fromOrdinal(savedIndex)) {
                                case MINCHO: {
                                    savedIndex = 1;
                                    break;
                                }
                                case GOTHIC: {
                                    savedIndex = 2;
                                    break;
                                }
                                default: {
                                    savedIndex = 1;
                                }
                            }

                        }
                    }

                    // Saved at once through saveValue, so the font download path applies to this
                    // key.
                    saveValue(Integer.valueOf(savedIndex));

                    // 戻る
                    owner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
            }
        }

        /**
         * As a row inside a page with other widgets, the selector is shown as an inflated list
         * layout.
         */
        public View createView(View parent) {
            if (parent == null) {
                parent = super.inflateView(R.layout.setting_listview);
            }

            return parent;
        }
    }

    // 設定値を初期化するウィジェット
    class SettingInitializer extends SettingBaseWidget {
        /**
         * A button row that resets every preference listed in the tag's initializeN attributes.
         */
        final SettingViewerActivity owner;

        // 実行の対象となる設定IDを保持する
        ArrayList<Integer> initIds = null;

        // 初期化ボタン
        Button initButton = null;

        /**
         * Reads everything from the current start tag; it consumes no children, so loadPage keeps
         * walking after it.
         */
        public SettingInitializer(SettingViewerActivity owner, Context context, XmlPullParser xpp) {
            super(owner, context, Xml.asAttributeSet(xpp));
            this.owner = owner;

            initIds = new ArrayList<Integer>();

            // XmlPullParser を直接参照して初期化対象IDのリストを作成する
            AttributeSet attrs = Xml.asAttributeSet(xpp);
            int i = 0;
            int initId = 0;
            // Reads "initialize1", "initialize2" and so on with no namespace until one is missing;
            // for example with only the first two present, two IDs are stored.
            while ((initId = attrs.getAttributeResourceValue(null, "initialize" + Integer.toString(i + 1), -1)) != -1) {
                initIds.add(initId);
                i++;
            }
            // The title is looked up as a resource in the Android namespace and replaces any title
            // read by the base class.
            int resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "title", -1);
            if (resId != -1) {
                title = owner.getString(resId);
            }
        }

        /**
         * The button text is the title when one is set.
         */
        public final View createView(View parent) {
            if (parent == null) {
                parent = inflateView(R.layout.setting_viewer_initializer);
            }
            this.initButton = (Button) parent.findViewById(R.id.setting_initializer_button);
            if (initButton != null) {
                if (title != null) {
                    this.initButton.setText(title);
                }
                this.initButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are ignored while the loading dialog is set.
                        if (owner.dialogManager != null)
                            return;
                        for (int i = 0; i < initIds.size(); i++) {
                            int id = initIds.get(i);
                            // Each listed preference is reset in order.
                            owner.preferenceManager.setPreference(id);
                            // タップエリアの設定を初期化した場合はインジケータを表示する
                            if (id == R.string.setting_key_novel_tap_page_move_area || id == R.string.setting_key_comic_tap_page_move_area) {
                                if (owner.tapAreaIndicator == null) {
                                    // タップエリアインジケータ表示
                                    final boolean bTypePage = (!(parentActivity instanceof ReaderActivity) || ((ReaderActivity) parentActivity).isPageScrollable()) ? true
                                            : false;
                                    owner.tapAreaIndicator = new TapAreaIndicator(owner, bTypePage);
                                }
                                // After a tap-area reset the indicator is shown and at once hidden
                                // again.
                                owner.tapAreaIndicator.show(context);
                                owner.tapAreaIndicator.hide();
                            }
                        }
                    }
                });
            }
            return parent;
        }

        @Override
        public final boolean isSelectable() {
            // The row holds its own button, so a click on the row itself does nothing.
            return false;
        }
    }
}
