/*
 * Builds and drives the viewer's menu overlay: the main menu, the page indicator, the sub menu,
 * the download progress bar, the online-list loading indicator, the purchase button and the page
 * seek bar. The constructor finds every view under rootView, works out the total page count once,
 * and wires listeners and observers. Observer callbacks can run on other threads, so they never
 * touch views directly; they post to messageHandler, and the view changes happen on that handler's
 * thread. The menu hides itself through hideMenuTask, which toggle and a finished seek-bar drag
 * post to handler after hideDelayMillis. syncSeekBar turns a page number into a seek-bar position,
 * and the seek listener applies the inverse mapping, so the two must change together.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.talbeza.android.ibunko.BookInfo$PageDirection;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.ContentsInfo;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.sh_bleach.viewer.common.ViewMenuUtils;

import java.util.Observable;
import java.util.Observer;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;

/**
 * 「メニューを表示」に関連するUIを集めたクラス<br>
 * ページ送りシークバーの処理も含む
 */
public class ViewMenu implements View.OnClickListener {
    /**
     * メニューを閉じるメッセージ
     */
    private final int MENU_ACTION_SHOW_PAGE_SWITCHER = 0;

    /**
     * プログレスダイアログを表示するメッセージ
     */
    private final int MENU_ACTION_SHOW_PROGRESS = 1;

    /**
     * ダウンロード進捗を反映するメッセージ
     */
    private final int MENU_ACTION_HIDE_MENU = 2;

    /**
     * MGViewerActivity
     */
    final MGViewerActivity activity;

    /**
     * Context
     */
    final Context context;

    /**
     * ViewMenuの表示/非表示に関するUIを描画するViewHierarchy
     */
    final View rootView;

    /**
     * PageSwitcherDialog
     */
    PageSwitcherDialog pageSwitcher;

    /**
     * rootViewのメインメニュー部分のAnimator
     */
    final ViewAnimator menuAnimator;

    /**
     * rootViewのページインジケータ部分のAnimator
     */
    final ViewAnimator pageAnimator;

    /**
     * rootViewのサブメニュー部分のAnimator
     */
    final ViewAnimator subMenuAnimator;

    /**
     * ダウンロードの進捗を表示するインジケータ
     */
    final ProgressBar downloadProgress;

    /**
     * 購入ボタン
     */
    private final Button purchaseButton;

    /**
     * オンライン一覧の取得中に表示するインジケータ
     */
    final ProgressBar loadingIndicator;

    /**
     * Delay in milliseconds before hideMenuTask hides the menu, used both by toggle and after a
     * seek-bar drag ends.
     */
    private final int hideDelayMillis = 5000;

    /**
     * メニューボタン
     */
    private final Button menuButton;

    /**
     * ページ送りインジケータ
     */
    private final SeekBar pageSeekBar;

    /**
     * ページ番号表示テキストビューを持つView
     */
    private View pageIndicatorView = null;

    /**
     * Set once in the constructor from the viewing range; it is -1 when no contents info is
     * available. The seek bar's maximum is totalPages - 1, so 10 pages give positions 0 to 9.
     */
    private int totalPages;
    /**
     * The page number the page indicator over the seek bar was last asked to show, -1 for none.
     */
    volatile int SeekBarCmdType = -1;
    /**
     * Kept so that a second show-progress message does not stack another dialog while one is still
     * showing.
     */
    ProgressDialog progressDialog = null;
    /**
     * コンテンツのダウンロード進捗状況通知の監視オブジェクト
     */
    Observer downloadObserver = null;
    /**
     * ページ情報取得完了通知の監視オブジェクト
     */
    DataSetObserver pageDataObserver = null;
    /**
     * trueのとき、ページ情報取得完了通知で監視オブジェクトの登録を解除する
     */
    boolean waitingForData = false;
    /**
     * メニューを隠す<code>Runnable</code>
     */
    final Runnable hideMenuTask;
    /**
     * 遅延実行
     */
    final Handler handler = new Handler();

