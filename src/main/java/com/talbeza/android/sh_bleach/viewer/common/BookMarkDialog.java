/*
 * Shows the current book's bookmarks as an activity where the user can jump to one, add or edit
 * memo entries, and delete entries from a context menu or a checked-item option panel. Its
 * dependencies arrive through static fields that setDependencies fills; onCreate finishes at once
 * if any is missing or a content sync is running. Edits change the shared bookMarks list,
 * deletions of entries present at load time are copied into deletedBookMarks, and onPause writes
 * both lists and the memo counter to the database. A receiver for ReaderActivity actions shows or
 * hides a loading dialog or closes the screen, and a sync observer reloads the list after a
 * successful sync.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData;
import com.talbeza.android.sh_bleach.viewer.ibunko.ReaderActivity;
import com.talbeza.android.util.WindowUtil;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import com.talbeza.android.ibunko.BookInfo$FileMode;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData$Result;

/**
 * ブックマーク一覧画面
 */
public class BookMarkDialog extends CustomActivity implements AdapterView.OnItemClickListener {
	/**
	 * onCreate()メソッドでのインスタンスが保持すべきデータ
	 */
	static BookMarkDialogInterface dialogInterface;
	/**
	 * These static references are not tied to one instance, so an activity recreated after
	 * rotation reuses them; in this class only setDependencies assigns them.
	 */
	private static BookInfo bookInfo;
	private static MGPurchaseContentsManager purchaseManager;
	private static MGDatabaseManager databaseManager;
	static SyncManager syncManager;

	private ListView listView;
	BookMarkListAdapter adapter;
	/**
	 * After loadBookMarks this is the same list object as bookInfo.bookmarks, so adds,
	 * replacements and removals change the book's list directly.
	 */
	ArrayList<BookMarkListItem> bookMarks;		// 現状のブックマーク
	/**
	 * Copy taken at load time; moveToDeleted removes entries from it, so each original entry is
	 * recorded as deleted at most once.
	 */
	ArrayList<BookMarkListItem> backupBookMarks;// 編集前のブックマークのバックアップ
	private ArrayList<BookMarkListItem> deletedBookMarks;	// 削除されたブックマーク

	/**
	 * True during the 500 ms after a configuration change when opened from ReaderActivity; while
	 * set, touches, item clicks and memo saves are refused.
	 */
	static boolean configurationChanging = false;
	private static final Runnable unblockTouchTask = new Runnable() {
		public final void run() {
			configurationChanging = false;
		}
	};
	/**
	 * Static so that a recreated instance removes the same pending unblock task that an earlier
	 * instance posted.
	 */
	private static final Handler sHandler = new Handler();	// unblockTouchTaskをpostするのに使うHandler
	/**
	 * Example: at 999 incrementMemoId wraps to 0, and showEditMemo then bumps 0 to 1, so the IDs
	 * it hands out run from 1 to 999.
	 */
	static int memoIdCounter = 0;	// メモの作成順を決めるためのID
	public static void incrementMemoId() {
		memoIdCounter = (memoIdCounter + 1) % 1000;
	}

	private RelativeLayout.LayoutParams listLayoutParams = null;
	private RelativeLayout.LayoutParams panelLayoutParams = null;

	private boolean changedToOtherApp = false;

	LinearLayout addButton;
	LinearLayout optionPanel;

	// 同期アイコン
	View syncIndicator;

	/**
	 * Non-null only while the loading dialog is shown; the receiver and dismissDialogManager test
	 * it.
	 */
	MGDialogManager dialogManager = null;

	/**
	 * Dialogインスタンスの変数
	 */
	BookMarkEditMemo editMemoDialog = null;	// メモ編集ダイアログ

	// インスタンスの生存期間中のみ保持されるオブジェクト
	private BroadcastReceiver loadingReceiver = null;

	// 呼び出し元のActivityを識別するための変数

	private String callerClassName = null;

	/**
	 * onSaveInstanceState()メソッド/onRestoreInstanceState()メソッドでのインスタンスが保持すべきデータ<br>
	 */
	final String changedToOtherAppKey = "changed_to_other_app";

