/*
 * Drives the bookshelf screen: the books of one shelf shown in a grid or a list, sliding to
 * neighbouring shelves, incremental search, edit and sort modes, a shelf list and shelf editor,
 * and option menus. The current shelf is held as a stored id in ShelfUtils, with a shelf type and
 * a generating flag in ShelfState. selectShelf stores the id and refreshes the title.
 * generateShelf and loadShelf first show an empty placeholder, then fill the visible view through
 * a background ShelfActivity$GenerateShelfTask. Search text is debounced through the handler into
 * a secondary load. Sync, purchase and database observers, registered in onResume and removed in
 * onPause, schedule delayed reloads through onShow.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.main.MainActivity;
import com.talbeza.android.sh_bleach.preference.AccountAuthActivity;
import com.talbeza.android.sh_bleach.store.StoreUtils;
import com.talbeza.android.sh_bleach.sync.SyncConfig;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.sh_bleach.util.CoverUtils;
import com.talbeza.android.sh_bleach.util.CoverUtils$DeleteCoverListener;
import com.talbeza.android.sh_bleach.widget.PopupOptionMenu;
import com.talbeza.android.sh_bleach.widget.PopupOptionMenu$MenuActionListener;
import com.talbeza.android.util.AnimationUtils;
import com.talbeza.android.util.AnimationUtils$OnViewVisibilityChangedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ShelfActivity extends CustomActivity implements PseudoSlideLayout$SlideAnimationListener,
        TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, BookGridAdapter$OnItemClickListener,
        BookListAdapter.OnButtonClickListener, MainActivity.MainActivityInterface {

    /**
     * The only message code handleMessage acts on. onTextChanged posts it with a 100 ms delay
     * after dropping any pending one, so a burst of keystrokes ends in a single secondary load.
     */
    private static final int HANDLER_MSG_RELOAD_SHELF=2;

    private Button editButton;
    private Button doneButton;
    private TextView titleText;
    BookGridView gridView;
    BookGridAdapter gridAdapter;
    BookListView listView;
    BookListAdapter listAdapter = null;
    private ViewAnimator menuFlipper;
    private Button addShelfButton;
    private ProgressBar progressBar;
    BookshelfEditView editView = null;
    MenuView sortMenuView;
    MenuView otherMenuView;
    MGPurchaseContentsManager purchaseManager = null;
    MGFileManager fileManager = null;
    private MGDownloadServiceManager downloadManager = null;
    private MGAccountManager accountManager = null;
    MGDatabaseManager databaseManager = null;
    SyncManager syncManager = null;
    NetworkConnection networkConnection = null;
    PseudoSlideLayout slideLayout;
    Bookshelf currentShelf;
    BookshelfDB shelfDb;
    EditText gridSearchField;
    EditText listSearchField;
    View gridSearchBar;
    View listSearchBar;
    private ImageView gridSearchClearButton;
    private ImageView listSearchClearButton;
    BookshelfBatchDownload batchDownload;
    Handler handler;
    /**
     * Text of the search field that last changed. It starts empty, meaning no search is active;
     * showShelf and onItemClick treat any non-empty value as search mode.
     */
    String searchString = "";
    /**
     * True between onResume and onPause. showFirstContactIfNeeded checks it, so the first-contact
     * guide only appears while the activity is in the foreground.
     */
    boolean resumed = false;
    BookshelfListView shelfListView;
    /**
     * Placeholder with no books, shown while a real shelf is being prepared. loadShelf copies the
     * current shelf type into it before showing it. showShelf compares against it so the search
     * flags stay off for the placeholder.
     */
    private final Bookshelf emptyShelf = new Bookshelf("", "", Bookshelf$ShelfType.NONE, BookshelfDB.getInstance());
    /**
     * Copy of currentShelf, with its books reloaded, that each loadShelf prepares before starting
     * the main load task.
     */
    Bookshelf pendingShelf = null;

    /**
     * Main load started by loadShelf. startSecondaryLoad reads its stage and will not replace it
     * while that stage is anything but 2.
     */
    ShelfActivity$GenerateShelfTask shelfLoadTask = null;
    /**
     * Search-driven reload. Its own onLoadFinish sets the field back to null, and starting a new
     * one cancels the old, so at most one is kept.
     */
    ShelfActivity$GenerateShelfTask secondaryLoadTask = null;
    /**
     * Task rebuilding the shelf after the shelf list was reordered or trimmed.
     * startShelfChangedTask and loadShelf cancel it before starting their own work.
     */
    ShelfActivity$GenerateShelfWhenShelfChangedTask generateTask = null;
    View shelfView;
    boolean debuggable = false;
    /**
     * This flag and the two below record which of the three ShelfActivity$ProgressType sources
     * currently want the progress bar. hideProgress hides the bar only once all three are false.
     */
    private boolean contentUpdating = false;

    private boolean syncing = false;
    private boolean generatingList = false;
    /**
     * Cleared at the end of the first updateCloudButton call. Only that first call hides the
     * search bars without animation or fades in a clear button as a first display.
     */
    private boolean firstShow = true;
    /**
     * Last value passed to setLoading. onResume shows the first-contact guide only while it is
     * false.
     */
    private boolean startUpNotified = false;
    boolean coverLoading = false;
    /**
     * Set when syncObserver queues refreshRunnable, so further sync notifications do not queue
     * more refreshes. Cleared by refreshRunnable itself and by the main load's onLoadFinish.
     */
    boolean reloadPending = false;
    AsyncTask<Void, Void, Void> coverTask = null;

    private BroadcastReceiver networkReceiver = null;
    /**
     * Whether the last MENU key press advanced the menu flipper. toggleMenuView and
     * onOptionsItemSelected use it to flip the menu back.
     */
    private boolean menuVisible = false;
    private PopupOptionMenu popupMenu = null;
    /**
     * Registered on the shelf database in onResume and removed in onPause. The title update is
     * posted with runOnUiThread, so the TextView is touched on the UI thread whatever thread
     * reports the change.
     */
    private final DataSetObserver shelfDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // 棚が変わったので表示を更新
            runOnUiThread(new Runnable() {
                public void run() {
                    updateTitle();
                }
            });
        }
    };
    private final StoreUtils.StartDownloadResultListener downloadResultListener = new StoreUtils.StartDownloadResultListener() {
        // The result code and item are ignored. Any download start reported while
        // clearItemObservers() returns true puts the shelf back into mode 0.
        @Override
        public void onResult(int result, MGOnlineContentsListItem item) {
            // 編集中の場合は通常モードに戻す
            if (listAdapter.clearItemObservers()) {
                setShelfMode(0);
            }
        }
    };
    private final Observer syncObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // While either CONTENT or MAIN_SHELF sync is still running, it only keeps the progress
            // bar up. The first notification after both stop hides it and may queue a reload.
            if (isSyncing()) {
                showProgress(ShelfActivity$ProgressType.SYNC);
                return;
            }
            hideProgress(ShelfActivity$ProgressType.SYNC);

            // 同期処理終了時に書棚を読み込み直す
            if (!ShelfState.isGenerating() && !contentUpdating && !reloadPending) {
                reloadPending = true;
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 1000);
            }
        }
    };
    // リストの長押しによるアイテム移動のリスナー
    private final DDListView$DropListener listDropListener = new DDListView$DropListener() {
        public void onDrop(int fromPosition, int toPosition) {
            // The drag positions go straight to the shelf's moveBook. Returning to mode 0 then
            // reselects the current shelf and requests a CONTENT sync again.
            currentShelf.moveBook(fromPosition, toPosition);
            setShelfMode(0);

        }
    };
    // グリッドの長押しによるアイテム移動のリスナー
    private final BookGridView$DropListener gridDropListener = new BookGridView$DropListener() {
        public void onDrop(int draggedFrom, int dropTo) {
            currentShelf.moveBook(draggedFrom, dropTo);
            setShelfMode(0);
        }
    };
    final Runnable refreshRunnable = new Runnable() {
        public void run() {
            // Clears reloadPending before reloading, so a sync that finishes during the reload can
            // queue the next refresh.
            reloadPending = false;
            onShow();
        }
    };
    private final Observer shelfChangeObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {

            // Purchase changes reuse refreshRunnable with a 500 ms delay. Removing the pending
            // callback first means a burst of changes triggers one reload. Unlike syncObserver, it
            // does not set reloadPending.
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 500);
        }
    };
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shared by both clear buttons. It clears the field belonging to the visible view, and
            // only when that field has text, so an empty field does not fire onTextChanged and a
            // needless reload.
            if (v.getId() == R.id.search_bar_clear_btn) {
                if (gridView.getVisibility() == View.VISIBLE) {
                    if (gridSearchField.length() > 0)
                        gridSearchField.setText("");
                } else {
                    if (listSearchField.length() > 0)
                        listSearchField.setText("");
                }
            }
        }
    };

    /**
     * 全コンテンツのダウンロードを同期処理として開始する。
     */
    private void startDownloadAllContents() {
        syncManager.requestStartSyncWithObserver(SyncConfig$SyncType.DOWNLOAD_CONTENT_ALL, new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                onShow();
            }
        });
        Toast.makeText(this, R.string.start_download_all, Toast.LENGTH_SHORT).show();
    }

    /**
     * 指定モードと指定モードに応じたボタンの表示を行う。
     * 
     * @param mode モード
     */
    private void setShelfMode(final int mode) {
        boolean fDisableSearch;
        // Mode 0 re-enables search, resumes sync requests and reselects the current shelf. Modes 1
        // and 2 show the edit or done button under the edit title. Mode 3 disables search and
        // redraws the list for free sorting. Mode 4 only hides both buttons. Modes 1, 2 and 4
        // leave the search fields as they were.
        fDisableSearch = mode != 0;

        // 同期の有効/無効を設定する
        setSyncEnabled(fDisableSearch);

        // Both adapters get the same mode value, so grid and list agree on edit state whichever
        // one is visible.
        listAdapter.mode = mode;
        gridAdapter.selectionMode = mode;
        switch (mode) {
        case 0:
            gridSearchField.setFocusable(!fDisableSearch);
            gridSearchField.setFocusableInTouchMode(!fDisableSearch);
            gridSearchField.setEnabled(!fDisableSearch);
            listSearchField.setFocusable(!fDisableSearch);
            listSearchField.setFocusableInTouchMode(!fDisableSearch);
            listSearchField.setEnabled(!fDisableSearch);
            editButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
            // Restores the normal title through selectShelf and updateTitle, replacing the
            // edit-mode title that modes 1 to 3 put there.
            selectShelf(ShelfUtils.getCurrentShelfId());
            break;
        case 1:
            editButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
            titleText.setText(R.string.book_shelf_edit_mode);
            slideLayout.setScrollIndicatorInvisible();
            break;
        case 2:
            editButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            titleText.setText(R.string.book_shelf_edit_mode);
            slideLayout.setScrollIndicatorInvisible();
            break;
        case 3:
            gridSearchField.setFocusable(!fDisableSearch);
            gridSearchField.setFocusableInTouchMode(!fDisableSearch);
            gridSearchField.setEnabled(!fDisableSearch);
            listSearchField.setFocusable(!fDisableSearch);
            listSearchField.setFocusableInTouchMode(!fDisableSearch);
            listSearchField.setEnabled(!fDisableSearch);
            editButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
            listAdapter.notifyDataSetChanged(); // 表示だけ変える
            titleText.setText(R.string.shelf_sort_title_free);
            slideLayout.setScrollIndicatorInvisible();
            break;
        case 4:
            editButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    /**
     * 本棚の編集画面を表示する。
     *
     * @param shelf 編集する本棚。null の場合は新規の本棚
     */
    private void showShelfEditView(final Bookshelf shelf) {
        // The edit view and its listener are built on the first call and reused. Later calls only
        // hand it the shelf to edit before showing it.
        if (editView == null) {
            editView = new BookshelfEditView(this);
            editView.setOnEditListener(new BookshelfEditView$OnEditListener() {
                @Override
                public boolean onEdit(Bookshelf newShelf, boolean isOverride) {
                    // isOverride true stores newShelf itself. false saves a new Bookshelf built
                    // with a null first argument and newShelf's title, subtitle, sort and type,
                    // then copies newShelf's book ids onto it.
                    if (isOverride) {
                        shelfDb.addShelf(newShelf);
                    } else {
                        // 名前を付けて保存: 同じ本を並べた新しい本棚として保存する
                        Bookshelf copy = new Bookshelf(null, newShelf.title, newShelf.subtitle, newShelf.sortType, newShelf.shelfType, shelfDb);
                        shelfDb.addShelf(copy);
                        shelfDb.setBookIdsOnShelf(copy, newShelf.loadBookIds());
                    }
                    // Reloads the shelf list's array from the database before showing it, so the
                    // shelf just added appears in the list.
                    shelfListView.shelfArray.shelves = BookshelfDB.getShelves();
                    setContentView(shelfListView);
                    shelfListView.adapter.notifyDataSetChanged();
                    return true;
                }
            });
        }
        editView.setShelf(shelf);
        setContentView(editView);
    }

    /**
     * 書棚をロードする。
     * 
     * @param animate アニメーションの有無
     */
    void loadShelf(final boolean animate) {
        // 画面を一旦空にする。
        emptyShelf.shelfType = currentShelf.shelfType;
        // Shows the placeholder first so the old books disappear at once. The placeholder takes
        // the current shelf's type before being shown, so currentShelf must not be null here.
        showShelf(emptyShelf);

        resumeScrolling();
        // When purchase contents are cancelled, nothing is loaded and the placeholder stays on
        // screen with the restored scroll position.
        if(MGPurchaseContentsManager.isCanceled()) {
            return;
        }
        // 前の非同期処理タスクをキャンセルし、新しく起動する
        pendingShelf = new Bookshelf(currentShelf);
        boolean load = true;
        pendingShelf.reloadBooks(true);
        // Any earlier main load and shelf-changed task are cancelled before the new task starts,
        // so only the latest request fills the view.
        cancelShelfLoad();
        cancelGenerateTask();
        shelfLoadTask = new ShelfActivity$GenerateShelfTask(this, (byte) 0) {

            @Override
            void onLoadFinish(boolean isSecondaryRequired) {

                // Clears the flag syncObserver uses to avoid queueing duplicate refreshes. The
                // isSecondaryRequired argument is not read here.
                reloadPending = false;
            }
        };
        shelfLoadTask.execute(load, animate, true, true);
    }

    /**
     * 指定されたホーム画面上の位置に応じた、書棚IDを取得する。
     * 
     * @param offset ホーム画面上の位置
     * @return 書棚ID
     */
    private static int computeShelfIndex(final int offset) {
        // On an each-series shelf, ids cycle among the EACH_SERIES_SHELF shelves, counted from the
        // fixed shelf count. On any other shelf, they cycle among the fixed shelves starting at 0.
        // The result is the stored id moved by offset within that group.
        int size = 0;
        int seriesShelfOffset = 0;
        if (ShelfState.getShelfType() == Bookshelf$ShelfType.EACH_SERIES_SHELF) {
            final ArrayList<Bookshelf> shelves = BookshelfDB.getShelves();
            for (Bookshelf shelf : shelves) {
                if (shelf.shelfType == Bookshelf$ShelfType.EACH_SERIES_SHELF) {
                    ++size;
                }
            }
            seriesShelfOffset = BookshelfDB.getFixedShelfCount();
        } else {
            size = BookshelfDB.getFixedShelfCount();
        }
        // Java's % keeps the sign, so offset -1 gives initial -1 and offset 1 gives 1. size must
        // be non-zero, since a modulo by zero throws ArithmeticException.
        final int initial = offset % size;
        int id = ShelfUtils.getCurrentShelfId() - seriesShelfOffset  + initial;
        // Wraps within the group for the ±1 offsets every caller passes. With 5 fixed shelves:
        // stored id 4 plus 1 gives 5, wrapped to 0; stored id 0 minus 1 gives -1, mapped to 5 + -1
        // = 4.
        if (id < 0) {
            id = size + initial;
        } else if (id >= size) {
            id -= size;
        }
        // Series example with 5 fixed shelves and 3 each-series shelves: stored id 7 plus 1 gives
        // 7 - 5 + 1 = 3, wrapped to 0. Adding the offset back returns 5, the first id of the
        // series group.
        return id + seriesShelfOffset;
    }

    /**
     * 同期の有効/無効を設定する
     * 
     * @param enableSync 同期の有効/無効
     */
    private void setSyncEnabled(final boolean enableSync) {

        // true sets ShelfState's generating flag, which syncObserver and onResume read to hold
        // back reloads and sync requests, and cancels MAIN_SHELF and CONTENT syncs. false clears
        // the flag and asks for a CONTENT sync after a delay of 30 in SyncManager's units.
        ShelfState.setGenerating(enableSync);
        if (!enableSync) {
            syncManager.requestStartSyncDelayed(SyncConfig$SyncType.CONTENT, 30);
        } else {
            syncManager.cancelSync(SyncConfig$SyncType.MAIN_SHELF);
            syncManager.cancelSync(SyncConfig$SyncType.CONTENT);
        }
    }

    /**
     * ShelfType を取得する。
     * 
     * @param offset ホーム画面上つまり、表示上の位置
     * @return 指定位置の ShelfType
     * 
     */
    private static Bookshelf$ShelfType getShelfType(final int offset) {
        Bookshelf$ShelfType shelfType = Bookshelf$ShelfType.NONE;
        // ArrayList.get throws for an index outside the shelf list. The null check only covers a
        // null entry in the list, which yields NONE.
        Bookshelf shelf = BookshelfDB.getShelves().get(offset);
        if (shelf != null) {
            shelfType = shelf.shelfType;
        }
        return shelfType;
    }

    /**
     * 現在の本棚がシリーズ本棚かを返す。
     *
     * @return シリーズ本棚の場合は true
     */
    private boolean isSeriesShelf() {
        return currentShelf.shelfType == Bookshelf$ShelfType.SERIES_SHELF;
    }

    /**
     * 保持している本棚と現在選択されている本棚が異なるかを返す。
     *
     * @return 異なる場合は true
     */
    private boolean isShelfChanged() {
        // currentShelf is the shelf this activity last selected, while getCurrentShelf reads the
        // stored id again. After a shelf is moved or removed, that id can point at a different
        // shelf, and the uuid strings then differ.
        final Bookshelf bookshelf = getCurrentShelf();
        return !currentShelf.uuid.toString().equals(bookshelf.uuid.toString());
    }

    /**
     * 書棚をロードする。
     *
     * @param shelfId 読み込む書棚のID
     */
    final void generateShelf(final int shelfId) {
        // An id with no shelf only logs an error. currentShelf and the displayed books stay as
        // they were.
        final Bookshelf bookshelf = BookshelfDB.getShelf(shelfId);
        if (bookshelf == null) {
            Log.e("PUBLIS", "ShelfActivity:generateShelf() there is no bookshelf with id = " + shelfId);
        } else {
            // 新しい Bookshelf の設定
            currentShelf = bookshelf;

            // 書棚をロードする
            loadShelf(false);
        }
    }

    /**
     * 本棚の変更に合わせて書棚を作り直すタスクを開始する。
     */
    private void startShelfChangedTask() {
        // Only one shelf-changed task exists at a time. The new task is given the stored current
        // shelf id.
        cancelGenerateTask();
        generateTask = new ShelfActivity$GenerateShelfWhenShelfChangedTask(this, ShelfUtils.getCurrentShelfId());
        generateTask.execute((Void) null);
    }

    /**
     * 書棚以外の画面からバックキーを押された場合等、元の状態に戻る。
     */
    @Override
    public final void navigateBack() {
        // When canGoBack is false, the shelf view is showing, not in edit state and not an
        // each-series shelf, so only shelf 0 is selected. Otherwise the shelf list's edit mode and
        // the shelf mode are reset before shelf 0 is selected and the shelf view shown.
        if (!canGoBack()) {
            selectShelf(0);
        } else {
            if (shelfListView != null) {
                shelfListView.setEditMode(0);
            }
            // setShelfMode(0) itself reselects the stored id. The selectShelf(0) that follows then
            // moves to shelf 0.
            setShelfMode(0);
            selectShelf(0);
            setContentView(shelfView);
        }
    }

    /**
     * メニュー部をフリップさせ、表示状態を反転する。
     */
    private void toggleMenuView() {
        // Clears the flag and advances the flipper once more, reversing the advance that onKeyUp
        // made when it set menuVisible.
        menuVisible = false;
        menuFlipper.showNext();
    }

    /**
     * 本棚を選択する。
     * 
     * @param id 中央の本棚の ID
     */
    final void selectShelf(final int id) {
        gridSearchField.clearFocus();
        listSearchField.clearFocus();
        getWindow().getDecorView().requestFocus(); // the tab's view takes the fields' focus
        // スクロール位置を合わせる
        setScrollPosition(slideLayout.getScrollOffset());
        // The id is stored through ShelfUtils, and getCurrentShelf reads it back. If no shelf has
        // that id, it stores and returns shelf 0 instead.
        ShelfUtils.setCurrentShelfId(id);
        // 中央の本棚を再取得
        currentShelf = getCurrentShelf();
        // currentShelf is null only when shelf 0 is missing as well. The title and add button then
        // stay as they were, but the arrows are still refreshed.
        if (currentShelf != null) {
            updateTitle();

            // シリーズ本棚選択時には追加ボタンを非表示に、それ以外は表示する
            if (isEachSeriesShelf()) {
                addShelfButton.setVisibility(View.GONE);
            } else {
                addShelfButton.setVisibility(View.VISIBLE);
            }
        }
        updateShelfArrows();
    }

    /**
     * 検索用に書棚を読み込み直す。
     */
    private void startSecondaryLoad() {
        // Runs from the handler after the search text changes. A main load whose stage is not 2
        // makes this return without starting anything. A main load at stage 2 is cancelled and
        // replaced by the search load.
        if (!MGPurchaseContentsManager.isCanceled()) {
            if (shelfLoadTask != null) {
                // 読み込み中は何もしない
                if (shelfLoadTask.stage != 2) {
                    return;
                }
                cancelShelfLoad();
            }
            if (secondaryLoadTask != null) {
                secondaryLoadTask.cancel(true);
                secondaryLoadTask = null;
            }
            cancelGenerateTask();
            secondaryLoadTask = new ShelfActivity$GenerateShelfTask(this, (byte) 0) {

                @Override
                void onLoadFinish(boolean isSecondaryRequired) {
                    secondaryLoadTask = null;
                }
            };
            // Unlike loadShelf's task, this one runs without animation and passes false for the
            // first and third arguments. It never touches reloadPending.
            secondaryLoadTask.execute(false, false, false, true);
        }
    }

    /**
     * 現在選択されている棚を取得する
     * 
     * @return 現在の Bookshelf
     */
    static Bookshelf getCurrentShelf() {
        // The reset to 0 is stored, so later reads of the current id also see 0, and selectShelf
        // shows that shelf.
        Bookshelf shelf = BookshelfDB.getShelf(ShelfUtils.getCurrentShelfId());
        if (shelf == null) {
            ShelfUtils.setCurrentShelfId(0);
            shelf = BookshelfDB.getShelf(ShelfUtils.getCurrentShelfId());
        }
        return shelf;
    }

    /**
     * スクロール位置を設定する。
     * 
     * @param offset スクロールオフセット
     */
    final void setScrollPosition(final int offset) {
        // Both views get the same offset, so the view shown after toggleViewMode starts from the
        // same place.
        gridView.setScrollOffset(offset);
        listView.setScrollOffset(offset);
    }

    /**
     * タイトルを更新する。
     */
    final void updateTitle() {
        final String title = currentShelf.title;
        final Bookshelf$ShelfType type = currentShelf.shelfType;
        // ShelfState's shelf type is updated here as a side effect. canGoBack, onItemClick,
        // onKeyDown, onPrepareOptionsMenu and computeShelfIndex read that value, so it is current
        // only after updateTitle has run for the new currentShelf.
        ShelfState.setShelfType(type);
        if (type == Bookshelf$ShelfType.EACH_SERIES_SHELF) {
            titleText.setText(ShelfUtils.getTagMiddle(title));
        } else {
            titleText.setText(title);
        }
    }

    /**
     * タイトル左右の矢印のタイプを指定する。
     */
    private void updateShelfArrows() {
        // Looks up the shelves one step left and right with the same wraparound a slide uses, so
        // each arrow reflects the type of the shelf that slide would reach.
        Bookshelf$ShelfType type = getShelfType(computeShelfIndex(-1));
        slideLayout.setLeftShelfType(type);
        type = getShelfType(computeShelfIndex(1));
        slideLayout.setRightShelfType(type);
    }

    /**
     * 表示モードを一覧 ↔ リストで切り替える。
     */
    final void toggleViewMode() {
        // Copies the search text into the field about to appear. Because searchString already
        // equals that text, onTextChanged returns early and no reload is posted.
        if (gridView.getVisibility() == View.VISIBLE) {
            listSearchField.setText(gridSearchField.getText());
            listView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            // The newly shown view suspends loading and the hidden one is recycled. The toggle
            // button's handler runs loadShelf right after this to refill the visible view.
            listView.suspendLoading();
            gridView.recycle();
            slideLayout.setViewMode(PseudoSlideLayout$ViewMode.LIST);
        } else {
            gridSearchField.setText(listSearchField.getText());
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            gridView.suspendLoading();
            listView.recycle();
            slideLayout.setViewMode(PseudoSlideLayout$ViewMode.GRID);
        }
        getWindow().getDecorView().requestFocus(); // the tab's view takes the focus of the view hidden
        resumeScrolling();
        // 編集中でなければ、もう一度スクロールインジケータを出す
        if (!listAdapter.clearItemObservers()) {
            slideLayout.showScrollIndicator();
        }
    }

    /**
     * 書棚一覧を表示する。
     */
    final void showShelfList() {
        // While CONTENT or MAIN_SHELF sync is running, this only shows a toast and nothing else
        // happens.
        if (showSyncBusyToast()) {
            return;
        }
        // 本棚リスト編集時は、同期を無効にする
        setSyncEnabled(true);

        if (shelfListView == null) {
            // The shelf list and its listeners are built once. Later calls reuse the view and only
            // refresh its data.
            shelfListView = (BookshelfListView) getLayoutInflater().inflate(R.layout.book_shelf_list, null);
            shelfListView.init();
            shelfListView.setShelfChangeListListener(new BookshelfListView$ShelfChangeListListener() {
                @Override
                public void onShelfChosen(Bookshelf shelf) {
                    showShelfEditView(shelf);
                }

                @Override
                public void onPositionSelected(int position) {
                    // Stores and loads the chosen shelf, then resumes sync requests, which were
                    // suspended when the shelf list was opened.
                    selectShelf(position);
                    generateShelf(ShelfUtils.getCurrentShelfId());
                    setSyncEnabled(false);
                    setContentView(shelfView);
                }

                @Override
                public void onShelfMoved(int fromPosition, int toPosition) {
                    // Rebuilds only when the stored id now names a different shelf than
                    // currentShelf. Moves that leave the current shelf in place cost nothing.
                    if (isShelfChanged()) {
                        startShelfChangedTask();
                    }
                }

                @Override
                public boolean onShelvesChosen(ArrayList<Bookshelf> shelves) {
                    // 選択中の本を選ばれた本棚に追加する
                    for (Bookshelf target : shelves) {
                        ArrayList<String> bookIds = target.loadBookIds();
                        for (String id : currentShelf.bookInfos.selection) {
                            if (!bookIds.contains(id)) {
                                bookIds.add(id);
                            }
                        }
                        target.updateBookList(bookIds);
                    }
                    // After adding, the list and shelf leave edit mode, the current shelf is
                    // reloaded and the shelf view returns.
                    shelfListView.setEditMode(0);
                    setShelfMode(0);
                    generateShelf(ShelfUtils.getCurrentShelfId());
                    setContentView(shelfView);
                    return true;
                }
            });
            shelfListView.setOnRemovedShelfListener(new BookshelfListAdapter$OnRemoveListener() {
                @Override
                public void onRemove(int index) {
                    if (isShelfChanged()) {
                        startShelfChangedTask();
                    }
                }
            });
        }
        // The array is refreshed from the database on every call. Edit mode is reset to 0, so
        // callers that want mode 1 or 4 set it after this returns.
        final BookshelfArray shelfArray = shelfListView.shelfArray;
        BookshelfDB.getInstance();
        shelfArray.shelves = BookshelfDB.getShelves();
        setContentView(shelfListView);
        shelfListView.setEditMode(0);
    }

    /**
     * メインの書棚が選択されているかを調べる。
     * 
     * @return メインの書棚が選択されている場合は true
     */
    static boolean isMainShelfSelected() {
        // Finds the first ALL_SHELF in list order and compares its index with the stored id. If no
        // ALL_SHELF exists, it throws IllegalStateException.
        int currentShelfId = ShelfUtils.getCurrentShelfId();
        ArrayList<Bookshelf> shelves = BookshelfDB.getShelves();
        for (int i = 0; i < shelves.size(); i++) {
            Bookshelf bookshelf = shelves.get(i);
            if (bookshelf.shelfType == Bookshelf$ShelfType.ALL_SHELF) {
                return currentShelfId == i;
            }
        }
        throw new IllegalStateException("BookshelfDB: Main shelf dose not exist!!");
    }

    /**
     * 現在の本棚が個別タグ本棚かを返す。
     * 
     * @return 現在の本棚が個別タグ本棚の場合は true
     */
    final boolean isEachSeriesShelf() {
        return currentShelf.shelfType == Bookshelf$ShelfType.EACH_SERIES_SHELF;
    }

    /**
     * エラー表示のダイアログを表示する。
     */
    private void showErrorDialog() {
        // Falls back to the literal text when the resource is missing; the assert only fires when
        // assertions are enabled. The dialog is registered with MGDialogManager.
        String onSelectError;
        try {
            onSelectError = getResources().getString(R.string.book_shelf_message_select_item_first);
        } catch (final Resources.NotFoundException e) {
            assert false;
            onSelectError = "Error";
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(onSelectError)
                .setPositiveButton(R.string.ng_button, null)
                .show();
        MGDialogManager.registerDialog(dialog, this);
    }

    /**
     * Sets the flag for the given source and shows the bar. For example, after SYNC and then
     * GENERATE_LIST, hideProgress(SYNC) leaves the bar visible because generatingList is still
     * true.
     */
    void showProgress(final ShelfActivity$ProgressType type) {
        switch (type) {
        case CONTENT_UPDATA:
            contentUpdating = true;
            break;
        case GENERATE_LIST:
            generatingList = true;
            break;
        case SYNC:
            syncing = true;
            break;
        default:
            break;
        }
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    void hideProgress(final ShelfActivity$ProgressType type) {
        switch (type) {
        case CONTENT_UPDATA:
            contentUpdating = false;
            break;
        case GENERATE_LIST:
            generatingList = false;
            break;
        case SYNC:
            syncing = false;
            break;
        default:
            break;
        }
        // The bar hides only once every source has reported done, so showProgress and hideProgress
        // calls must pair up per type.
        if (!contentUpdating && !generatingList && !syncing) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }

    /**
     * 書棚が編集中、書棚画面が非表示、または個別シリーズ本棚表示中かをチェックする
     * 
     * @return いずれかに該当する場合はtrue
     */
    @Override
    public final boolean canGoBack() {
        // True when clearItemObservers() reports true, when the shelf view is off screen, or on an
        // each-series shelf. ShelfState's type is current only after updateTitle has run.
        return listAdapter.clearItemObservers() || !shelfView.isShown()
                || ShelfState.getShelfType() == Bookshelf$ShelfType.EACH_SERIES_SHELF;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        // Empty definition intended
    }

    /**
     * スライド操作の方向に応じて左右の本棚を選択する。
     * 
     * @param distance スライド量
     */
    @Override
    public final void onSlide(final float distance) {
        // A distance of exactly zero counts as a slide to the right.
        if (distance > 0.0F) {
            // 現在の左の棚を選択
            selectShelfByOffset(-1);
        } else {
            // 現在の右の棚を選択
            selectShelfByOffset(1);
        }
    }

    @Override
    public final void onSlideAnimationEnd() {
        // スライドアニメーション終了時の処理は何もしない
    }

    /**
     * ホーム画面上の位置に応じた本棚を選択する。
     * 
     * @param offset ホーム画面上つまり、表示上の位置
     */
    private void selectShelfByOffset(final int offset) {
        // Uses computeShelfIndex's wraparound, so sliding past the last shelf of a group returns
        // to its first shelf.
        final int id = computeShelfIndex(offset);
        selectShelf(id);
        generateShelf(ShelfUtils.getCurrentShelfId()); // the slide's new shelf loads, as a pick from 本棚 does
    }

    /**
     * 書棚の読み込みタスクをキャンセルする。
     */
    final void cancelShelfLoad() {
        // cancel(true) may interrupt a running task. Setting the field to null makes
        // startSecondaryLoad treat no main load as in progress.
        if (shelfLoadTask != null) {
            shelfLoadTask.cancel(true);
            shelfLoadTask = null;
        }
    }

    /**
     * 本棚変更時の書棚生成タスクをキャンセルする。
     */
    final void cancelGenerateTask() {
        // Same pattern for the shelf-changed task. loadShelf, startSecondaryLoad and onPause call
        // this so a stale rebuild cannot overwrite newer results.
        if (generateTask != null) {
            generateTask.cancel(true);
            generateTask = null;
        }
    }


    /**
     * 画像処理タスクだけを明示的にキャンセルする。
     */
    final void cancelCoverTask() {
        // Called from onPause, so cover processing started in onResume does not outlive the
        // visible activity.
        if (coverTask != null) {
            coverTask.cancel(true);
            coverTask = null;
        }
    }

    /**
     * 一括ダウンロードの確認ダイアログを表示する。
     */
    private void startBatchDownload() {
        // The batch downloader is created once and reused. It gets the purchase, database, file
        // and sync managers and this activity.
        if (batchDownload == null) {
            batchDownload = new BookshelfBatchDownload(purchaseManager, databaseManager, fileManager, syncManager, this);
        }
        if (MGConnectionManager.isEnabled()) {
            MGDialogManager.showSingleButtonAlertDialogWithFlag(this, getString(R.string.network_unavailable),
                    getString(R.string.close_button), true, null);
        } else {
            // Uses the main shelf's ids whichever shelf is shown. No ids, or ids whose
            // downloadable size totals 0, lead to the no-download dialog instead.
            final List list = BookshelfDB.getMainShelf().loadBookIds();
            if (list.size() == 0) {
                showNoDownloadDialog();
            } else {
                final long totalSize = BookshelfBatchDownload.calculateDownloadSize(list);
                if (totalSize == 0L) {
                    showNoDownloadDialog();
                } else {
                    // The message lists the downloadable count, then the confirmation text, plus a
                    // warning line when MGFileManager reports too little space for totalSize.
                    StringBuilder builder = new StringBuilder();
                    builder.append(String.format(getString(R.string.batch_download_count_format),
                            Integer.valueOf(BookshelfBatchDownload.countDownloadable(list))));
                    builder.append('\n');
                    builder.append(getString(R.string.batch_download_confirm));
                    // 空き容量が不足している場合は注意書きを追加する
                    if (!MGFileManager.hasEnoughSpace(totalSize)) {
                        builder.append('\n');
                        builder.append(getString(R.string.batch_download_no_space));
                    }
                    // Marked before the dialog appears, so the alert counts as shown even if the
                    // user does not press OK.
                    StoreUtils.markDownloadAlertedAll(databaseManager);
                    MGDialogManager.showConfirmDialog(this, builder.toString(),
                            getString(R.string.book_shelf_remove_dialog_messasge), getString(R.string.ok_button), true,
                            new com.talbeza.android.sh_bleach.common.MGDialogManager$MGDialogOkCallback() {
                                @Override
                                public void onOkSelected() {
                                    // Downloads the same list the size and count were computed
                                    // from.
                                    batchDownload.startDownload(list);
                                }
                            });
                }
            }
        }
    }

    /**
     * 書棚上の本の画像を読み込むようにする。
     */
    final void startCoverLoading() {
        // Stores the task so onPause can cancel it. The listener sets the field back to null once
        // the covers for the main shelf's ids have been processed.
        coverTask = CoverUtils.deleteCovers(BookshelfDB.getMainShelf().loadBookIds(), databaseManager,
                new CoverUtils$DeleteCoverListener() {

                    @Override
                    public void onCoversDeleted(ArrayList<String> deleteKoushinIds) {
                        coverLoading = false;
                        coverTask = null;
                    }
                });
    }

    @Override
    public final boolean handleStartUpNotify(
            MainActivity.OnStartUpNotifyInterface startUpNotifyInterface) {
        return false;
    }

    @Override
    public final void setLoading(final boolean active) {
        // 前と状態が変わった時のみ処理する
        if (startUpNotified != active) {
            startUpNotified = active;
            if(!active) {
                showFirstContactIfNeeded();
            }
        }
    }

    @Override
    public final void onItemClick(final String title) {
        // On the series overview shelf, the title leads to that series' own shelf. Otherwise the
        // title is looked up as an online item, and nothing happens when none is found.
        if (ShelfState.getShelfType() == Bookshelf$ShelfType.SERIES_SHELF) {
            final String tagName = BookshelfDB.getTagName(title);
            openEachSeriesShelf(tagName);
        } else {
            final MGOnlineContentsListItem listItem = MGContentsManager.getOnlineItem(title);
            if (listItem != null) {
                startStoreDownload(listItem);
            }
        }
    }

    /**
     * ダウンロード対象がない場合のダイアログを表示する。
     */
    final void showNoDownloadDialog() {
        MGDialogManager.showSingleButtonAlertDialogWithFlag(this,
                getString(R.string.book_shelf_dialog_run_out_title), getString(R.string.close_button),
                true, null);
    }

    private void updateCloudButton() {
        // With a stored account name, the cloud button and both search bars are hidden. Without
        // one, they are shown.
        if (accountManager.getStoredAccountName() != null) {
            // アカウントが存在する場合は、Cloudボタンと検索バーを隠す
            slideLayout.setCloudBtnVisibility(View.GONE);

            // 初回表示時、または既に非表示の場合はアニメーションせずに隠す
            if (firstShow == true || gridSearchBar.getVisibility() != View.VISIBLE || listSearchBar.getVisibility() != View.VISIBLE) {
                gridSearchBar.setVisibility(View.GONE);
                listSearchBar.setVisibility(View.GONE);
            } else {
                final View bar = gridView.getVisibility() == View.VISIBLE ?
                        gridSearchBar.findViewById(R.id.search_bar_clear_btn) :
                            listSearchBar.findViewById(R.id.search_bar_clear_btn);
                AnimationUtils.fadeInWithListener(bar, new AnimationUtils$OnViewVisibilityChangedListener() {
                    public void onVisibilityGone() {
                        gridSearchBar.setVisibility(View.GONE);
                        listSearchBar.setVisibility(View.GONE);
                    }

                    public void onVisibilityVisible() {
                    }
                });
            }

        } else {
            // アカウントが存在しない場合は、Cloudボタンを出す
            slideLayout.setCloudBtnVisibility(View.VISIBLE);

            // 検索バーを表示し、Clearボタンを初期設定する。
            gridSearchBar.setVisibility(View.VISIBLE);
            listSearchBar.setVisibility(View.VISIBLE);
            gridSearchClearButton.setImageResource(R.drawable.search_bar_clear_btn);
            listSearchClearButton.setImageResource(R.drawable.search_bar_clear_btn);
            // Only on the very first display does the clear button of the visible view fade in.
            if (firstShow == true) {
                View v = gridView.getVisibility() == View.VISIBLE ? gridSearchClearButton : listSearchClearButton;
                AnimationUtils.fadeIn(v);
            }
        }
        firstShow = false;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        checkStorageOnResume = false;
        PBApplication application = (PBApplication) getApplication();
        fileManager = application.getFileManager();
        purchaseManager = application.getPurchaseContentsManager();
        downloadManager = application.getDownloadServiceManager();
        databaseManager = application.getDatabaseManager();
        accountManager = application.getAccountManager();
        syncManager = application.getSyncManager();
        networkConnection = application.getNetworkConnection();
        accountManager = application.getAccountManager();
        super.onCreate(savedInstanceState);
        final View view = getLayoutInflater().inflate(R.layout.book_shelf, null);
        // The overridden setContentView runs here while shelfView is still null, so neither its
        // cloud-button nor its scroll-indicator branch executes.
        setContentView(view);
        shelfView = view;
        shelfDb = BookshelfDB.getInstance();

        editButton = (Button) findViewById(R.id.edit_button);
        editButton.setOnClickListener(this);
        doneButton = (Button) findViewById(R.id.done_button);
        doneButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_text);

        gridView = (BookGridView) findViewById(R.id.shelf_grid_view);
        gridView.setDropListener(gridDropListener);
        View shelfHeaderView = getLayoutInflater().inflate(R.layout.book_shelf_header, null);
        // Headers are added before the adapters are set. The search fields, bars and clear buttons
        // are found inside these headers, not in the activity layout.
        gridView.addHeaderView(shelfHeaderView, null, false);
        // Grid and list adapters start from the same Bookshelf instance. showShelf later swaps the
        // bookshelf of whichever adapter is visible.
        Bookshelf shelf = getCurrentShelf();
        gridAdapter = new BookGridAdapter(this, shelf, fileManager, purchaseManager, downloadManager);
        gridAdapter.itemClickListener = this;
        gridView.setAdapter(gridAdapter);
        gridSearchField = (EditText) shelfHeaderView.findViewById(R.id.book_shelf_header_search_field);
        // This activity is the TextWatcher for both fields, so onTextChanged receives edits from
        // either one.
        gridSearchField.addTextChangedListener(this);
        gridSearchBar = shelfHeaderView.findViewById(R.id.book_shelf_header_search_bar);
        gridSearchClearButton = (ImageView) gridSearchBar.findViewById(R.id.search_bar_clear_btn);
        gridSearchClearButton.setOnClickListener(clickListener);

        listView = (BookListView) findViewById(R.id.shelf_list_view);
        listView.setDropListener(listDropListener);
        final View listHeaderView = getLayoutInflater().inflate(R.layout.book_list_header, null);
        listView.addHeaderView(listHeaderView, null, false);
        listAdapter = new BookListAdapter(this, shelf, fileManager, purchaseManager, downloadManager);
        listAdapter.buttonClickListener = this;
        listView.setAdapter(listAdapter);
        listSearchField = (EditText) listHeaderView.findViewById(R.id.book_shelf_header_search_field);
        listSearchField.addTextChangedListener(this);

        listView.setOnItemClickListener(this);
        listSearchBar = listHeaderView.findViewById(R.id.book_shelf_header_search_bar);
        listSearchClearButton = (ImageView) listSearchBar.findViewById(R.id.search_bar_clear_btn);
        listSearchClearButton.setOnClickListener(clickListener);

        menuFlipper = (ViewAnimator) findViewById(R.id.menu_flipper);
        addShelfButton = (Button) findViewById(R.id.add_shelf_btn);
        findViewById(R.id.add_shelf_btnToggle).setOnClickListener(this);
        listHeaderView.findViewById(R.id.book_shelf_list_add_shelf_btnToggle).setOnClickListener(this);
        slideLayout = (PseudoSlideLayout) findViewById(R.id.pseudo_slide_layout);
        slideLayout.setSlideAnimationListener(this);

        // This runs before handler and progressBar are assigned. Code reached from
        // setShelfMode(0) or selectShelf must not use either of them.
        setShelfMode(0);
        selectShelf(ShelfUtils.getCurrentShelfId());
        
        // Messages other than HANDLER_MSG_RELOAD_SHELF are ignored. The same handler also carries
        // refreshRunnable for the observers.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != HANDLER_MSG_RELOAD_SHELF) {
                    return;
                }

                // 検索文字列に合わせて書棚を読み込み直す
                startSecondaryLoad();
            }
        };

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        try {
            final ApplicationInfo appInfo =
                    getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).applicationInfo;
            // True only when the installed app carries FLAG_DEBUGGABLE. It decides whether the
            // lazily built sort and other menus get their extra entries, and it is set before
            // either menu can be built.
            debuggable = ApplicationInfo.FLAG_DEBUGGABLE == (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE);
        } catch (final PackageManager.NameNotFoundException e) {
            Log.e("PUBLIS", e.toString());
            debuggable = false;
        }

        popupMenu = (PopupOptionMenu) findViewById(R.id.popup_menu);
        // Items chosen in the popup go through onOptionsItemSelected, the same path as the options
        // menu.
        popupMenu.setMenuActionListener(new PopupOptionMenu$MenuActionListener() {
            @Override
            public boolean onMenuItemSelected(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });

        addShelfButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showShelfList();
            }
        });
        // The cloud button, shown while no account is stored, opens sign-in (as the older copy's ShelfActivity$39).
        findViewById(R.id.cloud_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(ShelfActivity.this, AccountAuthActivity.class).putExtra("intentextra_start_scene", "com-access-signin"));
            }
        });
    }

    /**
     * オプションを設定するメニューを生成する。
     * 
     * @param menu メニュー
     * @return 常に true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bookrackmenu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        gridAdapter.releaseResources();
        listAdapter.releaseResources();
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int pos, final long id) {
        // On the series overview shelf, tapping a row opens that series' own shelf. Elsewhere a
        // tap stands in for a button press, as the branches below show.
        if (ShelfState.getShelfType() == Bookshelf$ShelfType.SERIES_SHELF) {
            // ヘッダーの分を除いた位置
            int si = pos - listView.getHeaderViewsCount();
            // The second argument tells the shelf to index the current search results rather than
            // the full list when searchString is non-empty.
            ShelfBookInfo bi = currentShelf.getBookInfo(si, searchString.length() > 0);
            String seriesName = bi.seriesName;
            if (null == seriesName) {
                // シリーズ名未登録の場合は、コンテンツのタグを使う
                seriesName = BookshelfDB.getTagName(bi.contentId);
            }
            // 個別シリーズ本棚を開く
            openEachSeriesShelf(seriesName);
        } else if (listAdapter.clearItemObservers()) {
            // 書棚編集中にクリックされたらメニューボタンを押す
            view.findViewById(R.id.book_menu).performClick();
        } else if (searchString.length() > 0) {
            view.findViewById(R.id.book_icon).performClick();
        }
    }

    /**
     * キーが押されたときのイベントをフックする。
     *
     * @param keyCode キーコード
     * @param event イベントのデータ
     * @return 処理された場合は{@code true}, されなかった場合は{@code false}
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only BACK is handled. Each branch returning true consumes it, and any path reaching
        // break falls through to the superclass, for example BACK on a normal shelf in mode 0.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (shelfView.isShown()) {
                // 個別シリーズ本棚の場合は通常本棚に戻す
                if (ShelfState.getShelfType() == Bookshelf$ShelfType.EACH_SERIES_SHELF) {
                    setScrollPosition(0);
                    BookshelfDB.getNoneId();
                    // selectShelf(-1) goes through getCurrentShelf, which stores and shows shelf 0
                    // whenever no shelf has id -1.
                    selectShelf(-1);
                    generateShelf(-1);
                    // 同期の有効/無効を設定する
                    setSyncEnabled(false);
                    return true;
                } else {
                    switch (listAdapter.mode) {
                    case 1:
                    case 2:
                        // Modes 1 and 2 were entered from the other menu, so BACK returns there in
                        // mode 4 and refreshes its list.
                        assert (otherMenuView != null);
                        // その他メニュー画面に戻す
                        setShelfMode(4);
                        setContentView(otherMenuView);
                        otherMenuView.adapter.notifyDataSetChanged(); // 表示し直した一覧を更新する
                        return true;
                    case 3:
                    	// 書棚画面に戻す
                    	setShelfMode(0);
                        generateShelf(ShelfUtils.getCurrentShelfId());
                        return true;
                    case 4:
                        setShelfMode(0);
                        generateShelf(ShelfUtils.getCurrentShelfId());
                        return true;
                    default:
                        break;
                    }
                }
            } else if (shelfListView != null && shelfListView.isShown()) {
                // 本棚選択画面を表示中
                switch (shelfListView.adapter.mode) {
                case 0:
                case 4:
                    // 書棚画面に戻す
                    final Bookshelf currentShelf = getCurrentShelf();
                    String title = currentShelf.title;
                    if (currentShelf.shelfType == Bookshelf$ShelfType.EACH_SERIES_SHELF) {
                        title = ShelfUtils.getTagMiddle(title);
                    }
                    titleText.setText(title);
                    generateShelf(ShelfUtils.getCurrentShelfId());
                    setContentView(shelfView);
                    // 同期の有効/無効を設定する
                    setSyncEnabled(false);            
                    return true;
                      
                // Leaving the shelf list from edit mode 1 resets it and reloads the shelf with
                // animation.
                case 1: // 本棚編集中
                    shelfListView.setEditMode(0);
                    loadShelf(true);
                    setContentView(shelfView);
                    return true;
                default:
                    break;
                }
            } else if (editView != null && editView.isShown()) {
                // 本棚編集画面を表示中
                setContentView(shelfListView);
                return true;
            } else {
                // Any other screen, such as the sort or other menu, returns to the shelf in mode 0
                // with a fresh load.
                setShelfMode(0);
                generateShelf(ShelfUtils.getCurrentShelfId());
                setContentView(shelfView);
                return true;
            }
            break;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Ignored on an each-series shelf. The first press advances the flipper and sets
        // menuVisible; the next goes through toggleMenuView, which advances it again and clears
        // the flag.
        if (!isEachSeriesShelf() && KeyEvent.KEYCODE_MENU == keyCode) {
            // ビューを反転させる。隠れている部分が見えるようにする。
            if (menuVisible) {
                toggleMenuView();
            } else {
                menuFlipper.showNext();
                menuVisible = true;
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * メニューを選択時に呼ばれる。
     * 
     * @param item メニューのアイテム
     * @return 常に{@code true}
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // A flipper menu opened by the MENU key is flipped back first, so it does not stay open
        // behind the chosen screen.
        if (menuVisible) {
            toggleMenuView();
        }
        MenuData data;
        switch (item.getItemId()) {
        case R.id.menu_item_sort:
            // 本棚リスト編集時は、同期を無効にする
            if (showSyncBusyToast()) {
                break;
            }
            setSyncEnabled(true);
            // Built once. The listeners read the currentShelf field when chosen, so a sort applies
            // to whichever shelf is current at that moment.
            if (sortMenuView == null) {
                sortMenuView = (MenuView) getLayoutInflater().inflate(R.layout.menu_view, null);
                TextView titleView = ((TextView) (sortMenuView.findViewById(R.id.menu_title_text)));
                titleView.setText(R.string.sort);

                ArrayList<MenuData> dataList = new ArrayList<MenuData>();

                sortMenuView.setItems(dataList,
                        new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                sortMenuView.onItemAction(position);
                            }
                        });

                Resources res = getResources();
                data = new MenuData(res.getString(R.string.shelf_sort_title_read), res.getString(R.string.shelf_sort_desc_read),
                        new MenuData$OnActionListener() {
                            public boolean onSelected() {
                                currentShelf.sort(Bookshelf$SortType.LAST_OPEN_DATE);

                                // 現在の本の表示順を更新する。
                                generateShelf(ShelfUtils.getCurrentShelfId());
                                sortMenuView.setCheckedMenuId(Bookshelf$SortType.LAST_OPEN_DATE);
                                setContentView(shelfView);
                                return true;
                            }
                        });
                sortMenuView.addSortMenu(Bookshelf$SortType.LAST_OPEN_DATE, data);

                data = new MenuData(res.getString(R.string.shelf_sort_title_purchase), res.getString(R.string.shelf_sort_desc_purchase),
                        new MenuData$OnActionListener() {
                            public boolean onSelected() {
                                currentShelf.sort(Bookshelf$SortType.PURCHASED_DATE);

                                // 現在の本の表示順を更新する。
                                generateShelf(ShelfUtils.getCurrentShelfId());
                                sortMenuView.setCheckedMenuId(Bookshelf$SortType.PURCHASED_DATE);
                                setContentView(shelfView);
                                return true;
                            }
                        });
                sortMenuView.addSortMenu(Bookshelf$SortType.PURCHASED_DATE, data);

                data = new MenuData(res.getString(R.string.shelf_sort_title_series), res.getString(R.string.shelf_sort_desc_series),
                        new MenuData$OnActionListener() {
                            public boolean onSelected() {
                                currentShelf.sort(Bookshelf$SortType.SERIES);

                                // 現在の本の表示順を更新する。
                                generateShelf(ShelfUtils.getCurrentShelfId());
                                sortMenuView.setCheckedMenuId(Bookshelf$SortType.SERIES);
                                setContentView(shelfView);
                                return true;
                            }
                        });
                sortMenuView.addSortMenu(Bookshelf$SortType.SERIES, data);

                // GENRE and free sorting are only offered in debuggable builds.
                if (debuggable) {
                    data = new MenuData(res.getString(R.string.shelf_sort_title_label_genre), res.getString(R.string.shelf_sort_desc_label_genre),
                            new MenuData$OnActionListener() {
                                public boolean onSelected() {
                                    currentShelf.sort(Bookshelf$SortType.GENRE);

                                    // 現在の本の表示順を更新する。
                                    generateShelf(ShelfUtils.getCurrentShelfId());
                                    sortMenuView.setCheckedMenuId(Bookshelf$SortType.GENRE);
                                    setContentView(shelfView);
                                    return true;
                                }
                            });
                    sortMenuView.addSortMenu(Bookshelf$SortType.GENRE, data);

                    data = new MenuData(res.getString(R.string.shelf_sort_title_free), res.getString(R.string.shelf_sort_desc_free),
                            new MenuData$OnActionListener() {
                                public boolean onSelected() {
                                    // 並び替えモードへ移行
                                    setShelfMode(3);
                                    setContentView(shelfView);
                                    return true;
                                }
                            });
                    // Free sorting is keyed by SortType.NONE and switches the shelf into mode 3
                    // instead of sorting right away.
                    sortMenuView.addSortMenu(Bookshelf$SortType.NONE, data);
                }
            }

            setContentView(sortMenuView);
            // リストの中で、現在選択されているものにチェックを付けるようにする。
            final MenuData selectedData = sortMenuView.itemsByKey.get(currentShelf.sortType);
            final MenuListAdapter mla = sortMenuView.adapter;
            if (mla.items.indexOf(selectedData) != -1) {
                // 前回選択していた項目にチェックがついていれば解除
                if (mla.checkedData != null) {
                    mla.checkedData.setChecked(false);
                }
                // 今回選択した項目にチェック
                if (selectedData != null) {
                    selectedData.setChecked(true);
                }
                mla.checkedData = selectedData;
                mla.notifyDataSetChanged();
            }
            break;
        case R.id.menu_item_shelf:
            // 書棚の一覧の表示
            showShelfList();
            break;
        case R.id.menu_item_shelf_edit:
            // 本棚リスト編集時は、同期を無効にする
            if (showSyncBusyToast()) {
                break;
            }
            setSyncEnabled(true);

            // 書棚の編集の表示
            showShelfList();
            // showShelfList resets edit mode to 0, so mode 4 has to be set after it returns.
            shelfListView.setEditMode(4);
            break;

        case R.id.menu_item_other:
            // 本棚リスト編集時は、同期を無効にする
            if (showSyncBusyToast()) {
                break;
            }
            setSyncEnabled(true);
            // Built once, like the sort menu. Its entries switch shelf modes or start other
            // screens and tasks when chosen.
            if (otherMenuView == null) {
                otherMenuView = (MenuView) getLayoutInflater().inflate(R.layout.menu_view, null);

                ArrayList<MenuData> dataList = new ArrayList<MenuData>();

                otherMenuView.setItems(dataList,
                        new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                otherMenuView.onItemAction(position);
                            }
                        });

                Resources res = getResources();

                // The shelf's functions: books chosen on the shelf go to other shelves (mode 1) or
                // off this one (mode 2), whose back key returns here; and the batch download.
                data = new MenuData(res.getString(R.string.shelf_func_title_add_books), res.getString(R.string.shelf_func_desc_add_books),
                        new MenuData$OnActionListener() {
                            public boolean onSelected() {
                                setContentView(shelfView);
                                setShelfMode(1);
                                return true;
                            }
                        });
                otherMenuView.addMenu(data);

                data = new MenuData(res.getString(R.string.shelf_func_title_delete_books), res.getString(R.string.shelf_func_desc_delete_books),
                        new MenuData$OnActionListener() {
                            public boolean onSelected() {
                                setContentView(shelfView);
                                setShelfMode(2);
                                return true;
                            }
                        });
                otherMenuView.addMenu(data);

                data = new MenuData(res.getString(R.string.shelf_func_batch_download), res.getString(R.string.shelf_func_desc_batch_download),
                        new MenuData$OnActionListener() {
                            public boolean onSelected() {
                                setShelfMode(0);
                                setContentView(shelfView);
                                startBatchDownload();
                                return true;
                            }
                        });
                otherMenuView.addMenu(data);

                data = new MenuData(res.getString(R.string.setting), res.getString(R.string.desc_setting),
                        new MenuData$OnActionListener() {
                            public boolean onSelected() {
                                Intent intent = new Intent(ShelfActivity.this, PreferencesActivity.class);
                                startActivity(intent);
                                return true;
                            }
                        });
                otherMenuView.addMenu(data);

                data = new MenuData(res.getString(R.string.my_account), res.getString(R.string.desc_my_account),
                        new MenuData$OnActionListener() {
                            public boolean onSelected() {
                                // Starts the account manager's temporary-account flow, then
                                // returns to the shelf in mode 0.
                                accountManager.createTemporaryAccount(ShelfActivity.this, null);
                                setShelfMode(0);
                                setContentView(shelfView);
                                return true;


                            }
                        });
                otherMenuView.addMenu(data);

                data = new MenuData(res.getString(R.string.recover_localbook), res.getString(R.string.desc_recover_localbook),
                        new MenuData$OnActionListener() {
                            public boolean onSelected() {
                                // Starts the recovery task and returns to the shelf without
                                // waiting for it.
                                RecoverStartUpTask task = new RecoverStartUpTask(ShelfActivity.this);
                                task.execute();
                                setShelfMode(0);
                                setContentView(shelfView);
                                return true;
                            }
                        });

                otherMenuView.addMenu(data);

                // The version dialog and the sync test entries are added only in debuggable
                // builds.
                if (debuggable) {
                    data = new MenuData(res.getString(R.string.version_information), res.getString(R.string.desc_version_information),
                            new MenuData$OnActionListener() {
                                public boolean onSelected() {
                                    String str;
                                    try {
                                        str = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                                    } catch (PackageManager.NameNotFoundException e) {
                                        str = "n/a";
                                    }
                                    MGDialogManager.registerDialog(new AlertDialog.Builder(ShelfActivity.this).setMessage(str)
                                            .setPositiveButton(R.string.ok_button, null).show(), ShelfActivity.this);
                                    return true;
                                }
                            });
                    otherMenuView.addMenu(data);

                    data = new MenuData("【テスト】Syncファンクションテスト", "Syncのメソッド周りのテストを実行します",
                            new MenuData$OnActionListener() {
                        public boolean onSelected() {
                            SyncTestTask task = new SyncTestTask(ShelfActivity.this, syncManager, databaseManager);
                            task.execute();
                            return true;
                        }
                    });
                    otherMenuView.addMenu(data);

                    data = new MenuData("【テスト】コンテンツ情報同期ファンクションテスト",
                            "コンテンツ情報のファンクションテストを実行します。Logcatwおご覧ください",
                            new MenuData$OnActionListener() {
                                public boolean onSelected() {
                                    SyncTestTask task = new SyncTestTask(ShelfActivity.this, syncManager, databaseManager);
                                    task.execute(SyncConfig.getTarget(SyncConfig$SyncType.CONTENT));
                                    return true;
                                }
                            });
                    otherMenuView.addMenu(data);

                    data = new MenuData("【テスト】本棚を同期する",
                            "テスト向け機能です。2秒後に実行します。ログインしていない場合はエラーになります",
                            new MenuData$OnActionListener() {
                                public boolean onSelected() {
                                    syncManager.requestStartSyncExactly_for_test(SyncConfig$SyncType.CONTENT, 2);
                                    return true;
                                }
                            });
                    otherMenuView.addMenu(data);

                    data = new MenuData("【テスト】すべての本棚を同期する",
                            "テスト向け機能です。2秒後に実行します。ログインしている場合はエラーになります",
                            new MenuData$OnActionListener() {
                                public boolean onSelected() {
                                    syncManager.requestStartSyncExactly_for_test(SyncConfig$SyncType.MAIN_SHELF, 2);
                                    return true;
                                }
                            });
                    otherMenuView.addMenu(data);

                    data = new MenuData("【テスト】本棚同期間隔を変更する", "実行ごとに10秒と5分を交互に切り替えます",
                            new MenuData$OnActionListener() {
                        public boolean onSelected() {
                            // Flips a static flag on SyncManager, so the change applies to every
                            // user of that class, not just this screen.
                            SyncManager.DEBUG_CONTENT_INTERVAL_IS_TEN_SECOND = !SyncManager.DEBUG_CONTENT_INTERVAL_IS_TEN_SECOND;
                            return true;
                        }
                    });
                    otherMenuView.addMenu(data);
                }
            }
            setContentView(otherMenuView);
            // 表示し直した一覧を更新する
            otherMenuView.adapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
        // Every item counts as handled, including those stopped by the sync-busy toast.
        return true;
    }
    
    @Override
    public void onPause() {

        // Undoes each registration made in onResume. It also cancels the load, shelf-changed and
        // cover tasks, so none of them update views while paused.
        super.onPause();
        resumed = false;
        shelfDb.dataSetObservable.unregisterObserver(shelfDataObserver);
        syncManager.removeObserverForType(syncObserver, SyncConfig$SyncType.CONTENT);
        syncManager.removeObserverForType(syncObserver, SyncConfig$SyncType.MAIN_SHELF);
        purchaseManager.deleteObserver(shelfChangeObserver);
        // Saves the visible view's position before both views are recycled, so the next loadShelf
        // can restore it through resumeScrolling.
        stopScrolling();
        listView.recycle();
        gridView.recycle();

        hideKeyboard(gridSearchField);
        hideKeyboard(listSearchField);
        cancelShelfLoad();
        cancelGenerateTask();
        cancelCoverTask();

        // Drops ShelfConfig's cached data whenever the screen leaves the foreground.
        ShelfConfig.clearCache();

        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * キーボードを隠す。
     * @param view 入力中のビュー
     */
    private void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imn =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imn.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Every path returns false, so the system menu is never shown and the custom popup is
        // filled from the prepared Menu instead. Nothing is populated while the shelf view is
        // hidden, while clearItemObservers() is true, or on an each-series shelf.
        if (!shelfView.isShown()) {
            return false;
        }
        if (listAdapter.clearItemObservers()) {
            return false;
        }

        if (ShelfState.getShelfType() != Bookshelf$ShelfType.EACH_SERIES_SHELF) {
            // The series overview shelf hides sort and other. Every other shelf type shows them
            // again, since the same Menu object is reused.
            if (ShelfState.getShelfType() == Bookshelf$ShelfType.SERIES_SHELF) {
                // シリーズシェルフの場合
                // 以下のメニューを非表示にする
                // 並び替え
                // その他
                MenuItem menuItem = menu.findItem(R.id.menu_item_sort);
                if (menuItem != null) {
                    menuItem.setVisible(false);
                }
                menuItem = menu.findItem(R.id.menu_item_other);
                if (menuItem != null) {
                    menuItem.setVisible(false);
                }
            } else {
                // シリーズシェルフ以外の場合
                // 以下のメニューを表示する
                // 並び替え
                // その他
                MenuItem menuItem = menu.findItem(R.id.menu_item_sort);
                if (menuItem != null) {
                    menuItem.setVisible(true);
                }
                menuItem = menu.findItem(R.id.menu_item_other);
                if (menuItem != null) {
                    menuItem.setVisible(true);
                }
            }
            popupMenu.populate(menu, false);
        }
        return false;
    }

    @Override
    public void onResume() {

        super.onResume();
        resumed = true;
        // Registers the same four observers that onPause removes, keeping registration balanced
        // across pause and resume.
        shelfDb.dataSetObservable.registerObserver(shelfDataObserver);
        syncManager.addObserverForType(syncObserver, SyncConfig$SyncType.CONTENT);
        syncManager.addObserverForType(syncObserver, SyncConfig$SyncType.MAIN_SHELF);
        purchaseManager.addObserver(shelfChangeObserver);
        // This local shadows the syncing field. It is only used to choose between showing and
        // hiding the SYNC progress.
        final boolean syncing = isSyncing();
        if (syncing) {
            showProgress(ShelfActivity$ProgressType.SYNC);
        } else {
            hideProgress(ShelfActivity$ProgressType.SYNC);

            // 編集中でなければ同期タスクを起動する
            if (!ShelfState.isGenerating()) {
                // A CONTENT sync is requested after a delay of 8 only when no sync runs and the
                // shelf is not marked as generating.
                syncManager.requestStartSyncDelayed(SyncConfig$SyncType.CONTENT, 8);
            }
        }
        if (purchaseManager.isContentsListUpdateBusy()) {
            showProgress(ShelfActivity$ProgressType.CONTENT_UPDATA);
        } else {
            hideProgress(ShelfActivity$ProgressType.CONTENT_UPDATA);
        }
        if (!startUpNotified) {
            showFirstContactIfNeeded();
        }

        updateCloudButton();

        // The clearItemObservers() result serves as loadShelf's animate flag and decides whether
        // the scroll indicator reappears.
        boolean nowClearItemObservers = listAdapter.clearItemObservers();
        loadShelf(nowClearItemObservers);
        // 編集中でなければ、もう一度スクロールインジケータを出す
        if (!nowClearItemObservers) {
            slideLayout.showScrollIndicator();
        }
        // Starts cover processing on every resume; onPause cancels it again.
        startCoverLoading();
    }

    /**
     * 表示中であれば初回案内を表示する
     */
    private void showFirstContactIfNeeded() {
        if (resumed) {
            // The key string is passed as given to ShelfConfig, which decides whether the guide is
            // due.
            ShelfConfig.showFirstContact(this, databaseManager, accountManager, "ShelfActivity#FIRST_CONTACT_DATABASE_KEY");
        }
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // Fires for both search fields. Text equal to the current searchString is ignored, which
        // also covers the copy made by toggleViewMode.
        final String text = s.toString();

        // 検索文字列が変わっていなければ何もしない
        if (searchString.equals(text)) {
            return;
        }

        searchString = text;
        // 上部の設定も変更する
        slideLayout.setSearchString(text);

        // Debounce: typing a and then b within 100 ms leaves one message, sent 100 ms after b, so
        // only one secondary load runs.
        handler.removeMessages(HANDLER_MSG_RELOAD_SHELF);
        handler.sendMessageDelayed(handler.obtainMessage(HANDLER_MSG_RELOAD_SHELF), 100);

        // 画面を一旦空にする
        showShelf(emptyShelf);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // The slide layout only sees touches on the shelf view outside edit state, and only when
        // neither view is scrolling. Every event still goes to the superclass, so child views
        // receive all touches.
        if (!shelfView.isShown()) {
            return super.dispatchTouchEvent(ev);
        }
        if (listAdapter.clearItemObservers()) {
            return super.dispatchTouchEvent(ev);
        }
        if (!gridView.isScrolling() && !listView.isScrolling()) {
            slideLayout.slide(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 表示する本の一覧の情報を設定し直す。
     * 
     * @param bookshelf 本の一覧情報
     */
    void showShelf(Bookshelf bookshelf) {
        // Only the visible view is refilled. The hidden adapter keeps its previous bookshelf until
        // the view is toggled and reloaded.
        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.recycle();
            // The search flag is true only for a real shelf with non-empty searchString. With a
            // search for ab, a loaded shelf sets it true while the placeholder sets it false.
            gridAdapter.searchActive = !bookshelf.equals(emptyShelf) && searchString.length() > 0;
            gridAdapter.bookshelf = bookshelf;
            gridView.suspendLoading();
            gridAdapter.notifyDataSetChanged();
        } else if (listView.getVisibility() == View.VISIBLE) {
            listView.recycle();
            listAdapter.showEmptyPlaceholder = !bookshelf.equals(emptyShelf) && searchString.length() > 0;
            listAdapter.bookshelf = bookshelf;
            listView.suspendLoading();
            listAdapter.notifyDataSetChanged();
        }
        // Arrows are refreshed after every content swap, including the placeholder.
        updateShelfArrows();
    }

    /**
     * スクロールを停止する。
     */
    final void stopScrolling() {
        // Saves the position of whichever view is visible. resumeScrolling restores that same
        // view's position.
        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.savePosition();
        } else {
            listView.savePosition();
        }
    }

    /**
     * スクロールを再開する。
     */
    final void resumeScrolling() {
        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.restorePosition();
        } else {
            listView.restorePosition();
        }
    }

    @Override
    public final void onShow() {
        // Reloads from the stored id. refreshRunnable and the all-contents download observer reach
        // a reload through here.
        generateShelf(ShelfUtils.getCurrentShelfId());
    }

    private boolean showSyncBusyToast() {
        // Shows a long toast and returns true when either sync type is running. Every caller
        // aborts its action on true.
        if (isSyncing()) {
            Toast.makeText(this, R.string.sync_busy, Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    final boolean isSyncing() {
         return syncManager.isRunning(SyncConfig$SyncType.CONTENT)
                 || syncManager.isRunning(SyncConfig$SyncType.MAIN_SHELF);
     }

    private void openEachSeriesShelf(String tagName) {
        // Uses the first each-series shelf whose title equals tagName. Null entries are skipped,
        // and no match leaves everything unchanged.
        final ArrayList<Bookshelf> shelves = BookshelfDB.getShelves();
        final int shelfCount = shelves.size();
        for (int i = 0; i < shelfCount; i++) {
            Bookshelf shelf = shelves.get(i);
            if (shelf == null) {
                continue;
            }
            if (shelf.shelfType != Bookshelf$ShelfType.EACH_SERIES_SHELF
                    || !shelf.title.equals(tagName)) {
                continue;
            }
            // The shelf is selected before it is generated, because generateShelf reads the id to
            // load from its argument while selectShelf stores it as the current id.
            selectShelf(i);
            generateShelf(i);

            // Sync requests resume, the shelf view is shown and the scroll starts at the top of
            // the newly opened series shelf.
            setSyncEnabled(false);
            setContentView(shelfView);
            
            setScrollPosition(0);
            break;
        }
    }

    @Override
    public final void onButtonClick(final BookInfo bookInfo) {
        // コンテンツ情報を取得してストアの処理を開始する
        final MGOnlineContentsListItem listItem = MGContentsManager.getOnlineItem(bookInfo.contentId);
        if (listItem != null) {
            startStoreDownload(listItem);
        }
    }

    private void startStoreDownload(MGOnlineContentsListItem content) {

        // The two calls differ only in the thirteenth argument: true for purchased, free-code or
        // look-inside content, false otherwise.
        if (content.isPurchased() || content.isFreeCode() || content.isLookInsideMode()) {
            StoreUtils.startDownload(
                    this, content, purchaseManager, databaseManager,
                    syncManager, null,
                    MGPurchaseContentsManager.isLookInsideOnly(content.contentsId),
                    MGPurchaseContentsManager.isLookInsideOnly(content.contentsId),
                    false, true, fileManager, downloadResultListener, true, false, true, false
                );
        } else {
            StoreUtils.startDownload(this, content, purchaseManager, databaseManager, syncManager, null,
                    MGPurchaseContentsManager.isLookInsideOnly(content.contentsId),
                    MGPurchaseContentsManager.isLookInsideOnly(content.contentsId),
                    false, true, fileManager, downloadResultListener, false, false, true, false);
        }
    }

    /**
     * 書棚上のボタンが押されたときの処理を行う。
     *
     * @param v ボタン
     */
    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        switch (id) {
        case R.id.edit_button:
            assert (shelfListView != null);
            // At least one selected book is required. Otherwise only the error dialog is shown.
            if (currentShelf.getSelectedCount() == 0) {
                showErrorDialog();
                break;
            }

            // 本棚リスト編集時は、同期を無効にする
            if (showSyncBusyToast()) {
                break;
            }
            setSyncEnabled(true);

            // Opens the shelf list and then sets edit mode 1, after showShelfList's own reset to
            // 0.
            showShelfList();
            shelfListView.setEditMode(1);
            break;
        case R.id.add_shelf_btnToggle:
        case R.id.book_shelf_list_add_shelf_btnToggle:
            // Resets the scroll offset, swaps grid and list, then reloads the shelf into the newly
            // visible view.
            setScrollPosition(0);
            toggleViewMode();
            loadShelf(listAdapter.clearItemObservers());
            break;
        case R.id.done_button:
            if (currentShelf.getSelectedCount() == 0) {
                showErrorDialog();
                break;
            }
            // メインの書棚の場合は確認ダイアログを表示する
            if (isMainShelfSelected()) {
                MGDialogManager.showConfirmDialog(this, getString(R.string.main_shelf_edit_confirm_title),
                        getString(R.string.book_shelf_remove_dialog_messasge), getString(R.string.ok_button), true,
                        new com.talbeza.android.sh_bleach.common.MGDialogManager$MGDialogOkCallback() {
                            @Override
                            public void onOkSelected() {

                                // removeSelectedBooks reports whether anything was removed. Only
                                // then does the shelf leave edit mode and reload; otherwise edit
                                // mode and the done button stay.
                                boolean removed = currentShelf.removeSelectedBooks();
                                if (removed) {
                                    setShelfMode(0);
                                    // 選択済の本が存在した場合のみ再読み込みを行う
                                    generateShelf(ShelfUtils.getCurrentShelfId());
                                }
                            }
                        });
            } else {
                boolean removed = currentShelf.removeSelectedBooks();
                if (removed) {
                    setShelfMode(0);
                    // 選択済の本が存在した場合のみ再読み込みを行う
                    generateShelf(ShelfUtils.getCurrentShelfId());
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void setContentView(View view) {
        // The cloud button is refreshed each time the shelf view is shown again, since the account
        // may have changed while another screen was up.
        super.setContentView(view);
        if (shelfView == view) {
            updateCloudButton();
        }
        // 書棚画面に戻った場合は、編集中でなければスクロールインジケータを出す
        if (shelfView != null && shelfView.equals(view) && slideLayout != null && !listAdapter.clearItemObservers()) {
            slideLayout.showScrollIndicator();
        }
    }
}