    /**
     * メッセージハンドラ
     */
    final Handler messageHandler = new Handler() {
        // A Handler created with no Looper argument binds to the thread that built this ViewMenu,
        // so the view changes below run on that thread even when the message was sent from an
        // observer's thread.
        @Override
        public void handleMessage(Message message) {
            // メッセージを取り出す
            if (message != null) {
                switch (message.what) {
                case MENU_ACTION_SHOW_PAGE_SWITCHER:
                    // まだメニューを表示中なら閉じる
                    View currentMenu = menuAnimator.getCurrentView();
                    // This advances both animators only while the main menu is current, as hide
                    // does, but it does not check the bottom panel or cancel the pending hide
                    // task.
                    if (currentMenu != null && currentMenu.getId() == R.id.main_menu) {
                        menuAnimator.showNext();
                        pageAnimator.showNext();
                    }
                    break;
                case MENU_ACTION_SHOW_PROGRESS:
                    // The dialog has a null title, is indeterminate and cannot be cancelled by the
                    // user; a second message is ignored while it is showing.
                    if (context != null && (progressDialog == null || !progressDialog.isShowing())) {
                        String waitMsg = context.getString(R.string.wait_msg);
                        progressDialog = ProgressDialog.show(context, null, waitMsg, true, false);
                    }
                    break;
                // message.obj must be a ObserverNotificationInfo$DownloadingInfo. This case applies download progress to
                // downloadProgress.
                case MENU_ACTION_HIDE_MENU:
                {
                    // ダウンロード通知の受け取り
                    ObserverNotificationInfo$DownloadingInfo i = (ObserverNotificationInfo$DownloadingInfo) message.obj;

                    // 通知種別がダウンロード完了
                    if (i.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
                        // ダウンロード進捗の表示を100%にして非表示とする
                        downloadProgress.setProgress(100);
                        // A completion notice hides the bar whatever the streaming state is.
                        downloadProgress.setVisibility(View.GONE);
                    } else {
                        // ダウンロード進捗度(0/100フォーマット)の通知受け取り
                        int percent = i.progress;
                        // A notice above 100 is clamped: 130 becomes 100, and the bar is then
                        // hidden below.
                        if (percent > 100) {
                            percent = 100;
                        }

                        // ダウンロード進捗を反映する
                        downloadProgress.setProgress(percent);

                        // ダウンロードが完了したら進捗表示を隠す
                        if (percent == 100 || !activity.isStreaming) {
                            // The bar is also hidden once the activity has stopped streaming, even
                            // at a value below 100 such as 60.
                            downloadProgress.setVisibility(View.GONE);
                        }
                    }
                    break;

                }
                }
            }
        }
    };

    /**
     * コンストラクタ
     * @param activity {@link MGViewerActivity}
     * @param rootView メインビューのルート
     */
    public ViewMenu(final MGViewerActivity activity, final View rootView) {
        this.context = activity;
        this.activity = activity;
        this.rootView = rootView;

        // The menu background starts hidden.
        this.rootView.findViewById(R.id.menu_background).setVisibility(View.GONE);

        menuAnimator = (ViewAnimator) this.rootView.findViewById(R.id.menu_animator);
        pageAnimator = (ViewAnimator) this.rootView.findViewById(R.id.picture_view);
        subMenuAnimator = (ViewAnimator) this.rootView.findViewById(R.id.sub_menu);

        // コンテンツのダウンロード進捗状況表示
        downloadProgress = (ProgressBar) this.rootView.findViewById(R.id.download_progress);
        purchaseButton = (Button) this.rootView.findViewById(R.id.purchase_button);

        loadingIndicator = (ProgressBar) this.rootView.findViewById(R.id.read_msg_v);

        // This info is dereferenced directly for the title, the online-item lookup and the
        // purchase button.
        ContentsInfo contentsInfo = activity.purchaseManager6.getCurrentContentsInfo();

        final TextView titleTv = (TextView) this.rootView.findViewById(R.id.viewer_title);
        titleTv.setText(contentsInfo.contentName);

        pageSeekBar = (SeekBar) this.rootView.findViewById(R.id.page_seek);
        menuButton = (Button) this.rootView.findViewById(R.id.menu_button);

        this.hideMenuTask = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };

        // 閲覧範囲に応じた総ページ数を求める
        MGPageManager pageManager = activity.pageManager;
        // In look-inside mode the total comes from the look-inside range and the binding type;
        // otherwise it is the logical page total. Both give -1 and log an error when no contents
        // info exists.
        int pageNum;
        if (pageManager.isPermissionLookInside()) {
            ContentsInfo pageInfo = pageManager.viewerActivity.purchaseManager6.getCurrentContentsInfo();
            if (pageInfo == null) {
                Log.e("PUBLIS", "MGPageManager#getLookInsideTotalPageNum ContentsInfo is null");
                pageNum = -1;
            } else {
                pageNum = pageManager.pageCalculator.calcLookInsideTotalPageNum(pageInfo.numberOfPages, pageManager.bindingType);
            }
        } else {
            ContentsInfo pageInfo = pageManager.viewerActivity.purchaseManager6.getCurrentContentsInfo();
            if (pageInfo == null) {
                Log.e("PUBLIS", "MGPageManager#getLogicalTotalPageNum ContentsInfo is null");
                pageNum = -1;
            } else {
                pageNum = pageManager.pageCalculator.calcLogicalTotalPageNum(pageInfo.numberOfPages);
            }
        }
        totalPages = pageNum;
        if (activity.isStreaming) {
            // ダウンロード進捗の表示処理
            MGOnlineContentsListItem item =
                    MGPurchaseContentsManager.getOnlineItem(contentsInfo.contentId);
            // The bar stays at its layout state when the online item is unknown, or when a
            // connection is available but no download of this content was requested; otherwise an
            // unfinished download shows its current progress.
            if (item == null
                    || (MGConnectionManager.isEnabled() && !activity.downloadManager.isRequested(contentsInfo.contentId))) {
                // ダウンロード進捗は表示しない
            } else {
                // ダウンロードの途中
                downloadProgress.setProgress(item.getDownloadProgress());
                downloadProgress.setVisibility(View.VISIBLE);

                // This is the same lock the observer callbacks take through ViewMenu.this before
                // they clear these fields, so an observer is created only while its field is null.
                synchronized (this) {
                    // ダウンロード進捗状況通知の監視オブジェクトを作成
                    if (downloadObserver == null) {
                        downloadObserver = new Observer() {
                            @Override
                            public void update(Observable observable, Object arg) {
                                ObserverNotificationInfo info = (ObserverNotificationInfo) arg;
                                // Only download notices for this activity's content are handled;
                                // all other observer types and other content ids fall through.
                                if (info.observerType == ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER) {
                                    // 自コンテンツのダウンロードの場合のみ処理する
                                    if (!activity.contentId.equals(info.downloadingInfo.contentId)) {
                                        return;
                                    }
                                    // 通知受け取りの結果ハンドラへメッセージを投げる
                                    if (info.downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADING) {
                                        // ダウンロード進捗状況通知
                                        if (downloadProgress.getProgress() < info.downloadingInfo.progress) {
                                            // A progress notice is forwarded only when it moves
                                            // the bar forward: with the bar at 40, a notice of 35
                                            // is dropped.
                                            Message message = Message.obtain(messageHandler, MENU_ACTION_HIDE_MENU, info.downloadingInfo);
                                            messageHandler.sendMessage(message);
                                        }
                                    } else if (info.downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
                                        // ダウンロード完了
                                        if (info.downloadingInfo.resultCode == -11) {
                                            // エラーコード-11の場合は何もしない
                                        } else {
                                            // 通知受け取りの結果ハンドラへメッセージを投げる
                                            Message message = Message.obtain(messageHandler, MENU_ACTION_HIDE_MENU, info.downloadingInfo);
                                            // Every completion notice except result code -11
                                            // reaches here; a -11 notice sends nothing and leaves
                                            // the observer registered.
                                            messageHandler.sendMessage(message);
                                            // The observer removes itself from the download
                                            // service and clears the field under the shared lock,
                                            // so a later null check can create a new one.
                                            synchronized (ViewMenu.this) {
                                                // 監視オブジェクトを削除する
                                                activity.downloadServiceManager.deleteObserver(this);
                                                downloadObserver = null;
                                            }
                                        }
                                    }
                                }
                            }
                        };
                    }

                    // ページ情報取得完了通知の監視オブジェクトを作成
                    if (pageDataObserver == null) {
                        pageDataObserver = new DataSetObserver() {
                            @Override
                            public void onChanged() {
                                // The observer only acts once streaming has ended. It builds a
                                // completion notice at 100 so the handler's completion branch
                                // fills and hides the bar.
                                if (!activity.isStreaming) {
                                    // 通知種別がダウンロード完了として受け取りの結果ハンドラへメッセージを投げる
                                    ObserverNotificationInfo$DownloadingInfo downloadingInfo = new ObserverNotificationInfo$DownloadingInfo();
                                    downloadingInfo.progress = 100;
                                    downloadingInfo.notifyType = ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED;
                                    Message message = Message.obtain(messageHandler, MENU_ACTION_HIDE_MENU, downloadingInfo);
                                    messageHandler.sendMessage(message);

                                    synchronized (ViewMenu.this) {
                                        // 監視オブジェクトを削除する
                                        if (waitingForData) {
                                            activity.streamingObserver.unregisterObserver(this);
                                            waitingForData = false;
                                        }
                                        pageDataObserver = null;
                                    }
                                }
                            }
                        };
                    }
                }
            }
        } else {
            // ダウンロード進捗を表示しない
            downloadProgress.setVisibility(View.GONE);
        }