	/**
	 * A rotation sets the CONFIG_ORIENTATION bit and leaves the flag as it is; any other reason,
	 * such as leaving for another app, sets it, so onResume asks for rendering to restart.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 画面回転以外の理由で中断された場合は他アプリに移ったとみなす。
		final boolean isChangingConfigurations = (getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) > 0;
		if (!isChangingConfigurations) {
			changedToOtherApp = true;
		}

		outState.putBoolean(changedToOtherAppKey, changedToOtherApp);
	}

	// 削除対象のうちバックアップに含まれるものを削除済みリストへ移す
	final void moveToDeleted(ArrayList<BookMarkListItem> items, ArrayList<BookMarkListItem> backup) {
		// Loops over an array snapshot of items, so removing entries from backup cannot disturb
		// the loop even when both arguments are the same list.
		for (BookMarkListItem item : items.toArray(new BookMarkListItem[0])) {
			// Entries added during this session are not in backup, so deleting them records
			// nothing for the database.
			if (backup.contains(item)) {
				deletedBookMarks.add(new BookMarkListItem(item));	// コピーを作成して追加
				backup.remove(item);
			}
		}
	}

	// ブックマークが一つも無い場合ウィンドウを閉じる
	final void finishIfEmpty(boolean forceFinishing) {
		// ブックマーク一覧が空の場合は終了する
		if (adapter.getCount() <= 0 || forceFinishing) {
			// forceFinishing true closes the screen whatever the count, as after picking a
			// bookmark.
			finish();
		}
	}

	// ブックマークリストを読み込んで保持する
	final void loadBookMarks() {
		// Calling this again after a sync replaces all three lists, so the backup is retaken and
		// the deleted list starts empty.
		bookMarks = bookInfo.bookmarks;
		backupBookMarks = new ArrayList<BookMarkListItem>(bookMarks);
		deletedBookMarks = new ArrayList<BookMarkListItem>();
	}

	// LoadingDialogを閉じる
	final void dismissDialogManager() {
		// Clearing the reference lets the next show-loading broadcast create a fresh manager.
		if (dialogManager != null) {
			dialogManager.dismissProgressDialog();
			dialogManager = null;
		}
	}

	// ダイアログの表示に失敗した場合の処理
	final void abortAndFinish() {
		((PBApplication) getApplication()).markBusy();
		// Used when showing a dialog throws; the application is first flagged busy, then this
		// screen closes.
		finish();
	}

	/**
	 * Must run before this activity is started, since onCreate finishes immediately unless all
	 * five values are non-null.
	 */
	public static void setDependencies(BookMarkDialogInterface dialogInterface, BookInfo bookInfo,
			MGPurchaseContentsManager purchaseManager, MGDatabaseManager databaseManager, SyncManager syncManager) {
		BookMarkDialog.dialogInterface = dialogInterface;
		BookMarkDialog.bookInfo = bookInfo;
		BookMarkDialog.purchaseManager = purchaseManager;
		BookMarkDialog.databaseManager = databaseManager;
		BookMarkDialog.syncManager = syncManager;
	}

	/**
	 * メモを表示
	 *
	 * @param memoPosition メモの表示位置
	 * @param position メモのadapter上でのposition
	 * @param isNew 新たに作られた場合
	 */
	public final void showEditMemo(BookMarkListItem memoPosition, int position, boolean isNew) {
		// Skips 0 even when the counter was loaded from the database, e.g. a stored 1000 becomes
		// 1001 here.
		if (memoIdCounter % 1000 == 0) {
			memoIdCounter += 1;		// 0をスキップ
		}
		// メモの作成・保持。実際の保存操作を委譲
		editMemoDialog = new BookMarkEditMemo(this, memoPosition, position, memoIdCounter, isNew);
		// The editor calls back here to write its result into the list; both callbacks return
		// false while configurationChanging is set.
		editMemoDialog.saveListener = new OnBookmarkSaveListener() {
			public final boolean saveBookmark(final BookMarkListItem memoPosition) {
				// ブックマーク時の書き出し先はセーブポジションではなく、ブックマークリスト
				if (configurationChanging) {
					return false;
				}

				// The counter advances only after a successful add, so a refused save does not use
				// up an ID.
				bookMarks.add(memoPosition);
				adapter.notifyDataSetChanged();		// BookMarkListにおいてはリストが変更されるため更新が必要
				incrementMemoId();

				return true;
			}

			public final boolean updateBookmark(final BookMarkListItem memoPosition, int pageNumber) {
				if (configurationChanging) {
					return false;
				}

				// pageNumber is used as a list index: the entry at that position is replaced by
				// the edited item.
				bookMarks.set(pageNumber, memoPosition);
				adapter.notifyDataSetChanged();
				return true;
			}
		};

		// オブジェクトの生成と表示
		WindowUtil.configureWindow(editMemoDialog.getWindow(), true);
		// Any of the four caught failures closes this screen through abortAndFinish without
		// registering the dismiss listener.
		try {
			editMemoDialog.show();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			abortAndFinish();
			return;
		} catch (NullPointerException e) {
			e.printStackTrace();
			abortAndFinish();
			return;
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			abortAndFinish();
			return;
		} catch (InflateException e) {
			e.printStackTrace();
			abortAndFinish();
			return;
		}

		// Clearing the field on dismiss keeps onDestroy from dismissing a dialog that is already
		// gone.
		editMemoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				editMemoDialog = null;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent (MotionEvent event) {
		// Returning true while blocked reports the event as consumed without passing it to any
		// view.
		return configurationChanging || super.dispatchTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Readerから呼ばれた場合は一定時間タッチを無効にする
		if (callerClassName == null ? false : callerClassName.equals(ReaderActivity.class.getName())) {
			// Applies only when the calling activity is ReaderActivity; each change restarts the
			// 500 ms window, because any pending unblock task is removed before the new one is
			// posted.
			configurationChanging = true;
			sHandler.removeCallbacks(unblockTouchTask);	// すでに削除されていたとしても無マッチの呼び出しになるだけでしょ
			sHandler.postDelayed(unblockTouchTask, 500);// 500ms後にタッチ無効を解除
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// info.position is the row that was long-pressed when the menu was built.
		BookMarkListItem selected = (BookMarkListItem) adapter.getItem(info.position);
		// Delete removes that one row and records it as deleted; any other menu item opens the
		// memo editor for the row.
		if (item.getItemId() == R.id.delete) {
			ArrayList<BookMarkListItem> items = new ArrayList<BookMarkListItem>();
			items.add(selected);
			adapter.removeItems(items);
			moveToDeleted(items, backupBookMarks);

			finishIfEmpty(false);
		} else {
			showEditMemo(selected, info.position, false);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// このインスタンスが依拠すべき情報が無い場合は何もせず終わる
		if ((dialogInterface == null) || (bookInfo == null) || (purchaseManager == null) || (databaseManager == null) || syncManager == null) {
			// Without its dependencies the screen has nothing to show, so it closes before any
			// view is built.
			finish();return;
		}

		// 保存した状態を復元する
		if (savedInstanceState != null) {
			changedToOtherApp = savedInstanceState.getBoolean(changedToOtherAppKey, false);
		}

		// requestWindowFeature has to come before setContentView, which is called further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtil.configureWindow(getWindow(), true);
		// 同期実行中は表示しない
		if (syncManager.isRunning(SyncConfig$SyncType.CONTENT)) {
			// The list is not shown while a content sync runs; a toast explains this and the
			// screen closes.
			Toast.makeText(this, R.string.SY_Q07, Toast.LENGTH_SHORT).show();
			finish();return;
		}

		setContentView(R.layout.bookmark);

		listView = (ListView) findViewById(R.id.bookmark_bookmark_list);
		// Must run before the adapter is built, because the adapter is given the bookMarks list
		// this sets.
		loadBookMarks();
		adapter = new BookMarkListAdapter(this, BookMarkListAdapter.MODE_BOOKMARK, bookInfo, R.layout.bookmarklistitem, bookMarks, syncManager);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		registerForContextMenu(listView);

		// リストをオプションパネルの上に配置する
		listLayoutParams = (RelativeLayout.LayoutParams)listView.getLayoutParams();
		// Both fields hold the list view's own params object, so adding the rule places the list
		// above the option panel.
		panelLayoutParams = listLayoutParams;
		panelLayoutParams.addRule(RelativeLayout.ABOVE, R.id.BookMarkPanel);

		// 読み込み中表示Receiverの登録
		loadingReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (isFinishing()) {	// ここでisFinishingをチェックすることでfinish()時の問題を予防
					return;
				}

				// Creates the loading dialog only if none is showing; a failure while showing it
				// closes the screen.
				if (intent.getAction().equals(ReaderActivity.ACTION_SHOW_LOADING_DIALOG)) {
					if (dialogManager == null) {
						dialogManager = new MGDialogManager(BookMarkDialog.this);
						try {
							dialogManager.showProgressDialog(null, getResources().getString(R.string.LE_L06), false);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							abortAndFinish();return;
						} catch (NullPointerException e) {
							e.printStackTrace();
							abortAndFinish();return;
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
							abortAndFinish();return;
						} catch (InflateException e) {
							e.printStackTrace();
							abortAndFinish();return;
						}
					}
				} else if (intent.getAction().equals(ReaderActivity.ACTION_DISMISS_LOADING_DIALOG)) {
					dismissDialogManager();
				} else if (intent.getAction().equals(ReaderActivity.ACTION_CLOSE_ACTIVITY)
						|| ReaderActivity.isContentActionIntent(intent)) {
					// A close request or a content action ends this screen after removing any
					// loading dialog.
					dismissDialogManager();
					finish();
				}
			}
		};
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
		registerReceiver(loadingReceiver, ReaderActivity.createIntentFilter(), Context.RECEIVER_NOT_EXPORTED);

		// The panel slides in when the first item is checked and slides out when none remain,
		// skipping the exit animation while finishing.
		adapter.optionPanelListener = new BookMarkListAdapter$OnOptionPanelListener() {
			public final void onItemChecked() {
				if (optionPanel.getVisibility() != View.VISIBLE) {
					optionPanel.setVisibility(View.VISIBLE);
					optionPanel.startAnimation(AnimationUtils.loadAnimation(BookMarkDialog.this, R.anim.option_panel_enter));
				}
			}

			public final void onNoneChecked() {
				if (optionPanel.getVisibility() == View.VISIBLE && !isFinishing()) {
					optionPanel.startAnimation(AnimationUtils.loadAnimation(BookMarkDialog.this, R.anim.option_panel_exit));
					optionPanel.setVisibility(View.GONE);
				}
			}
		};

		addButton = (LinearLayout) findViewById(R.id.bookmark_add_bookmark);
		addButton.setOnClickListener(addClickListener);

		optionPanel = (LinearLayout) findViewById(R.id.BookMarkPanel);
		// Hidden at start; onStart shows it again if checked items remain.
		optionPanel.setVisibility(View.GONE);

		Button deleteButton = (Button) optionPanel.findViewById(R.id.BookMarkDelete);
		deleteButton.setOnClickListener(buttonClickListener);
		Button cancelButton = (Button) optionPanel.findViewById(R.id.BookMarkCancel);
		cancelButton.setOnClickListener(buttonClickListener);

		adapter.selectionMode = false;
		adapter.notifyDataSetChanged();

		// Restores the per-book memo counter from the database, replacing whatever value the
		// static field kept from a previous book.
		memoIdCounter = databaseManager.loadBookmarkNumber(bookInfo.contentId);

		syncIndicator = findViewById(R.id.SyncIndicator);

		// getCallingActivity is null unless this screen was started for a result; then
		// callerClassName stays null and rotation never blocks touches.
		ComponentName cn = getCallingActivity();
		callerClassName = cn == null ? null : cn.getClassName();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		@SuppressWarnings("unchecked")
		AdapterView<BookMarkListAdapter> adapter = (AdapterView<BookMarkListAdapter>) v;

		// The context menu is registered only on listView, so v is the list and its adapter
		// supplies the pressed row for the header.
		BookMarkListItem cp = (BookMarkListItem) adapter.getAdapter().getItem(info.position);

		inflater.inflate(R.menu.bookmark, menu);
		menu.setHeaderTitle(cp.description);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Each reference is released after use so this cleanup never acts twice on the same
		// object.
		if (loadingReceiver != null) {
			unregisterReceiver(loadingReceiver);
			loadingReceiver = null;
		}
		if (editMemoDialog != null) {
			editMemoDialog.dismiss();
			editMemoDialog = null;
		}
		if (dialogManager != null) {
			dialogManager.dismissProgressDialog();
			dialogManager = null;
		}
	}

	/**
	 * Clicks are ignored while finishing, during the rotation window, or while the add button is
	 * not clickable.
	 */
	public void onItemClick(AdapterView parent, View v, int idx, long id) {
		if (this.isFinishing()) {
			return;
		}

		if (configurationChanging
				|| !addButton.isClickable()
				) {
			return;
		}

		final BookMarkListAdapter adapter = this.adapter;
		// Outside selection mode a click returns the bookmark's position to the caller and closes;
		// in selection mode it opens the memo editor.
		if (!adapter.selectionMode) {
			// Intent組み立てとイベント発送
			BookMarkListItem cp = bookMarks.get(idx);
			BookInfo$FileMode fileMode = bookInfo.fileMode;

			// Text formats return the page plus the first visible line and word and a next-image
			// page count, taken from ex1, ex2 and ex3.
			if ((fileMode == BookInfo$FileMode.FILEMODE_MOJIMONO) || (fileMode == BookInfo$FileMode.FILEMODE_AOZORA)
					|| (fileMode == BookInfo$FileMode.FILEMODE_TEXT)) {
				// 文章作品の場合 (a text of the user's own included)
				Intent responseIntent = new Intent();

				responseIntent.putExtra("PagePos", cp.page);
				// 表示されている先頭行の情報
				responseIntent.putExtra("StartLine", cp.ex1);
				responseIntent.putExtra("StartWord", cp.ex2);
				responseIntent.putExtra("NextImagePageCount", cp.ex3);
				// Every branch here sets RESULT_CANCELED with the position extras attached.
				setResult(Activity.RESULT_CANCELED, responseIntent);
			}
			else if (ViewerUtil.isPdf()) {
				// PDFの場合
				Intent resultIntent = new Intent();
				resultIntent.putExtra("PagePos", cp.page);	//アクティビティへブックマーク位置を渡す
				setResult(Activity.RESULT_CANCELED, resultIntent);
			}
			else {
				// EPUB and XMDF books return both the page and a page reference; any other format
				// returns only ex1 under the key PageNo.
				if (bookInfo.isEpub() || (bookInfo.fileMode == BookInfo$FileMode.FILEMODE_XMDF)) {
					Intent responseIntent = new Intent();
					responseIntent.putExtra("PagePos", cp.page);
					responseIntent.putExtra("PageReference", cp.pageRef);
					setResult(Activity.RESULT_CANCELED, responseIntent);
				} else {
					Intent responseIntent = new Intent();
					responseIntent.putExtra("PageNo", cp.ex1);	//アクティビティへブックマーク位置を渡す
					setResult(Activity.RESULT_CANCELED, responseIntent);
				}
			}
			// true forces the close even though bookmarks remain.
			finishIfEmpty(true);
		}
		else {	// メモ編集に入る
			BookMarkListItem cp = bookMarks.get(idx);

			showEditMemo(cp, idx, false);
		}
	}

	/**
	 * onClick()のセット
	 */
	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The checked items are collected and recorded as deleted before removeItems is
			// called; Cancel only clears the checks, and both then hide the panel.
			if(v.getId() == R.id.BookMarkDelete) {
				BookMarkDialog.this.moveToDeleted(adapter.getCheckedItems(), backupBookMarks);
				adapter.removeItems(null);
				finishIfEmpty(false);
			} else {
				adapter.clearSelection();
			}

			// パネル消す
			optionPanel.startAnimation(AnimationUtils.loadAnimation(BookMarkDialog.this, R.anim.option_panel_exit));
			optionPanel.setVisibility(View.GONE);
		}
	};

	/**
	 * Key code of the last non-repeated key press; it starts at 0 and is reset to -1 when the
	 * matching key-up arrives.
	 */
	private int pendingKeyCode;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the superclass but still returns true; only the volume keys are passed on,
		// and every other key is consumed.
		boolean result = true;

		if (KeyEvent.KEYCODE_BACK == keyCode) {
			super.onKeyDown(keyCode, event);
		} else {
			if (event != null && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
				pendingKeyCode = keyCode;
			}
			if ((KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) || (KeyEvent.KEYCODE_VOLUME_UP == keyCode)) {
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back has an effect only when the caller reports that closing is possible; otherwise
			// the key-up is swallowed.
			if (dialogInterface.canClose()) {
				super.onKeyUp(keyCode, event);	// 終了可能な時のみ中身を実行
			}
		} else {
			if (-1 != pendingKeyCode && keyCode == pendingKeyCode && KeyEvent.ACTION_UP == event.getAction()) {
				pendingKeyCode = -1;
			}
		}
		// Every key-up is reported as handled, including Back when closing was refused.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A loading dialog is not kept across pause, and the sync observer removed below is added
		// again in onResume.
		dismissDialogManager();

		if (syncManager != null) syncManager.removeObserverForType(syncObserver, SyncConfig$SyncType.CONTENT);

		// インスタンスの破棄に備えてデータを退避させる
		// 同時にDBに保存
		if ((bookInfo != null) && (bookMarks != null) && (deletedBookMarks != null) && (databaseManager != null)) {
			// Stores the edited list back on the book and saves the list, the deleted entries and
			// the memo counter under this content ID.
			bookInfo.bookmarks = bookMarks;
			MGContentsManager.saveBookmarkList(databaseManager, bookMarks);
			MGContentsManager.saveBookmarkListAlt(databaseManager, deletedBookMarks);
			databaseManager.saveBookmarkNumber(bookInfo.contentId, memoIdCounter);
		}
		// 終了時は参照を解放する
		if (this.isFinishing()) {
			// The selection is cleared and references dropped only when the activity is ending,
			// not on a plain pause.
			if (adapter != null) {
				adapter.clearSelection();
				adapter = null;
			}
			if (listView != null) {
				listView.setOnItemClickListener(null);
			}
		}

		// A pause that is not a finish counts as a switch to another app: the rest of the viewer
		// is notified, and onResume later asks for rendering to restart.
		if (!isFinishing()) {
			ViewerUtil.sendOnChangeOtherAppBroadcast(this);
			changedToOtherApp = true;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag comes from onPause or from the saved state, so the restart request is sent once
		// per return.
		if (changedToOtherApp) {
			ViewerUtil.sendRestartRenderingBroadcast(this);
			changedToOtherApp = false;
		}

		if (syncManager != null) {
			// 同期状況を監視する
			syncManager.addObserverForType(syncObserver, SyncConfig$SyncType.CONTENT);
			// The indicator is set from the current sync state, since a sync may have started or
			// ended while paused.
			if(syncIndicator != null){
				if (syncManager.isRunning(SyncConfig$SyncType.CONTENT)) {
					syncIndicator.setVisibility(View.VISIBLE);
				} else {
					syncIndicator.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// 削除ボタンが残っている可能性があるため再度チェックする
		if (adapter.getCheckedItems().size() > 0) {
			// Shows the panel again for items that are still checked, for example after returning
			// to this screen.
			optionPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 同期状況監視用オブジェクト
	 */
	private final Observer syncObserver = new Observer() {
		@Override
		public void update(Observable o, Object arg) {
			// The observer is registered only for CONTENT syncs, and each notification carries a
			// SyncNotifyData.
			SyncNotifyData notify = (SyncNotifyData) arg;
			switch (notify.state) {
			case SYNC_START:
				// The indicator appears only when a sync starts successfully.
				if (notify.result == SyncNotifyData$Result.RESULT_OK) {
					// 同期アイコン表示
					syncIndicator.setVisibility(View.VISIBLE);
				}
				break;
			case SYNC_END:
				// Only a successful sync reloads the list from the book; the indicator is hidden
				// at the end of a sync whatever the result.
				switch (notify.result) {
				case RESULT_OK:
					// ブックマークリストを再取得
					loadBookMarks();
					// 再表示
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				// 同期アイコン非表示
				syncIndicator.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	// ボタン関数
	/**
	 * 現在表示ページをブックマークに登録<br>
	 */
	private final View.OnClickListener addClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Adding is refused with a toast while a content sync runs, so the list is not edited
			// while it may be reloaded.
			if (syncManager.isRunning(SyncConfig$SyncType.CONTENT)) {
				Toast.makeText(BookMarkDialog.this, R.string.SY_Q01, Toast.LENGTH_SHORT).show();

			} else if (v == addButton) {
				// 表示位置を取得する
				BookMarkListItem cp = BookMarkDialog.this.dialogInterface.getCurrentBookMark();

				if (cp == null) {
					Log.e("PUBLIS", "BookMarkDialog#addBookMarkMemo bookmark is null");
				} else {
					// New memos are opened with the current memo counter as their position
					// argument and isNew set.
					showEditMemo(cp, BookMarkDialog.memoIdCounter, true);
				}
			}
		}
	};

	/**
	 * 画面情報や操作が保持すべきことを定義したインターフェース
	 */
	public static interface BookMarkDialogInterface {
		/**
		 * Returns the entry for the page currently shown in the caller; null makes the add button
		 * only log an error.
		 */
		public BookMarkListItem getCurrentBookMark();		// 現在ページを表すデータを渡す
		/**
		 * Checked on Back key-up; false keeps this screen open.
		 */
		public boolean canClose();			// 安全な終了が可能かを返す
	}
}