        // オンライン一覧を更新できる場合は取得完了まで読み込み中表示とする
        if (activity.purchaseManager6.canUpdateOnline()) {
            // The loading indicator stays visible until a contents-list notice arrives without an
            // error; error notices leave the observer registered and the indicator shown.
            loadingIndicator.setVisibility(View.VISIBLE);
            activity.purchaseManager6
                    .addObserver(new Observer() {
                        @Override
                        public void update(Observable observable, Object arg) {
                            ObserverNotificationInfo info = (ObserverNotificationInfo) arg;
                            // Removing the observer inside update is permitted, because
                            // java.util.Observable notifies observers from a snapshot of its list.
                            if (info.observerType == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER
                                    && !info.contentsListReceivedInfo.isError) {
                                // オンライン一覧の取得を待ってから表示処理を継続する
                                activity.purchaseManager6.deleteObserver(this);

                                // The observer callback may not be on the view thread, so the view
                                // change is posted.
                                messageHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 読み込み中の表示を除去
                                        loadingIndicator.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    });
        }

        // The purchase button appears only in look-inside mode.
        if (!activity.isLookInside) {
            purchaseButton.setVisibility(View.GONE);
        } else {
            if (activity.purchaseManager6.canUpdateOnline()) {
                // While the online list can still be refreshed, the button stays hidden until a
                // successful list notice arrives, because updatePurchaseButton reads the online
                // item that the list provides.
                purchaseButton.setVisibility(View.GONE);
                activity.purchaseManager6.addObserver(new Observer() {
                    @Override
                    public void update(Observable observable, Object arg) {
                        ObserverNotificationInfo info = (ObserverNotificationInfo) arg;
                        if (info.observerType == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER
                                && !info.contentsListReceivedInfo.isError) {
                            // オンライン一覧の取得を待ってから表示処理を継続する
                            activity.purchaseManager6.deleteObserver(this);
                            messageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updatePurchaseButton();
                                }
                            });
                        }
                    }
                });
            } else if (MGPurchaseContentsManager.getOnlineItem(contentsInfo.contentId) != null) {
                // オンライン一覧に情報が存在すればボタンを表示
                updatePurchaseButton();
            }
        }

        if (!activity.isLookInside) {
            menuButton.setVisibility(View.VISIBLE);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // メニューボタン押下時と同じ処理に
                    View decorView = activity.getWindow().getDecorView();
                    // A down event followed by an up event makes one full menu-key press on the
                    // window's decor view.
                    decorView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
                    decorView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
                }
            });
        }

        // シークバーの向きを設定
        ViewMenuUtils.setSeekBarDirection(
                this.context, pageSeekBar, activity.purchaseManager6.getCurrentContentsInfo().pageDirection == 0 ? BookInfo$PageDirection.TO_LEFT : BookInfo$PageDirection.TO_RIGHT);

        // ページシークバーの設定
        pageSeekBar.setMax(totalPages - 1);
        // A drag cancels the hide timer at its start and posts it again at its end. During the
        // drag only the indicator moves; the page changes once, when the drag stops.
        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                // None of these callbacks do any work while the activity is finishing.
                if (!activity.isFinishing()) {
                    // 一定時間後にメニューを閉じる
                    handler.postDelayed(hideMenuTask, hideDelayMillis);
                    // The hide timer is posted again, so the menu closes hideDelayMillis after the
                    // drag ends.
                    ContentsInfo contentsInfo = activity.purchaseManager6.getCurrentContentsInfo();
                    int pageNo = seekbar.getProgress();
                    if (activity.pageManager.isPermissionLookInside()) {
                        // In look-inside mode the binding type, page direction and display mode,
                        // otherwise page type 3, decide when the page shifts by one.
                        // syncSeekBar subtracts one in the same cases, so the two mappings stay
                        // inverse.
                        int bindingType = activity.pageManager.bindingType;
                        int displayMode = activity.glSurfaceView.nativeGetDisplayMode();
                        // A landscape-scrolling layout counts as display mode 0, the same
                        // substitution that syncSeekBar makes.
                        if (activity.isLandscapeScrolling()) {
                            displayMode = 0;
                        }
                        if (bindingType == 3
                                || (bindingType == 1 && contentsInfo.pageDirection == 0 && displayMode != 1)
                                || (bindingType == 2 && contentsInfo.pageDirection == 1 && displayMode != 1)) {
                            // For example, with binding type 3, seek position 4 schedules page 5,
                            // and syncSeekBar maps page 5 back to position 4.
                            pageNo++;
                        }
                    } else {
                        // Outside look-inside mode, page type 3 alone shifts the page by one,
                        // matching the pageNo - 1 in syncSeekBar.
                        if (contentsInfo.pageType == 3) {
                            pageNo++;
                        }
                    }
                    activity.glSurfaceView.handler.schedulePageChange(pageNo,
                            false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
                if (!activity.isFinishing()) {
                    // The timer is cancelled so the menu stays open while the user drags.
                    handler.removeCallbacks(hideMenuTask);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int process, boolean fromUser) {
                // Only user drags update the indicator here; the progress that syncSeekBar sets
                // reports fromUser as false and shows its indicator itself.
                if (!activity.isFinishing() && fromUser) {
                    // ページ方向によってページ番号を逆転
                    int pageNo = activity.purchaseManager6.getCurrentContentsInfo().pageDirection == 1 ?
                            -process + seekbar.getMax() + 1 : process + 1;
                    // With 10 pages (max 9) and page direction 1, position 0 shows page 10 and
                    // position 9 shows page 1; with any other direction, position 0 shows page 1.
                    showPage(pageNo);
                }
            }
        });
    }

    /**
     * ページインジケータの表示
     * @param pageNo ページ番号
     */
    final void showPage(int pageNo) {
        // The number is stored so that relayout can redraw the same indicator later.
        SeekBarCmdType = pageNo;
        // The previous indicator view is passed in, and whatever createSeekThumb returns is kept
        // for the next call.
        pageIndicatorView = ViewMenuUtils.createSeekThumb(context, pageNo, totalPages, pageSeekBar, pageIndicatorView);
    }

    /**
     * The view was resized (on the GL thread): the page indicator is placed over the resized seek
     * bar again, on the thread of the views.
     */
    final void relayout() {
        // The volatile field is read once into a local, so the posted Runnable shows the value
        // seen now even if showPage changes the field before the Runnable runs.
        final int pageNo = SeekBarCmdType;
        if (-1 != pageNo) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showPage(pageNo);
                }
            });
        }
    }

    /**
     * 購入ボタンの表示状態を更新する
     */
    final void updatePurchaseButton() {
        // When no online item exists, the button is still made visible with its layout text, and
        // its click listener does nothing.
        final ContentsInfo contentsInfo = activity.purchaseManager6.getCurrentContentsInfo();
        final MGOnlineContentsListItem item =
                MGPurchaseContentsManager.getOnlineItem(contentsInfo.contentId);
        purchaseButton.setVisibility(View.VISIBLE);
        if (item != null) {
            // A purchased item is checked for status "0" first; any other purchased item gets the
            // plain view label.
            if (item.isPurchased() && item.getStatusCode().equals("0")) {
                purchaseButton.setText(activity.getString(R.string.gallery_no_view));
            } else if (item.isPurchased()) {
                purchaseButton.setText(activity.getString(R.string.gallery_view));
            } else if (item.getSortCode() == 0) {
                // 購入ボタン
                int price = Integer.valueOf(item.getStatusCode());
                // Sort code 0 treats the status code as an integer price; a non-numeric code makes
                // Integer.valueOf throw NumberFormatException.
                purchaseButton.setText(String.format(activity.getString(R.string.gallery_purchase_btn_text), price));
            } else if (1 == item.getSortCode()) {
                // 料金
                Float bundlePrice = Integer.valueOf(item.getStatusCode()).intValue() / (float) 100;
                // Sort code 1 divides the status code by 100, so a status code of "1250" formats
                // as 12.5.
                purchaseButton.setText(String.format(activity.getString(R.string.gallery_bundle_btn_text), bundlePrice));
            } else {
                // Any other sort code shows a placeholder label.
                purchaseButton.setText("***");
            }
        }
        // Each call replaces the previous listener. The item is captured at call time, so clicks
        // use the online state from the last update.
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    // Purchased or free items enable the GL surface, and every other item disables
                    // it.
                    if (item.isPurchased() || item.isFreeCode()) {
                        activity.glSurfaceView.setEnabled(true);
                    } else {
                        activity.glSurfaceView.setEnabled(false);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View button) {
    }

    /**
     * メニューを表示し、一定時間後に隠すタイマーを設定します。
     */
    public final void toggle() {
        // When the menu is hidden, both animators advance to show it. When it is already shown,
        // only the pending timer is cancelled. In either case a new hide timer is posted, so
        // repeated toggles keep pushing the hide time back.
        if (!isMenuShown()) {
            menuAnimator.showNext();
            pageAnimator.showNext();
        } else {
            // 都度のタイマーの停止
            handler.removeCallbacks(hideMenuTask);
        }
        // メニューを一定時間後に非表示にするタイマーのセット
        handler.postDelayed(hideMenuTask, hideDelayMillis);
    }

    /**
     * メニューを非表示にします。
     */
    public final void hide() {
        // The menu stays open while the bottom panel is showing, even when the timer fires. Both
        // animators advance together, which keeps the menu and the page indicator in step.
        if (isMenuShown() && !isBottomPanelShown()) {
            menuAnimator.showNext();
            pageAnimator.showNext();
            handler.removeCallbacks(hideMenuTask);
        }
    }

    /**
     * This moves the seek bar and the page indicator to match the given page. It computes the
     * indicator page and the seek position separately, and the seek position is the inverse of the
     * mapping in onStopTrackingTouch.
     */
    public final void syncSeekBar(int pageNo) {
        // 実ページ番号から表示するページインジーケータを求める
        int indicatePage = -1;
        if (activity.pageManager.isPermissionLookInside()) {
            int displayMode = activity.glSurfaceView.nativeGetDisplayMode();
            if (activity.isLandscapeScrolling()) {
                // 横スクロールの場合はノーマルモードに
                displayMode = 0;
            }
            MGPageManager pageManager = activity.pageManager;
            ContentsInfo pageInfo = pageManager.viewerActivity.purchaseManager6.getCurrentContentsInfo();
            if (pageInfo == null) {
                Log.e("PUBLIS", "MGPageManager#getLookInsideConvertRealPage ContentsInfo is null");
                indicatePage = -1;
            } else {
                // The indicator page stays -1 when no contents info is found; -1 is outside the
                // range check at the end, so no indicator is shown.
                indicatePage = pageManager.pageCalculator.calcLookInsideRealPage(pageInfo.numberOfPages, pageNo,
                        displayMode, pageManager.bindingType);
            }

            // 表示モードと実ページ番号からシークバーの位置を求める
            ContentsInfo contentsInfo = activity.purchaseManager6.getCurrentContentsInfo();
            int seekPage = pageNo;
            int bindingType = activity.pageManager.bindingType;
            int displayMode2 = activity.glSurfaceView.nativeGetDisplayMode();
            if (activity.isLandscapeScrolling()) {
                // 横スクロールの場合はノーマルモードに
                displayMode2 = 0;
            }
            // For example, with binding type 1, page direction 0 and display mode 0, page 6 maps
            // to position 5; with display mode 1 it stays at 6. An unknown binding type resets the
            // bar to 0.
            switch (bindingType) {
            case 0:
                break;
            case 1:
                if (contentsInfo.pageDirection == 0 && displayMode2 != 1) {
                    seekPage--;
                }
                break;
            case 2:
                if (contentsInfo.pageDirection == 1 && displayMode2 != 1) {
                    seekPage--;
                }
                break;
            case 3:
                seekPage--;
                break;
            default:
                seekPage = 0;
                break;
            }

            // The bar is set only when its position differs; the resulting onProgressChanged call
            // reports fromUser as false.
            if (pageSeekBar.getProgress() != seekPage) {
                pageSeekBar.setProgress(seekPage);
            }
        } else {
            int displayMode = activity.glSurfaceView.nativeGetDisplayMode();
            if (activity.isLandscapeScrolling()) {
                // 横スクロールの場合はノーマルモードに
                displayMode = 0;
            }
            MGPageManager pageManager = activity.pageManager;
            ContentsInfo pageInfo = pageManager.viewerActivity.purchaseManager6.getCurrentContentsInfo();
            if (pageInfo == null) {
                Log.e("PUBLIS", "MGPageManager#getConvertRealPage ContentsInfo is null");
            } else {
                // The error is only logged here, so the indicator page keeps its initial -1.
                indicatePage = pageManager.pageCalculator.calcRealPage(pageInfo.numberOfPages, pageNo, displayMode);
            }
            // Page type 3 shifts the position down by one; every other page type uses the page
            // number as the position.
            int seekPage =
                    (activity.purchaseManager6.getCurrentContentsInfo().pageType == 3 ? pageNo - 1
                            : pageNo);
            if (pageSeekBar.getProgress() != seekPage) {
                pageSeekBar.setProgress(seekPage);
            }
        }

        // ページインジケータの表示
        if (indicatePage > 0 && indicatePage <= activity.purchaseManager6.getCurrentContentsInfo().numberOfPages) {
            // The indicator is shown only for pages from 1 to numberOfPages, so the -1 sentinel
            // and out-of-range results are skipped.
            showPage(indicatePage);
        }
    }

    /**
     * ボトムパネルを表示中かを返します。
     *
     * @return ボトムパネルを表示中ならばtrue、そうでなければfalse
     */
    public final boolean isBottomPanelShown() {
        // The bottom panel counts as shown when the sub-menu animator's current child has the
        // bottom_sub_menu id.
        return subMenuAnimator.getCurrentView().getId() == R.id.bottom_sub_menu;
    }

    /**
     * サブメニューを非表示にします。
     */
    public final void hideBottomPanel() {
        // Advancing the animator once moves it off the bottom panel; when the panel is not
        // showing, nothing happens.
        if (isBottomPanelShown()) {
            subMenuAnimator.showNext();
        }
    }

    /**
     * メインメニューを表示中かを返します。
     *
     * @return メニューを表示中ならばtrue、そうでなければfalse
     */
    public final boolean isMenuShown() {
        // A null current view counts as the menu being hidden.
        View menu = menuAnimator.getCurrentView();
        return menu != null && menu.getId() == R.id.main_menu;
    }

    /**
     * 方向キーまたは決定キーか否かを返します。
     *
     * @param keyCode キーコード
     * @return 方向キーまたは決定キーであれば true 、そうでなければ false
     */
    static boolean isNavigationKey(int keyCode) {
        // Only the four D-pad directions and the D-pad center key return true; every other key
        // code returns false.
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            return true;
        }
        return false;
    }
}
