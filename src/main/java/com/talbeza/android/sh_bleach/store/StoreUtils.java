/*
 * Static helpers for the store screens that style the price and look-inside buttons from each
 * item's status, and that start purchases, downloads, look-inside previews and the viewer through
 * the purchase manager. startDownload and startLookInside send a button event to the item, then
 * hand the item's resulting action type to doAction, which may request a download, re-enter itself
 * or open the viewer. Confirmation dialogs and order-check listeners call back into startDownload
 * or requestContentsDownload after the user answers. Shared static state is the pending viewer
 * item, a viewer-starting flag that a main-looper task clears one second after each start, the
 * subscription price map and the price-button enable flag.
 */
package com.talbeza.android.sh_bleach.store;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.ContentsListStatus.ActionEventType;
import com.talbeza.android.sh_bleach.common.ContentsListStatus.ButtonStatus;
import com.talbeza.android.sh_bleach.common.ContentsListStatus.ContentsStatus;
import com.talbeza.android.sh_bleach.common.ContentsListStatus.DoActionType;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGContentsManager$LoadLicenseSortMode;
import com.talbeza.android.sh_bleach.common.MGContentsManager$MGLicense;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager$TwinBtnAlertDlgListener;
import com.talbeza.android.sh_bleach.common.MGDialogManager$TwinBtnAlertDlgListenerWithCancel;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem.AutoRenewable;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem.ContentsType;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager$OnCheckOrderNotifyListener;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager$OnCheckOrderNotifyListener$CheckOrderType;
import com.talbeza.android.sh_bleach.common.MGTaskManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager$ConnectionNotifyListener$SubContent;
import com.talbeza.android.sh_bleach.common.SLIM_CONFIG$TagGroupType;
import com.talbeza.android.sh_bleach.store.SearchView$SearchType;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.sh_bleach.viewer.ViewerStarter;
import com.talbeza.android.widget.FittableImageView;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import com.talbeza.android.sh_bleach.common.MGContentsManager$ContentsListOperationRunner;
import com.talbeza.android.sh_bleach.common.MGTaskManager$ConnectionNotifyListener;

public class StoreUtils {

	/**
	 * Bound to the main looper, so the flag-reset task and the download result callbacks run on
	 * the UI thread whichever thread posts them.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	// ビューアなどを起動するアイテム
	private static MGOnlineContentsListItem currentItem = null;
	/**
	 * Guards currentItem; setCurrentItem, getCurrentItem and updateViewerStartItem all lock on it,
	 * and the nested lock taken inside updateViewerStartItem is allowed because Java monitors are
	 * reentrant.
	 */
	private static final Object currentItemLock = new Object();

	// Viewerの多重起動防止用フラグ
	private static boolean viewerStarting = false;
	/**
	 * Guards viewerStarting; startViewer and startViewerStreaming hold it across the whole
	 * check-and-start, so two taps cannot both pass the flag check before either sets it.
	 */
	private static final Object viewerLock = new Object();

	// 価格ボタンを活性にするかどうか
	private static boolean priceEnabled = true;

	/**
	 * Subscription order data keyed by content ID, filled by putSubscriptionItem and read when
	 * pricing subscription buttons and when a subscription is selected in doAction.
	 */
	private static Map<String, StoreSubscriptionItem> subscriptionItems = new HashMap<String, StoreSubscriptionItem>();

	/** カタカナ置き換えテーブル */
	private static HashMap<String, String> kanaReplacements = new HashMap<String, String>();
	static {
		kanaReplacements.put("ヴ", "ウ");			// 濁点付きウは清音扱いにする
		kanaReplacements.put("ｳﾞ", "ｳ");			// 濁点付きウは清音扱いにする
	}

	/**
	 * インデックスキーの文字列比較Comparator
	 */
	public static final Comparator<StoreListViewAdapter$ContentIdWithIndex> indexKeyComparator =
			new IndexKeyComparator();

	/**
	 * 指定したBitmapを表示するImageViewを生成するヘルパーメソッド。
	 * 返すImageViewはサイズの等比補間ありで生成されます。
	 *
	 * @param context
	 * @param bitmap
	 * @return
	 */
	static ImageView createImageView(Context context, Bitmap bitmap) {
		// FIT_CENTER with adjustViewBounds scales the bitmap inside the view while keeping its
		// aspect ratio, and lets the view's bounds follow the bitmap's proportions.
		ImageView view = new FittableImageView(context);
		view.setImageBitmap(bitmap);
		view.setAdjustViewBounds(true);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);		// Viewサイズに合わせてBitmapを引き伸ばすような指定はしない

		return view;
	}

	/**
	 * ビューアなどを起動するアイテムをセットする。
	 * すでに別のアイテムがセットされているときは、何もしない。
	 * nullが渡された場合はセットされているアイテムをクリアする。
	 *
	 * @param item アイテム
	 */
	public static void setCurrentItem(MGOnlineContentsListItem item) {

		// Only one item can be pending at a time: with A set, a call with B is ignored and A
		// stays; a call with null clears A's viewer-target mark and empties the slot. Use
		// updateViewerStartItem to replace a pending item.
		synchronized (currentItemLock) {
			if ( item != null ) {
				if ( currentItem != null ) {
					return;
				}
				item.setViewerTarget(true);
			} else {
				if ( currentItem != null ) {
					currentItem.setViewerTarget(false);
				}
			}
			// Reached only when the slot was empty or when clearing, so the stored item always
			// carries the viewer-target mark and a cleared one never does.
			currentItem = item;
		}
	}

	/**
	 * ビューアなどを起動するアイテムを取得する。
	 *
	 * @return アイテム
	 */
	static MGOnlineContentsListItem getCurrentItem() {

		synchronized (currentItemLock) {
			return currentItem;
		}
	}

	/**
	 * 購読注文情報設定
	 * 
	 * @param contentId コンテンツID
	 * @param item 購読注文
	 */
	public static void putSubscriptionItem(String contentId, StoreSubscriptionItem item) {
		// A later put for the same content ID replaces the earlier entry, since this is a plain
		// HashMap.
		subscriptionItems.put(contentId, item);
	}

	/**
	 * 購読注文情報取得
	 * 
	 * @param contentId コンテンツID
	 * @return 購読注文
	 */
	public static StoreSubscriptionItem getSubscriptionItem(String contentId) {
		// Returns null when no order was stored for the ID; updatePriceButton then shows an
		// unavailable or placeholder label, and doAction logs the missing entry.
		return subscriptionItems.get(contentId);
	}

	/**
	 * タグタイプに基づいて、比較に用いるComparatorを返す。
	 * 該当するものがなければソートコードとタイトルで比較するComparatorを作成する。
	 *
	 * @param type タグタイプ
	 * @param title 行タイトル
	 * @return 比較器
	 */
	public static Comparator<MGOnlineContentsListItem> getSortComparator( SLIM_CONFIG$TagGroupType type, String title ) {

		// Store-front rows are matched by their row title against the code-keyed list; every other
		// tag group is matched by its type.
		if ( type == SLIM_CONFIG$TagGroupType.STORE_FRONT ) {
			for ( Pair<String, Comparator<MGOnlineContentsListItem>> comparator : StoreConfig.sortComparatorsByCode ) {
				if ( comparator.first.equals(title) ) {
					return comparator.second;
				}
			}

		} else {
			for ( Pair<SLIM_CONFIG$TagGroupType, Comparator<MGOnlineContentsListItem>> comparator : StoreConfig.tagGroupComparators ) {
				if ( comparator.first == type ) {
					return comparator.second;
				}
			}
		}

		// Fallback when no configured comparator matches; a new comparator is built on each call
		// from the given type and title.
		return new MGOnlineContentsListItem.SortCodeAndTitleComparator(type, title);
	}

	/**
	 * サーチタイプに基づく比較器を返す。
	 * @param type サーチタイプ
	 * @return 比較器
	 */
	public static final Comparator<MGOnlineContentsListItem> getSearchComparator(SearchView$SearchType type) {

		// The first configured pair whose search type equals the argument wins; a null type
		// matches none and gets the default comparator.
		for ( Pair<SearchView$SearchType, Comparator<MGOnlineContentsListItem>> comparator : StoreConfig.searchComparators ) {
			if ( comparator.first.equals(type) ) {
				return comparator.second;
			}
		}

		return MGOnlineContentsListItem.DEFAULT_COMPARATOR;
	}

	/**
	 * 1秒後に呼ばれる、ビュアー多重起動防止用フラグのリセットタスク。
	 */
	static final class ProcessingResetTask implements Runnable {

		@Override
		public void run() {
			// Posted by scheduleProcessingReset one second after a start, so the viewer-starting
			// flag blocks further starts only for that window.
			setViewerStarting(false);
		}
	}

	/**
	 * ビュアー起動処理を開始する。
	 * フラグチェックでビュアーが起動している場合は何もしない。
	 * 
	 * @param context
	 * @param item
	 * @param database
	 * @param manager
	 * @param syncManager
	 * @param lookInside
	 */
	public static void startViewer( Context context
			, MGOnlineContentsListItem item, MGDatabaseManager database
			, MGContentsManager manager, SyncManager syncManager, boolean lookInside) {

		// The flag check, the viewer launch and setting the flag all happen under viewerLock, so a
		// second caller inside the one-second window is logged and dropped.
		synchronized (viewerLock) {
			if ( isViewerStarting() ) {
				Log.e("PUBLIS", "StoreUtils::startViewer skip starting viewer");
				return;
			}

			// The flags are written into the item's own extras bundle, which ViewerStarter
			// receives with the item; a local, non-streaming start always sets IsStreaming to
			// false.
			final Bundle extras = item.getExtras();
			extras.putBoolean("isLookInside", lookInside);
			extras.putBoolean("IsStreaming", false);

			ViewerStarter.openContentWithSync(context, item, database, manager, syncManager);
			// Clears any pending viewer item once the viewer has been asked to open, so a later
			// item can be set.
			setCurrentItem(null);
			// The flag stays set until ProcessingResetTask runs on the main looper one second
			// later.
			setViewerStarting(true);

			scheduleProcessingReset();
		}
	}

	/**
	 * ビュアーのストリーミング起動処理を開始する。
	 * フラグチェックでビュアーが起動している場合は何もしない。
	 * コンテンツ情報が存在しない場合は起動せず、起動対象アイテムとしてセットするのみ。
	 * 
	 * @param context
	 * @param item
	 * @param database
	 * @param lookInside 中身みるボタンからの起動ならtrue
	 * @param fileManager
	 * @param purchaseManager
	 * @param syncManager
	 */
	public static void startViewerStreaming(Context context, MGOnlineContentsListItem item, MGDatabaseManager database
			, boolean lookInside, MGFileManager fileManager, MGPurchaseContentsManager purchaseManager, SyncManager syncManager) {

		synchronized (StoreUtils.viewerLock) {
			// A null item, a null file manager or a start already in its one-second window ends
			// the call without changing the flag or the pending item.
			if ( item == null || fileManager == null || isViewerStarting() ) {
				Log.e("PUBLIS", ">>>>>>>StoreUtils::startViewerStreaming skip start viewer");
				return;
			}

			// Builds the path of the contents info file under the item's content ID, for example
			// "abc/info_1_0_0.json" for ID "abc" where the separator is a slash.
			String infoPath = new StringBuilder(item.contentsId)
					.append(File.separatorChar)
					.append("info_1_0_0.json").toString();
			// Without an info file on disk and without contents info in the database there is
			// nothing the viewer can stream yet, so the item is only parked as the pending viewer
			// item.
			if ( !MGFileManager.fileExists(infoPath) && database.loadContentsInfo(item.contentsId) == null ) {
				// setCurrentItem ignores this when another item is already pending.
				setCurrentItem(item);

			} else {

				final Bundle extras = item.getExtras();
				extras.putBoolean("isLookInside", lookInside);
				extras.putBoolean("IsStreaming", true);

				// The purchase manager is passed where startViewer passes a contents manager,
				// which compiles only because MGPurchaseContentsManager is a kind of
				// MGContentsManager.
				ViewerStarter.openContentWithSync(context, item, database, purchaseManager, syncManager);

				item.notifyViewerStarted();
				setCurrentItem(null);
				// After the viewer is asked to open, the download manager is told to resume this
				// content's request so streaming data keeps arriving.
				purchaseManager.downloadManager.resumeRequest(item.contentsId);
			}

			// Set on both branches, so even a call that only parks the item blocks further
			// streaming and viewer starts for one second.
			setViewerStarting(true);
			scheduleProcessingReset();
		}
	}

	/**
	 * 購入の復元確認ダイアログを表示し、コンテンツのダウンロード要求と同期を開始する。
	 * 
	 * @param context 表示に使うContext
	 * @param item アイテム
	 * @param purchaseManager
	 * @param database
	 * @param fileManager
	 * @param syncManager
	 * @param listener
	 * @param lookInside
	 * @param forceDownload
	 */
	private static void showSubscriptionTwinDialog(
			Context context
			, MGOnlineContentsListItem item, MGPurchaseContentsManager purchaseManager, MGDatabaseManager database
			, MGFileManager fileManager, SyncManager syncManager, MGTaskManager$ConnectionNotifyListener listener
			, boolean lookInside, boolean forceDownload) {

		// The confirm message, yes and later strings are handed to the dialog helper in this
		// order; RestorePurchaseDialogListener receives the user's answer.
		String alertTitle = context.getResources().getString(R.string.bulk_buying_contents_download_confirm_message);
		String alertMessage = context.getResources().getString(R.string.dialog_yes);
		String alertButton = context.getResources().getString(R.string.dialog_later);

		MGDialogManager.showTwinButtonAlertDialog(context, alertTitle, alertMessage, alertButton
				, new RestorePurchaseDialogListener(context, purchaseManager, item, database, syncManager, listener, forceDownload, fileManager));

		// The download request and the content-list sync start at once, without waiting for the
		// dialog; AlwaysTrueOrderListener reports every order check as handled.
		purchaseManager.requestContentsDownload(context, item, listener, lookInside, forceDownload, false, new AlwaysTrueOrderListener());
		syncManager.requestStartSync(SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND);
	}

	/**
	 * 注文チェックで失われたコンテンツの一覧を表示し、再チェックするかを確認するダイアログを表示する。
	 */
	private static void showCheckOrderRetryDialog(Context context, MGOnlineContentsListItem item
			, MGPurchaseContentsManager purchaseManager, MGTaskManager$ConnectionNotifyListener listener
			, boolean isLookInside, boolean forceDownload, MGPurchaseContentsManager$OnCheckOrderNotifyListener orderListener
			, List<MGTaskManager$ConnectionNotifyListener$SubContent> lostContents) {

		// Message text is the header string followed by one line per lost content, each prefixed
		// by the list-index string; with two lost items named A and B it reads header, newline,
		// prefix A, newline, prefix B. An empty list leaves only the header.
		StringBuilder errorMessages = new StringBuilder();
		errorMessages.append(context.getResources().getString(R.string.bulk_buying_purchased_contents_confirm_message));
		for ( MGTaskManager$ConnectionNotifyListener$SubContent lostContent : lostContents ) {
			errorMessages.append("\n");
			errorMessages.append(context.getResources().getString(R.string.bulk_buying_purchased_contents_confirm_message_list_index));
			errorMessages.append(lostContent.contentName);
		}
		String alertTitle = new String(errorMessages);
		String alertMessage = context.getResources().getString(R.string.dialog_ok);
		String alertButton = context.getResources().getString(R.string.dialog_cancel);
		// The built text goes in the dialog's title argument; CheckOrderRetryListener gets the
		// user's choice and the same order listener, so an OK re-runs the order check.
		MGDialogManager.showTwinButtonAlertDialog(context, alertTitle, alertMessage, alertButton
				, new CheckOrderRetryListener(purchaseManager, context, item
						, listener, isLookInside, forceDownload
						, orderListener));
	}

	/**
	 * 購入の復元確認ダイアログのリスナ
	 */
	static final class RestorePurchaseDialogListener implements MGDialogManager$TwinBtnAlertDlgListener {

		/**
		 * Holds everything needed to start the related downloads if the user agrees to restore.
		 */
		final Context context;
		final MGPurchaseContentsManager purchaseManager;
		final MGOnlineContentsListItem item;
		final MGDatabaseManager database;
		final SyncManager syncManager;
		final MGTaskManager$ConnectionNotifyListener listener;
		final boolean forceDownload;
		final MGFileManager fileManager;

		RestorePurchaseDialogListener(
				Context context
				, MGPurchaseContentsManager purchaseManager, MGOnlineContentsListItem item, MGDatabaseManager database
				, SyncManager syncManager, MGTaskManager$ConnectionNotifyListener listener
				, boolean forceDownload, MGFileManager fileManager) {

			this.context = context;
			this.purchaseManager = purchaseManager;
			this.item = item;
			this.database = database;
			this.syncManager = syncManager;
			this.listener = listener;
			this.forceDownload = forceDownload;
			this.fileManager = fileManager;
		}

		@Override
		public void onResult(boolean restore) {
			// On agreement a progress dialog is shown and RestorePurchaseTask starts the downloads
			// off the UI thread; the task closes the dialog when it finishes.
			if ( restore ) {
				ProgressDialog pDialog = MGDialogManager.createCancellableProgressDialog(context, "", false, null);
				pDialog.show();
				new RestorePurchaseTask(this, pDialog).execute();
			}

			// Runs for both answers, so the bulk item leaves its in-progress state whether or not
			// the restore starts.
			item.cancelProgress();
		}
	}

	/**
	 * 復元処理で関連コンテンツのダウンロードを開始するAsyncTask。
	 * 完了したら関連付けられたProgressDialogを閉じる。
	 */
	static class RestorePurchaseTask extends AsyncTask<Void, Integer, Void> {
		final StoreUtils.RestorePurchaseDialogListener owner;

		final ProgressDialog dialog;

		/**
		 * コンストラクタ。
		 * 
		 * @param owner DialogListener
		 * @param dialog dialog
		 */
		RestorePurchaseTask(final RestorePurchaseDialogListener owner, final ProgressDialog dialog) {
			super();
			this.owner = owner;
			this.dialog = dialog;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Lowers this worker thread's priority so the download starts compete less with the UI
			// thread.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

			// The bulk item's tags are used as the content IDs of its member items.
			List<String> contentIdList = Arrays.asList(owner.item.getTags());
			MGPurchaseContentsManager purchaseManager = owner.purchaseManager;
			for ( MGOnlineContentsListItem item : purchaseManager.getItemsByIds(contentIdList) ) {
				// Only items matching this flag mask are started; the others are skipped.
				if ( item.matchesStatusFlags(544) ) {
					// Starts each download with showAlert false, so neither the first-download
					// notice nor its dialog branch is taken, and with a null result listener, so a
					// start that fails is only logged by StartDownloadResultSender. The
					// look-inside flag comes from whether the content is look-inside only.
					startDownload(owner.context, item, owner.purchaseManager, owner.database, owner.syncManager, owner.listener, MGPurchaseContentsManager.isLookInsideOnly(item.getContentsId()), owner.forceDownload, false, false, owner.fileManager, null, false, false, true, false);
				}
			}
			// Keeps the progress dialog up for at least half a second after the last request
			// before onPostExecute runs.
			SystemClock.sleep(500);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// onPostExecute runs on the UI thread; the isShowing check avoids dismissing a dialog
			// that was already closed.
			if ( dialog != null && dialog.isShowing() ) {
				dialog.dismiss();
			}

		}
	}

	/**
	 * 指定した文字列を1行だけ表示するようにListViewを設定する。
	 * @param context コンテキスト
	 * @param itemList リストビュー 
	 * @param itemText 表示文字列
	 */
	public static void setupTextListView(Context context, ListView itemList, String itemText) {

		// When no list is given a full-size list with fast scroll is created here and set up
		// below.
		if ( itemList == null ) {
			itemList= new ListView(context);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			itemList.setLayoutParams(params);
			itemList.setFastScrollEnabled(true);
		}
		// The adapter is given a one-element array, so the list always shows exactly the given
		// text as one row.
		String stringList[] = new String[1];
		stringList[0] = itemText;

		itemList.setAdapter(new ColoredArrayAdapter(
				context, stringList, context));
		itemList.setDividerHeight(0);
		// Disabled and unfocusable, so the single row is shown only as text and cannot be selected
		// or take focus.
		itemList.setEnabled(false);
		itemList.setFocusable(false);
		itemList.setFocusableInTouchMode(false);
	}

	/**
	 * 価格表示ボタンの表示、活性・非活性、色をセットする。
	 * @param context
	 * @param button
	 * @param downloadingProgressbar
	 * @param item
	 * @param type
	 * @param autoRenewble
	 * @param syncManager
	 * @param observer 同期観察者(null: 観察者なし)
	 */
	static void updatePriceButton(Context context
			, Button button, ProgressBar downloadingProgressbar, MGOnlineContentsListItem item
			, ScreenType type, AutoRenewable autoRenewble, SyncManager syncManager, Observer observer) {

		// 購入エリアのボタンの表示更新
		ButtonStatus priceStatus = item.getButtonStatus();
		// Each button status picks the label, background, text size, color and enabled state;
		// statuses with no case leave the button as it was.
		switch (priceStatus) {

		// ボタンを「購入」にセット。
		case NORMAL:
			// Items with a hidden price show a configured label if StoreConfig has one, otherwise
			// the acquire label when required contents exist, otherwise the free label; locked
			// items are always disabled.
			if ( item.isPriceHidden() ) {
				String customPriceCaption = StoreConfig.getButtonLabel(context, item, ButtonStatus.NORMAL);
				if ( customPriceCaption != null ) {
					button.setText(customPriceCaption);

				} else if ( StoreConfig.hasRequiredContents(item) ) {
					button.setText(context.getString(R.string.button_acquire));

				} else {
					button.setText(context.getString(R.string.free_price_text));
				}
				button.setBackgroundResource(R.drawable.store_action_button_background);
				if ( StoreConfig.isLocked(item) ) {
					setButtonEnabled(button, false);
				} else {
					setButtonEnabled(button, isButtonEnabled(item, ButtonType.PRICE));
				}

				button.setTextSize(14);
				button.setTextColor(context.getResources().getColor(R.color.default_thema_button_text_color));
				break;
			} else if ( item.isPurchased() ) {
				updateAlreadyPurchasedButton(context, button, item);
				break;


			} else {
				// priceEnabled is a shared static flag reset for each call here and cleared below
				// when a subscription price is unknown; it decides the enabled state further down.
				priceEnabled = true;
				if ( item.isAutoRenewable() ) {

					// The price is taken from the stored subscription order for the period the
					// caller asked for; a period other than MONTH or YEAR leaves it null.
					StoreSubscriptionItem si = getSubscriptionItem(item.contentsId);
					String price = null;
					if ( si != null ) {
						if ( autoRenewble.equals(AutoRenewable.MONTH) ) {
							price = si.monthPrice;

						} else if ( autoRenewble.equals(AutoRenewable.YEAR) ) {
							price = si.yearPrice;
						}
					}

					// With no price known, a subscription-info sync is requested that reports to
					// the observer; with a null observer no sync is requested.
					if ( price == null && observer != null ) {
						syncManager.requestStartSyncWithObserver(SyncConfig$SyncType.SUBSCRIPTION_INFO, observer);
					}

					// The stored item's title is compared with JPY and USD to choose the format;
					// the price string must be a decimal integer, since Integer.valueOf throws
					// NumberFormatException on anything else.
					if ( price != null && "JPY".equals(getSubscriptionCurrency(item.contentsId)) ) {
						int priceInt = Integer.valueOf(price);
						downloadingProgressbar.setVisibility(View.GONE);
						if ( autoRenewble.equals(AutoRenewable.MONTH) ) {
							String priceText = String.format(context.getString(R.string.MGV_SUBSCRIPTION_PRICE_FORMAT_MONTH_JPY), priceInt);
							button.setText(priceText);

						} else if ( autoRenewble.equals(AutoRenewable.YEAR) ) {
							String priceText = String.format(context.getString(R.string.MGV_SUBSCRIPTION_PRICE_FORMAT_YEAR_JPY), priceInt);
							button.setText(priceText);
						}

					} else if ( price != null && "USD".equals(getSubscriptionCurrency(item.contentsId)) ) {
						downloadingProgressbar.setVisibility(View.GONE);
						int priceInt = Integer.valueOf(price);
						// Dollar prices are stored in cents: "499" becomes 499 / 100 = 4.99 before
						// formatting.
						float priceFloat = (float) priceInt / (float) 100;
						if ( autoRenewble.equals(AutoRenewable.MONTH) ) {
							String priceText = String.format(context.getString(R.string.MGV_SUBSCRIPTION_PRICE_FORMAT_MONTH_USD), priceFloat);
							button.setText(priceText);

						} else if ( autoRenewble.equals(AutoRenewable.YEAR) ) {
							String priceText = String.format(context.getString(R.string.MGV_SUBSCRIPTION_PRICE_FORMAT_YEAR_USD), priceFloat);
							button.setText(priceText);
						}

					} else if ( item.getSortCode() == 0 ) {
						downloadingProgressbar.setVisibility(View.VISIBLE);
						priceEnabled = false;
						if ( autoRenewble.equals(AutoRenewable.MONTH) ) {
							String priceText = context.getString(R.string.MGV_SUBSCRIPTION_UNAVAILABLE_MONTH_JPY);
							button.setText(priceText);

						} else if ( autoRenewble.equals(AutoRenewable.YEAR) ) {
							String priceText = context.getString(R.string.MGV_SUBSCRIPTION_UNAVAILABLE_YEAR_JPY);
							button.setText(priceText);

						} else {
							button.setText("***");
						}

					} else if ( 1 == item.getSortCode() ) {
						downloadingProgressbar.setVisibility(View.VISIBLE);
						priceEnabled = false;
						if ( autoRenewble.equals(AutoRenewable.MONTH) ) {
							String priceText = context.getString(R.string.MGV_SUBSCRIPTION_UNAVAILABLE_MONTH_USD);
							button.setText(priceText);

						} else if ( autoRenewble.equals(AutoRenewable.YEAR) ) {
							String priceText = context.getString(R.string.MGV_SUBSCRIPTION_UNAVAILABLE_YEAR_USD);
							button.setText(priceText);

						} else {
							button.setText("***");
						}

					} else {
						button.setText("***");
					}

				} else {

					// For non-subscription items the status code string is used as the price and
					// the sort code picks the format: 0 formats "300" as 300 with the JPY format,
					// 1 turns "120" into 1.2 for the USD format, anything else shows three
					// asterisks.
					if ( item.getSortCode() == 0 ) {
						int priceInt = Integer.valueOf(item.getStatusCode());
						String priceText = String.format(context.getString(R.string.price_format_JPY), priceInt);
						button.setText(priceText);

					} else if ( 1 == item.getSortCode() ) {
						int priceInt = Integer.valueOf(item.getStatusCode());
						float priceFloat = (float) priceInt / (float) 100;
						String priceText = String.format(context.getString(R.string.MGV_BOOKLIST_LABEL_FORMAT_PRICE_USD), priceFloat);
						button.setText(priceText);

					} else {
						button.setText("***");
					}
				}
			}

			// Shared styling for the unpurchased price branches: subscriptions use a dimension
			// resource in pixels, other items 14.
			if ( item.isAutoRenewable() ) {
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.productlist_Subscription_price_text_size));
			} else {
				button.setTextSize(14);
			}
			button.setBackgroundResource(R.drawable.store_action_button_background);

			// The busy-status check applies only when no branch above cleared priceEnabled.
			if ( priceEnabled ) {
				setButtonEnabled(button, isButtonEnabled(item, ButtonType.PRICE));
			} else {
				setButtonEnabled(button, false);
			}

			button.setTextColor(context.getResources().getColor(R.color.default_thema_button_text_color));
			break;

		// ボタンを「ダウンロード」にセット。
		case DOWNLOAD:
			// An unpurchased item whose status code is not "0" shows the purchase label instead of
			// the download label.
			if ( !item.getStatusCode().equals("0") && !item.isPurchased() ) {
				button.setText(context.getString(R.string.button_purchase));
				button.setBackgroundResource(R.drawable.store_action_button_background);
				setButtonEnabled(button, isButtonEnabled(item, ButtonType.PRICE));

				button.setTextSize(14);
				button.setTextColor(context.getResources().getColor(R.color.default_thema_button_text_color));

			} else {
				button.setText(context.getString(R.string.button_download));
				button.setBackgroundResource(R.drawable.store_action_button_background);
				setButtonEnabled(button, isButtonEnabled(item, ButtonType.PRICE));

				// Only the download label's text size depends on the screen: 9 on the product list
				// and 11 elsewhere.
				if ( type == ScreenType.SCREEN_TYPE_PRODUCTLIST ) {
					button.setTextSize(9);
				} else {
					button.setTextSize(11);
				}

				button.setTextColor(context.getResources().getColor(R.color.default_thema_button_text_color));
			}
			break;

		// ボタンを「購入中」にセット。
		case DOWNLAODING:
			// The downloading, purchased, read and waiting statuses delegate to the helpers below;
			// the look-inside button reuses the same helpers with its own button type.
			updateDownloadingButton(context, button, item, ButtonType.PRICE);
			break;

		// ボタンを「購入済」にセット。
		case ALREADY_PURCHASED:
			updateAlreadyPurchasedButton(context, button, item);
			break;

		// ボタンを「読む」にセット。
		case READ: {
			ButtonType buttonType = ButtonType.PRICE;
			updateReadButton(context, button, item);
			break;
		}

		case WAITING:
			updateWaitingButton(context, button, item, ButtonType.PRICE);
			break;

		default:
			break;
		}
	}

	/**
	 * 中身みるボタンの表示、活性・非活性、色をセットする。
	 * @param context
	 * @param button
	 * @param item
	 */
	static void updateLookInsideButton(Context context, Button button, MGOnlineContentsListItem item) {

		// The button is shown only in look-inside mode and only when the item has no required
		// contents; otherwise it is hidden.
		if ( item.isLookInsideMode() && !StoreConfig.hasRequiredContents(item) ) {
			// 中身みるボタンを表示。
			switch (item.getSubButtonStatus()) {

			// 「中身をみる」にセット。
			case NORMAL:
				button.setText(context.getString(R.string.button_preview));
				button.setBackgroundResource(R.drawable.store_lookinside_button_background);
				boolean isEnabled = isButtonEnabled(item, ButtonType.LOOKINSIDE);
				setButtonEnabled(button, isEnabled);

				if (isEnabled) {
					button.setTextColor(context.getResources().getColor(R.color.look_inside_button_text_color));
				} else {
					button.setTextColor(context.getResources().getColor(R.color.look_inside_button_text_color_disabled));
				}
				button.setTextSize(14);
				break;

			// ボタンをダウンロード中表示にセット。
			case DOWNLAODING:
				updateDownloadingButton(context, button, item, ButtonType.LOOKINSIDE);
				break;

			// ボタンを「読む」にセット。
			case READ: {
				ButtonType buttonType = ButtonType.LOOKINSIDE;
				updateReadButton(context, button, item);
				break;
			}

			case WAITING:
				updateWaitingButton(context, button, item, ButtonType.LOOKINSIDE);
				break;

			default:
				break;
			}
			// Made visible for every sub-button status, including ones the switch leaves
			// untouched, which keep their previous label.
			button.setVisibility(View.VISIBLE);
		} else {

			// 中身をみるボタンを非表示
			button.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * ダウンロード中表示にあるべきボタンの表示を変更する。
	 * @param context
	 * @param button
	 * @param item
	 * @param type ダウンロード中ボタンのタイプ(PRICE/LOOKINSIDE)
	 */
	private static void updateDownloadingButton(Context context, Button button, MGOnlineContentsListItem item, ButtonType type) {
		button.setText(context.getString(R.string.contents_downloading));

		button.setTextSize(14);
		// The button type picks the look-inside or action background and text color; the enabled
		// state is decided by the busy-status check for that type.
		if ( type == ButtonType.LOOKINSIDE ) {
			button.setBackgroundResource(R.drawable.store_lookinside_button_background);
			button.setTextColor(context.getResources().getColor(R.color.look_inside_button_text_color_disabled));

		} else {
			button.setBackgroundResource(R.drawable.store_action_button_background);
			button.setTextColor(context.getResources().getColor(R.color.default_thema_button_text_color));
		}
		// The background is set just above, which setButtonEnabled needs because it changes the
		// background's alpha.
		setButtonEnabled(button, isButtonEnabled(item, type));

		button.setDrawingCacheEnabled(true);
		button.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
	}

	/**
	 * 読むを示すButtonの表示を変更する。
	 * @param context
	 * @param button
	 * @param item
	 */
	private static void updateReadButton(Context context, Button button, MGOnlineContentsListItem item) {
		// ボタンを「読む」にセット。
		if (item.getContentsType() == ContentsType.wallpaper) {
			// Wallpaper items get the open label and every other contents type the read label; a
			// read button is always enabled.
			button.setText(context.getString(R.string.STORE_BTN_OPEN));
		} else {
			button.setText(context.getString(R.string.STORE_BTN_READ));
		}
		button.setBackgroundResource(R.drawable.store_read_button_background);

		button.setTextSize(14);
		button.setTextColor(context.getResources().getColor(R.color.default_thema_button_text_color));

		setButtonEnabled(button, true);

	}

	/**
	 * 待機中ステータスのボタンの表示を変更する。
	 * @param context
	 * @param button
	 * @param item
	 * @param type
	 */
	private static void updateWaitingButton(Context context, Button button, MGOnlineContentsListItem item, ButtonType type) {

		button.setText(context.getString(R.string.contents_download_waiting));
		button.setTextSize(14);

		if ( type == ButtonType.LOOKINSIDE ) {
			button.setBackgroundResource(R.drawable.store_lookinside_button_background);
			button.setTextColor(context.getResources().getColor(R.color.look_inside_button_text_color_disabled));

		} else {
			button.setBackgroundResource(R.drawable.store_action_button_background);
			button.setTextColor(context.getResources().getColor(R.color.default_thema_button_text_color));
		}

		button.setDrawingCacheEnabled(true);
		button.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

		// A waiting button is always disabled while a look-inside download is progressive,
		// whatever the busy check would say.
		if ( item.getContentsStatus() == ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING ) {
			setButtonEnabled(button, false);

		} else {
			setButtonEnabled(button, isButtonEnabled(item, type));
		}
	}

	/**
	 * ボタンの活性・非活性をセットする。
	 * @param button
	 * @param isEnabled
	 */
	private static void setButtonEnabled(Button button, boolean isEnabled) {
		// Dims the background drawable to alpha 100 of 255 when disabled; callers set a background
		// resource first, since getBackground must not be null here.
		if (isEnabled) {
			button.getBackground().setAlpha(255);
			button.setEnabled(true);
		} else {
			button.getBackground().setAlpha(100);
			button.setEnabled(false);
		}
	}

	/**
	 * 購入済ステータスの表示を変更する
	 * @param context
	 * @param button
	 * @param item
	 */
	private static void updateAlreadyPurchasedButton(Context context, Button button, MGOnlineContentsListItem item) {
		// ボタンを「購入済」にセット。
		String caption = StoreConfig.getButtonLabel(context, item, ButtonStatus.ALREADY_PURCHASED);
		if ( caption != null ) {
			button.setText(caption);

		} else if ( item.isAutoRenewable() ) {
			button.setText(context.getString(R.string.MGV_ALREADY_SUBSCRIPTION_BOUGHT));

		} else {
			button.setText(context.getString(R.string.MGV_ALREADY_BOUGHT));
		}
		// Enabled only when purchase is not disabled and the price button is not busy, and never
		// for bulk-buying or auto-renewable items; the background resource follows the result.
		boolean isEnabled = item.isPurchaseDisabled() ? false : isButtonEnabled(item, ButtonType.PRICE);
		if (item.getContentsType() == ContentsType.bulk_buying) {
			isEnabled = false;
		}
		if ( item.isAutoRenewable() ) {
			isEnabled = false;
		}
		if (isEnabled) {
			button.setBackgroundResource(R.drawable.store_price_button);
		} else {
			button.setBackgroundResource(R.drawable.store_price_button_disabled);
		}
		setButtonEnabled(button, isEnabled);

		if ( item.isAutoRenewable() ) {
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.detail_about_subscription_text_size));
		} else {
			button.setTextSize(14);
		}
		button.setTextColor(context.getResources().getColor(R.color.already_bought_button_text_color));
	}

	/**
	 * コンテンツアイコンをセットする。
	 * @param contentsTypeIcon アイコン
	 * @param type コンテンツタイプ
	 */
	public static void setContentsTypeIcon(ImageView contentsTypeIcon, ContentsType type) {

		// The type must not be null, since switching on a null enum throws; a type with no case
		// gets the comic icon.
		switch (type) {
		case comic:
			contentsTypeIcon.setImageResource(R.drawable.icon_contents_type_comic);
			break;
		case novel:
			contentsTypeIcon.setImageResource(R.drawable.icon_contents_type_novel);
			break;
		case bunko:
			contentsTypeIcon.setImageResource(R.drawable.icon_contents_type_bunko);
			break;
		case magazine:
			contentsTypeIcon.setImageResource(R.drawable.icon_contents_type_magazine);
			break;
		case wallpaper:
			contentsTypeIcon.setImageResource(R.drawable.icon_contents_type_wallpaper);
			break;
		case bulk_buying:
			contentsTypeIcon.setImageResource(R.drawable.icon_contents_type_bulk_buying);
			break;
		default:
			contentsTypeIcon.setImageResource(R.drawable.icon_contents_type_comic);
			break;
		}
	}

	/**
	 * 詳細画面でコンテンツアイコンをセットする。
	 * @param contentsTypeIcon アイコン
	 * @param type コンテンツタイプ
	 */
	public static void setDetailContentsIcon(ImageView contentsTypeIcon, ContentsType type) {
		ScreenType screenType = ScreenType.SCREEN_TYPE_DETAIL;
		setContentsTypeIcon(contentsTypeIcon, type);
	}

	/**
	 * コミックと小説の両方をダウンロード通知済みとして記録する。
	 * @param database
	 */
	public static void markDownloadAlertedAll(MGDatabaseManager database) {
		// Marks both kinds, so the first-download notice in startDownload is not shown again for
		// any contents type.
		database.setDownloadAlerted("novel");
		database.setDownloadAlerted("comic");
	}

	/**
	 * ビュアー起動中フラグをセットする。
	 * @param starting
	 */
	private static void setViewerStarting(boolean starting) {
		// Synchronized on viewerLock so the flag reset posted by ProcessingResetTask on the main
		// thread and the checks in the start methods see the same value.
		synchronized (viewerLock) {
			viewerStarting = starting;
		}
	}

	/**
	 * ビュアー起動中フラグを返す。
	 * @return
	 */
	private static boolean isViewerStarting() {
		synchronized (viewerLock) {
			return viewerStarting;
		}
	}

	/**
	 * 1秒後にビュアー起動中フラグをリセットする。
	 */
	private static void scheduleProcessingReset() {
		// Each viewer start posts its own reset, so the flag clears one second after the latest
		// start's post.
		handler.postDelayed(new ProcessingResetTask(), 1000L);
	}

	/**
	 * アイテムの動作種別に応じた処理を行う。
	 */
	private static boolean doAction(Context context, MGOnlineContentsListItem item, MGPurchaseContentsManager purchaseManager
			, MGDatabaseManager database, SyncManager syncManager, DoActionType type
			, MGTaskManager$ConnectionNotifyListener listener, boolean isLookInside, boolean allowDownload
			, boolean isDownloadContents, boolean launchViewer, MGFileManager fileManager, MGContentsManager$MGLicense license, boolean pending) {
		// Delegates with delayCheck false; all other arguments are passed unchanged.
		return doAction(context, item, purchaseManager, database, syncManager, type, listener, isLookInside, allowDownload
				, isDownloadContents, launchViewer, fileManager, license, false, pending);
	}

	/**
	 * アイテムの動作種別に応じた処理を行う。
	 *
	 * @return 処理を開始できた場合true
	 */
	private static boolean doAction(Context context, MGOnlineContentsListItem item, MGPurchaseContentsManager purchaseManager
			, MGDatabaseManager database, SyncManager syncManager, DoActionType type
			, MGTaskManager$ConnectionNotifyListener listener, boolean isLookInside, boolean allowDownload
			, boolean isDownloadContents, boolean launchViewer, MGFileManager fileManager, MGContentsManager$MGLicense license
			, boolean delayCheck, boolean pending) {

		// result reports whether handling could proceed; callers such as startDownload pass it
		// back as their own result and use it to send a download result.
		boolean result = true;
		switch (type) {
		case SELECT_CONTENTS: {
			boolean needsRedownload = false;
			// An item counts as available for action only when downloading contents and neither
			// purchased nor with a hidden price, i.e. when it still has to be bought.
			boolean isAvailable = isAvailableForAction(item, isDownloadContents);
			if ( isDownloadContents && item.needsRedownload() ) {
				needsRedownload = true;
			}

			// Auto-renewable items record the chosen period on their stored order, press the price
			// button, and request the download with PurchaseOrderListener, which waits for a
			// successful billing check.
			if ( item.isAutoRenewable() ) {
				StoreSubscriptionItem subscriptionItem = getSubscriptionItem(item.contentsId);
				if ( subscriptionItem != null ) {
					subscriptionItem.renewable = getAutoRenewable(item);
				} else {
					Log.e("PUBLIS", "startSelectContent::subscription information did not exist.");
				}
				item.dispatchEvent(ActionEventType.PUSH_PRICE_BUTTON);
				if ( item.isFailed() ) {
					// A press that leaves the subscription failed is sent once more; a second
					// failure is not retried.
					item.dispatchEvent(ActionEventType.PUSH_PRICE_BUTTON);
				}
				purchaseManager.requestContentsDownload(context, item, listener, false, false, false
						, new PurchaseOrderListener(purchaseManager, context, item, listener, syncManager));
				result = true;
				break;
			}

			// Bulk-buying items go through the order check with BulkBuyingOrderListener, which
			// shows the restore or retry dialogs depending on the result.
			if ( item.getContentsType() == ContentsType.bulk_buying ) {
				purchaseManager.requestContentsDownload(context, item, listener, isLookInside, allowDownload, false
						, new BulkBuyingOrderListener(context, item, purchaseManager, database, fileManager, syncManager, listener, isLookInside, allowDownload));
				result = true;
				break;
			}

			// Purchased, price-hidden or non-download items are checked and downloaded directly;
			// result carries that check's answer, and the nested doAction calls below do not
			// change it.
			if ( !isAvailable ) {
				result = purchaseManager.checkAndDownloadContents(item, listener, isLookInside, allowDownload, needsRedownload, license, delayCheck, pending);
				if ( result ) {
					// Streamable items recurse into the streaming case with isDownloadContents
					// true, which opens the streaming viewer when launchViewer is set.
					if ( item.isStreamable() ) {
						doAction(context, item, purchaseManager, database, syncManager
								, DoActionType.START_VIEWER_STREAMING, listener, isLookInside, allowDownload, true
								, launchViewer, fileManager, license, pending);
						break;
					}
					// Otherwise the item is told its download arrived and doAction recurses with
					// whatever action type the item now reports.
					item.dispatchEvent(ActionEventType.RECEIVE_DOWNLOADED);
					doAction(context, item, purchaseManager, database, syncManager, item.getActionType(), listener
							, isLookInside, allowDownload, isDownloadContents, launchViewer, fileManager, license, pending);
				}
				break;
			}

			// An item that still has to be bought goes to requestContentsDownload with no order
			// listener, and false is returned because nothing is downloaded yet.
			purchaseManager.requestContentsDownload(context, item, listener, isLookInside, allowDownload, true, null);
			result = false;
			break;
		}

		case START_VIEWER:
			// checkAndDownloadContents decides whether the contents can be opened; only on true is
			// the viewer started, and only when launchViewer is set.
			result = purchaseManager.checkAndDownloadContents(item, listener, isLookInside, allowDownload, false, license, delayCheck, pending);
			if ( result ) {
				if ( launchViewer ) {
					startViewer(context, item, database, purchaseManager, syncManager, item.isLookInsideMode());
				}
				break;
			}
			// A false check leaves the item waiting for a download notice if one is pending,
			// otherwise marks a look-inside download in progress when the item is in look-inside
			// mode.
			if ( item.isNotifyPending() ) {
				item.setContentsStatus(ContentsStatus.DOWNLOAD_NOTIFY_WAITING);
				break;
			}
			if ( item.isLookInsideMode() ) {
				item.setContentsStatus(ContentsStatus.LOOKINSIDE_DOWNLOADING);
			}
			break;

		case START_VIEWER_STREAMING:
			// result stays true here even when launchViewer is false and nothing is started.
			if ( launchViewer ) {
				startViewerStreaming(context, item, database, item.isLookInsideQueuedOrProgressive(), fileManager, purchaseManager, syncManager);
			}
			break;

		default:
			// Any other action type is only logged and still returns true.
			Log.e("PUBLIS", "StoreUtils::doAction action=default!! status=" + item.getContentsStatus() + "doAction=" + item.getActionType());
			break;
		}

		return result;
	}

	/**
	 * ダウンロードを開始する。
	 */
	public static boolean startDownload(Context context, MGOnlineContentsListItem item, MGPurchaseContentsManager purchaseManager
			, MGDatabaseManager database, SyncManager syncManager, MGTaskManager$ConnectionNotifyListener listener
			, boolean allowDownload, MGFileManager fileManager, StartDownloadResultListener resultListener) {
		// Short form used by list screens: look-inside, forceRetry and syncAfter true, the
		// first-download notice shown, downloads confirmed, no delayed check and not pending.
		return startDownload(context, item, purchaseManager, database, syncManager, listener, true, allowDownload, true, true
				, fileManager, resultListener, false, true, true, false);
	}

	/**
	 * 中身みるボタン押下時の処理を行う。
	 *
	 * @return 処理を開始できた場合true
	 */
	public static boolean startLookInside(Context context, MGOnlineContentsListItem item, MGPurchaseContentsManager purchaseManager
			, MGDatabaseManager database, SyncManager syncManager, MGTaskManager$ConnectionNotifyListener listener
			, boolean isLookInside, boolean allowDownload, MGFileManager fileManager) {

		// A click on an item that is already processing is swallowed and reported as started, so
		// repeated taps do not queue duplicate work.
		if ( item.isProcessing() ) {
			return true;
		}

		MGContentsManager$MGLicense license = null;
		// A license is loaded only when the item is not yet in look-inside mode, stored contents
		// info marks it as look-inside, the caller asked for look-inside and no download is
		// already requested for this content.
		if ( !item.isLookInsideMode()
				&& purchaseManager.databaseManager2.loadContentsInfo(item.contentsId) != null
				&& purchaseManager.databaseManager2.loadContentsInfo(item.contentsId).isLookInside
				&& isLookInside
				&& !purchaseManager.downloadManager.isRequested(item.contentsId) ) {

			// A license without a name is treated as incomplete: its file is deleted and the press
			// continues as if no license existed.
			license = purchaseManager.loadLicense(item.contentsId, MGContentsManager$LoadLicenseSortMode.SORT_FULL);
			// 不完全なライセンスは削除する
			if ( license != null && license.name == null ) {
				MGPurchaseContentsManager.deleteLicenseFile(item.contentsId);
				license = null;
			}
			if ( license != null ) {
				if ( fileManager == null ) {
					license = null;

				} else if ( purchaseManager.verifyJarEntries(license, fileManager) ) {
					// When the license's entries verify against the files the look-inside is
					// already complete; otherwise any downloaded count above zero marks a
					// progressive download.
					item.setContentsStatus(ContentsStatus.LOOKINSIDE_DOWNLOADED);

				} else {
					// A count of -1 is treated as 0: for example 3 moves the item to progressive
					// downloading, while -1 or 0 leaves its status unchanged.
					int status = MGPurchaseContentsManager.getLicenseDownloadedCount(license);
					if ( (status == -1 ? 0 : status) > 0
							&& item.getContentsStatus() != ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING ) {
						item.setContentsStatus(ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING);
					}
				}
			}
		}

		// The look-inside event moves the item to its next state before doAction reads the action
		// type from it.
		item.dispatchEvent(ActionEventType.PUSH_LOOK_INSIDE_BUTTON);
		// isDownloadContents is false, so a SELECT_CONTENTS action takes the direct
		// check-and-download path instead of buying; launchViewer and delayCheck are true.
		return doAction(context, item, purchaseManager, database, syncManager, item.getActionType(), listener
				, isLookInside, allowDownload, false, true, fileManager, license, true, false);
	}

	/**
	 * ダウンロードを開始する。
	 * 必要に応じてダウンロード通知ダイアログや確認ダイアログを表示する。
	 *
	 * @return 処理を開始できた場合true
	 */
	public static boolean startDownload(Context context, MGOnlineContentsListItem item, MGPurchaseContentsManager purchaseManager
			, MGDatabaseManager database, SyncManager syncManager, MGTaskManager$ConnectionNotifyListener listener
			, boolean isLookInside, boolean allowDownload, boolean forceRetry, boolean syncAfter
			, MGFileManager fileManager, StartDownloadResultListener resultListener
			, boolean delayCheck, boolean showAlert, boolean confirmDownload, boolean pending) {

		// An item already processing is reported as started without touching its state or showing
		// a dialog.
		if ( item.isProcessing() ) {
			return true;
		}

		// Stored on the item before any branch, so a dialog that re-enters this method later sees
		// the same setting.
		item.setConfirmDownload(confirmDownload);
		String alertedKey = context.getResources().getString(R.string.APPDATA_KEY_ALREADY_SHOW_BULK_BUYING_ALERT_DIALOG);

		boolean isStart;
		// The notice shows only when showAlert is set, the status is one of those listed in
		// DownloadableStatusChecker, and this item's kind has not been alerted yet; comic and
		// magazine share the comic key, every other type uses the novel key.
		if ( showAlert && !item.checkStatus(new DownloadableStatusChecker())
				&& !database.isDownloadAlerted(!isComicOrMagazine(item.getContentsType()) ? "novel" : "comic") ) {

			// Parks the item as waiting for the notice unless it is mid progressive look-inside,
			// whose status is kept.
			if ( item.getContentsStatus() != ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING ) {
				item.setContentsStatus(ContentsStatus.DOWNLOAD_NOTIFY_WAITING);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if ( isComicOrMagazine(item.getContentsType()) ) {
				builder.setMessage(context.getResources().getString(R.string.dl_alert_comic));
				// The kind is marked as alerted as soon as the notice is built, so it appears once
				// per kind even if the user cancels.
				database.setDownloadAlerted("comic");
			} else {
				builder.setMessage(context.getResources().getString(R.string.dl_alert_novel));
				database.setDownloadAlerted("novel");
			}
			// OK re-enters startDownload with showAlert false through
			// DownloadConfirmClickListener; cancel resets the item and reports code 2 through
			// DownloadCancelClickListener.
			builder.setPositiveButton(context.getResources().getString(R.string.reader_ok),
					new DownloadConfirmClickListener(context, item, purchaseManager, database, syncManager, listener
							, isLookInside, allowDownload, forceRetry, syncAfter, fileManager
							, resultListener, delayCheck, confirmDownload, pending));
			builder.setNegativeButton(context.getResources().getString(R.string.reader_cancel),
					new DownloadCancelClickListener(item, resultListener));
			// Not cancelable, so the notice closes only through one of its two buttons; key
			// presses go to DialogKeyListener.
			builder.setCancelable(false);
			builder.setOnKeyListener(new DialogKeyListener());
			// Returns false at once; the real start and its result come later from the dialog's
			// buttons.
			MGDialogManager.registerDialog(builder.show(), context);
			isStart = false;

		} else if ( item.getContentsType() == ContentsType.bulk_buying && database.getPreference(alertedKey) == null
				|| database.getPreference(alertedKey) != null && !database.getPreference(alertedKey).equals("TRUE") ) {

			// Reached for a bulk-buying item when the alert preference was never stored, or for
			// any item when the stored value is not "TRUE"; DownloadConfirmDialogListener
			// re-enters this method on OK.
			MGDialogManager.showTwinButtonAlertDialogWithCancel(context
					, context.getResources().getString(R.string.bulk_buying_alert_dialog)
					, context.getResources().getString(R.string.dialog_ok)
					, context.getResources().getString(R.string.dialog_cancel)
					, false
					, new DownloadConfirmDialogListener(context, item, purchaseManager, database, syncManager, listener
							, isLookInside, allowDownload, forceRetry, syncAfter, fileManager
							, resultListener, delayCheck, confirmDownload, pending));
			// Storing "TRUE" right away means the re-entered call, and every later one, skips this
			// dialog.
			database.setPreference(alertedKey, "TRUE");
			isStart = false;

		} else {
			// The direct path: prepare, optionally load a minimal license, press the price button,
			// then run the resulting action.
			purchaseManager.prepareDownload(item, isLookInside);
			MGContentsManager$MGLicense license = null;
			// For a downloadable streamable item a minimal license is loaded; one that already has
			// a name is deleted and not used, and without a file manager the license is dropped.
			if ( purchaseManager.isDownloadable(item, isLookInside) && item.isStreamable() ) {
				license = purchaseManager.loadLicense(item.contentsId, MGContentsManager$LoadLicenseSortMode.SORT_MINIMAL);
				if ( license != null && license.name != null ) {
					MGPurchaseContentsManager.deleteLicenseFile(item.contentsId);
					license = null;
				}
				if ( license != null ) {
					if ( fileManager == null ) {
						license = null;
					} else {
						purchaseManager.verifyJarEntries(license, fileManager);
					}
				}
			}
			item.dispatchEvent(ActionEventType.PUSH_PRICE_BUTTON);
			// If the first press leaves the item showing ダウンロード (a bought work's 購入済み
			// moves to waiting), the same event is sent once more and the download is selected.
			if ( item.isDownloadButton() ) {
				item.dispatchEvent(ActionEventType.PUSH_PRICE_BUTTON);
			}
			// syncAfter is passed as doAction's launchViewer argument, so it decides whether the
			// viewer opens; isDownloadContents is true so unbought items go to purchase.
			isStart = doAction(context, item, purchaseManager, database, syncManager, item.getActionType(), listener
					, isLookInside, allowDownload, true, syncAfter, fileManager, license, delayCheck, pending);
			// A failed start is reported here; a successful one is reported by the confirm
			// listeners after they re-enter this method, so each start sends exactly one result.
			if ( !isStart ) {
				sendDownloadResult(resultListener, item, isStart);
			}
			// The purchase manager is notified of every request on this path, started or not.
			purchaseManager.notifyDownloadRequested(context, item, listener, isLookInside, allowDownload, delayCheck, pending, isStart);
		}

		return isStart;
	}

	/**
	 * コミック、雑誌のタップ時の挙動を決定するために使用。
	 * @param type
	 * @return type がコミックまたは雑誌かどうか
	 */
	private static boolean isComicOrMagazine(final ContentsType type) {
		// Only comic and magazine return true; it selects the comic alert key and message in
		// startDownload.
		boolean isComicOrMagazine = true;
		switch (type) {
		case comic:
			isComicOrMagazine = true;
			break;
		case magazine:
			isComicOrMagazine = true;
			break;
		default:
			isComicOrMagazine = false;
			break;
		}
		return isComicOrMagazine;
	}

	/**
	 * ダウンロード状態をリセットする。
	 * @param item 対象アイテム(nullの場合はコンテンツ一覧全体が対象)
	 * @return 実行フラグ
	 */
	static boolean resetDownloadState(MGOnlineContentsListItem item) {

		// For a single item only a failed one is reset; a non-failed item returns false and is
		// left alone.
		if ( item != null ) {
			if ( !item.isFailed() ) {
				return false;
			}

			// 段階的ダウンロード中なら、段階的ダウンロード中に戻す。
			if ( item.getContentsStatus() == ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING ) {
				// A failed progressive look-inside is reset back to look-inside rather than
				// through the download-error reset.
				item.resetLookInside();

			} else {
				item.resetDownloadError();
			}

		} else {
			// With a null item every list item showing the download button is reset, and the call
			// counts as done only when the runner's result comes back as 1.
			if ( MGPurchaseContentsManager.runOnContentsList(new DownloadStartRunner()) != 1 ) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 中身を見る、あるいは価格表示ボタンを活性にするかどうかを返す。
	 *
	 * @param item
	 * @param type
	 * @return 活性にする場合true
	 */
	private static boolean isButtonEnabled(MGOnlineContentsListItem item, final ButtonType type) {

		// Each button type has its own busy-status list; the button is enabled when the item's
		// status is not in that list.
		boolean result = false;
		if ( type == ButtonType.PRICE ) {
			result = !item.checkStatus(new PriceButtonBusyChecker());

		} else {
			result = !item.checkStatus(new LookInsideBusyChecker());
		}

		return result;
	}

	/**
	 * ダウンロード対象で、購入済みでも価格非表示でもないかを返す。
	 *
	 * @return true 実行可能 false 実行不可
	 */
	private static boolean isAvailableForAction(MGOnlineContentsListItem item, boolean isDownloadContents) {
		// True only for download contents that are neither purchased nor priced hidden, i.e. items
		// that still have to be bought; sendDownloadResult uses it to choose code 3.
		return isDownloadContents && !item.isPurchased() && !item.isPriceHidden();
	}

	/**
	 * 与えられたリストのうち、ダウンロード中のアイテムが存在するかを返す。
	 *
	 * @param idList コンテンツIDリスト
	 * @return いずれかのダウンロード中ステータスならtrue
	 */
	static boolean isAnyContentsDownloading(List<StoreListViewAdapter$ContentIdWithIndex> idList) {

		// A null or empty list never has downloads.
		if ( idList == null || idList.isEmpty() ) {
			return false;
		}

		for ( StoreListViewAdapter$ContentIdWithIndex idAndIndex : idList ) {

			// Entries without a content ID, and IDs with no loaded item, are skipped; the latter
			// are logged as warnings.
			if ( idAndIndex.contentId == null ) {
				continue;
			}

			MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(idAndIndex.contentId);
			if ( item == null ) {
				Log.w("PUBLIS", "StoreUtils#isContentsDownloading MGOnlineContentsListItem is null. cid = " + idAndIndex.contentId);
				continue;
			}

			// Stops at the first active item.
			if ( isItemDownloadingActive(item) ) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 与えられたストアアイテムのダウンロードが処理中かどうかを返します。
	 * 
	 * @param item ストアアイテム
	 * @return ダウンロード処理中の場合true、さもなくばfalse
	 */
	static boolean isItemDownloadingActive(MGOnlineContentsListItem item) {

		// A running download counts first; otherwise the status must be one of the queued,
		// downloading or notify-waiting statuses in ActiveDownloadChecker.
		if ( item.isDownloadRunning() ) {
			return true;
		}

		return item.checkStatus(new ActiveDownloadChecker());
	}

	/**
	 * 与えられたリストのうち、ダウンロード待機中のアイテムが存在するかを返す。
	 * @param idList ダウンロードを待っている可能性のあるIDリスト
	 * @return ダウンロード待機アイテムがある場合はtrue、ない場合はfalse
	 */
	static boolean isAnyContentsDownloadWaiting(List<StoreListViewAdapter$ContentIdWithIndex> idList) {

		if ( idList == null || idList.isEmpty() ) {
			return false;
		}

		for ( StoreListViewAdapter$ContentIdWithIndex idAndIndex : idList ) {

			if ( idAndIndex.contentId == null ) {
				continue;
			}

			MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(idAndIndex.contentId);
			if ( item == null ) {
				Log.w("PUBLIS", "StoreUtils#isContentsDownloadWaiting MGOnlineContentsListItem is null. cid = " + idAndIndex.contentId);
				continue;
			}

			// Only the plain download-waiting status counts here, not the look-inside waiting
			// statuses.
			if ( item.getContentsStatus() == ContentsStatus.DOWNLOAD_WAITING ) {
				return true;
			}
		}

		return false;
	}

	/**
	 * アイテムが所有済み、または購入済みかを返す。
	 * @param item
	 * @return
	 */
	public static boolean isPurchasedOrOwned(MGOnlineContentsListItem item) {
		// A rental authority counts as owned even when the item is not purchased.
		return item.hasRentalAuthority() || item.isPurchased();
	}

	/**
	 * ボタンの種類
	 * 
	 */
	static enum ButtonType {
		/**
		 * Selects the busy-status checker in isButtonEnabled and the background and colors in the
		 * downloading and waiting helpers.
		 */
		PRICE,
		LOOKINSIDE
	}

	/**
	 * 画面種別指定用
	 *
	 */
	public static enum ScreenType {
		/** 商品一覧画面 */
		SCREEN_TYPE_PRODUCTLIST ,
		/** 商品詳細画面 */
		SCREEN_TYPE_DETAIL
	}

	/**
	 * ダウンロード開始処理の通知を受け取るリスナ
	 *
	 */
	public static interface StartDownloadResultListener {
		/** 処理結果の通知 */
		void onResult(int result, MGOnlineContentsListItem item);
	}

	static interface onDownloadCancelListener {
	}

	/**
	 * インデックスキーで比較を行うComparator実装
	 */
	private static final class IndexKeyComparator implements Comparator<StoreListViewAdapter$ContentIdWithIndex> {

		@Override
		public int compare(StoreListViewAdapter$ContentIdWithIndex object1, StoreListViewAdapter$ContentIdWithIndex object2) {

			// Items without an index name sort after all named ones; for example the names "b",
			// null and "a" sort to "a", "b", null.
			String indexKey1 = object1.indexName;
			String indexKey2 = object2.indexName;

			if ( indexKey1 == null && indexKey2 == null ) {
				return 0;

			} else if ( indexKey1 == null ) {
				return 1;

			} else if ( indexKey2 == null ) {
				return -1;
			}

			// Named keys compare with String.compareTo, which orders by UTF-16 code units and not
			// by locale.
			return indexKey1.compareTo(indexKey2);
		}
	}

	/**
	 * 背景色を指定するArrayAdapter。
	 * @see ArrayAdapter
	 */
	private static final class ColoredArrayAdapter extends ArrayAdapter<String> {

		final Context resourceContext;

		public ColoredArrayAdapter(Context context, String[] objects, Context resourceContext) {
			// The constructor's context inflates the row layout, while resourceContext supplies
			// the background color.
			super(context, R.layout.store_text_list_item, objects);

			this.resourceContext = resourceContext;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// The background is set on every getView call, so recycled row views also get the
			// screen background.
			view.setBackgroundColor(resourceContext.getResources().getColor(R.color.screenbackground));
			return view;
		}
	}

	/**
	 * ダイアログ表示時のキー操作を制御するリスナ。
	 * 
	 */
	private static class DialogKeyListener implements DialogInterface.OnKeyListener {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Android treats a true return from onKey as consuming the key, so every key for which
			// shouldPassKeyEvent returns true is consumed here instead of reaching the dialog.
			return MGDialogManager.shouldPassKeyEvent(keyCode);
		}
	}

	/**
	 * ダウンロード確認ダイアログのリスナ
	 * 
	 */
	private static final class DownloadConfirmDialogListener implements MGDialogManager$TwinBtnAlertDlgListenerWithCancel {

		/**
		 * Holds every startDownload argument, so the confirmed re-entry reuses the original values
		 * and only switches showAlert off.
		 */
		final Context context;
		final MGOnlineContentsListItem item;
		final MGPurchaseContentsManager purchaseManager;
		final MGDatabaseManager databaseManager;
		final SyncManager syncManager;
		final MGTaskManager$ConnectionNotifyListener listener;
		final boolean isLookInside;
		final boolean allowDownload;
		final boolean forceRetry;
		final boolean syncAfter;
		final MGFileManager fileManager;
		final StoreUtils.StartDownloadResultListener resultListener;
		final boolean delayCheck;
		final boolean confirmDownload;
		final boolean pending;

		DownloadConfirmDialogListener(
				Context context
				, MGOnlineContentsListItem item, MGPurchaseContentsManager purchaseManager, MGDatabaseManager databaseManager
				, SyncManager syncManager, MGTaskManager$ConnectionNotifyListener listener
				, boolean isLookInside, boolean allowDownload, boolean forceRetry
				, boolean syncAfter, MGFileManager fileManager, StoreUtils.StartDownloadResultListener resultListener
				, boolean delayCheck, boolean confirmDownload, boolean pending) {

			this.context = context;
			this.item = item;
			this.purchaseManager = purchaseManager;
			this.databaseManager = databaseManager;
			this.syncManager = syncManager;
			this.listener = listener;
			this.isLookInside = isLookInside;
			this.allowDownload = allowDownload;
			this.forceRetry = forceRetry;
			this.syncAfter = syncAfter;
			this.fileManager = fileManager;
			this.resultListener = resultListener;
			this.delayCheck = delayCheck;
			this.confirmDownload = confirmDownload;
			this.pending = pending;
		}

		@Override
		public void onResult(boolean result) {

			// On OK the download is started again; a call that does start reports code 1 here,
			// while a call that does not start has already reported from inside startDownload.
			if ( result ) {
				boolean isStart = startDownload(
						context, item, purchaseManager, databaseManager
						, syncManager, listener, isLookInside, allowDownload, forceRetry
						, syncAfter, fileManager, resultListener
						, delayCheck, false, confirmDownload, pending);

				if ( isStart ) {
					sendDownloadResult(resultListener, item, isStart);
				}

			} else {
				// On refusal the item leaves its in-progress state and the listener gets code 2
				// directly, not through the handler.
				item.cancelProgress();

				if ( resultListener != null ) {
					resultListener.onResult(2, item);
				}
			}
		}

		@Override
		public void onCancel() {

		}
	}

	/**
	 * ダウンロード通知ダイアログのOK選択時のリスナー
	 * 
	 */
	private static final class DownloadConfirmClickListener implements DialogInterface.OnClickListener {

		final Context context;
		final MGOnlineContentsListItem item;
		final MGPurchaseContentsManager purchaseManager;
		final MGDatabaseManager databaseManager;
		final SyncManager syncManager;
		final MGTaskManager$ConnectionNotifyListener listener;
		final boolean isLookInside;
		final boolean allowDownload;
		final boolean forceRetry;
		final boolean syncAfter;
		final MGFileManager fileManager;
		final StoreUtils.StartDownloadResultListener resultListener;
		final boolean delayCheck;
		final boolean confirmDownload;
		final boolean pending;

		DownloadConfirmClickListener(
				Context context
				, MGOnlineContentsListItem item, MGPurchaseContentsManager purchaseManager, MGDatabaseManager databaseManager
				, SyncManager syncManager, MGTaskManager$ConnectionNotifyListener listener
				, boolean isLookInside, boolean allowDownload, boolean forceRetry
				, boolean syncAfter, MGFileManager fileManager, StoreUtils.StartDownloadResultListener resultListener
				, boolean delayCheck, boolean confirmDownload, boolean pending) {

			this.context = context;
			this.item = item;
			this.purchaseManager = purchaseManager;
			this.databaseManager = databaseManager;
			this.syncManager = syncManager;
			this.listener = listener;
			this.isLookInside = isLookInside;
			this.allowDownload = allowDownload;
			this.forceRetry = forceRetry;
			this.syncAfter = syncAfter;
			this.fileManager = fileManager;
			this.resultListener = resultListener;
			this.delayCheck = delayCheck;
			this.confirmDownload = confirmDownload;
			this.pending = pending;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// The same re-entry as in DownloadConfirmDialogListener: showAlert false, so the
			// notice branch cannot be taken again.
			boolean isStart = startDownload(
					context, item, purchaseManager, databaseManager
					, syncManager, listener, isLookInside, allowDownload, forceRetry
					, syncAfter, fileManager, resultListener
					, delayCheck, false, confirmDownload, pending);

			// Only a successful start is reported here; a failed one was reported inside
			// startDownload.
			if ( isStart ) {
				sendDownloadResult(resultListener, item, isStart);
			}
		}
	}

	/**
	 * DOWNLOADボタン状態のアイテムの状態をリセットする処理
	 * 
	 */
	private static final class DownloadStartRunner implements MGContentsManager$ContentsListOperationRunner {

		@Override
		public int runOnList(List<MGOnlineContentsListItem> datas) {

			// isExecute records whether any item in the list showed the download button.
			boolean isExecute = false;
			for (MGOnlineContentsListItem item : datas) {

				ButtonStatus status = item.getButtonStatus();
				// Only items showing the download button are reset; progressive look-inside ones
				// go back to look-inside, the rest clear their download error.
				if ( status == ButtonStatus.DOWNLOAD ) {
					isExecute = true;
					if ( item.getContentsStatus()  == ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING ) {
						item.resetLookInside();

					} else {
						item.resetDownloadError();
					}
				}
			}

			// Returns 1 when at least one item was reset and 0 otherwise; resetDownloadState
			// treats only 1 as done.
			return isExecute ? 1 : 0;
		}
	}

	/**
	 * ダウンロード中のステータスかを返すチェック用インタフェース実装
	 * 
	 */
	private static final class ActiveDownloadChecker implements MGOnlineContentsListItem.ContentsStatusCheckable {

		@Override
		public boolean check(MGOnlineContentsListItem item) {

			boolean isDownload = false;
			// Queued, downloading, progressive and notify-waiting statuses of both full and
			// look-inside downloads count as active.
			switch (item.getContentsStatus()) {
			case CONTENTS_DOWNLOAD_QUEUING:
			case CONTENTS_DOWNLOADING:
			case CONTENTS_PROGRESSIVE_DOWNLOADING:
			case DOWNLOAD_NOTIFY_WAITING:
			case LOOKINSIDE_DOWNLOADING:
			case LOOKINSIDE_PROGRESSIVE_DOWNLOADING:
			case LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING:
				isDownload = true;
				break;

			default:
				break;
			}

			return isDownload;
		}
	}

	/**
	 * ダウンロード通知ダイアログを出さないステータスかを返すチェック用インタフェース実装
	 * 
	 */
	private static final class DownloadableStatusChecker implements MGOnlineContentsListItem.ContentsStatusCheckable {

		@Override
		public boolean check(MGOnlineContentsListItem item) {

			ContentsStatus status = item.getContentsStatus();
			// True for every status outside this list; startDownload shows the first-download
			// notice only when this returns false, i.e. for the listed statuses.
			return status != ContentsStatus.NOPURCHASED_NODOWNLOADED
					&& status != ContentsStatus.PURCHASED_AND_NODOWNLOADED
					&& status != ContentsStatus.DOWNLOAD_WAITING
					&& status != ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING
					&& status != ContentsStatus.LOOKINSIDE_DOWNLOADING
					&& status != ContentsStatus.LOOKINSIDE_DOWNLOADED
					&& status != ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING
					&& status != ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING;
		}
	}

	/**
	 * 価格表示ボタンを非活性にするステータスかを判定する
	 */
	private static final class PriceButtonBusyChecker implements MGOnlineContentsListItem.ContentsStatusCheckable {

		@Override
		public boolean check(MGOnlineContentsListItem item) {

			ContentsStatus status = item.getContentsStatus();
			// The price button is busy while a download or look-inside is running, queued or
			// waiting on a notice, and also once the contents are purchased and downloaded.
			return status == ContentsStatus.CONTENTS_DOWNLOADING
					|| status == ContentsStatus.DOWNLOAD_NOTIFY_WAITING
					|| status == ContentsStatus.LOOKINSIDE_DOWNLOADING
					|| status == ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING
					|| status == ContentsStatus.PURCHASED_AND_DOWNLOADED
					|| status == ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING
					|| status == ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING;
		}
	}

	/**
	 * 中身を見るボタンを非活性にするステータスかを判定する
	 */
	private static final class LookInsideBusyChecker implements MGOnlineContentsListItem.ContentsStatusCheckable {

		@Override
		public boolean check(MGOnlineContentsListItem item) {

			ContentsStatus status = item.getContentsStatus();
			// The look-inside button is busy while a full download is running, queued or waiting,
			// while a look-inside download is running or waiting on a notice, and while a
			// purchased item is not yet downloaded.
			return status == ContentsStatus.CONTENTS_DOWNLOADING
					|| status == ContentsStatus.DOWNLOAD_WAITING
					|| status == ContentsStatus.DOWNLOAD_NOTIFY_WAITING
					|| status == ContentsStatus.LOOKINSIDE_DOWNLOADING
					|| status == ContentsStatus.CONTENTS_DOWNLOAD_QUEUING
					|| status == ContentsStatus.PURCHASED_AND_NODOWNLOADED
					|| status == ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING;
		}
	}

	/**
	 * 一括購入用の注文チェックリスナ
	 *
	 */
	private static final class BulkBuyingOrderListener implements MGPurchaseContentsManager$OnCheckOrderNotifyListener {

		/**
		 * Holds the arguments needed to show the restore or retry dialog for a bulk-buying order.
		 */
		final Context context;
		final MGOnlineContentsListItem item;
		final MGPurchaseContentsManager purchaseManager;
		final MGDatabaseManager database;
		final MGFileManager fileManager;
		final SyncManager syncManager;
		final MGTaskManager$ConnectionNotifyListener listener;
		final boolean isLookInside;
		final boolean forceDownload;

		BulkBuyingOrderListener(Context context,
		MGOnlineContentsListItem item, MGPurchaseContentsManager contentsManager, MGDatabaseManager database,
		MGFileManager fileDataManager, SyncManager syncManager, MGTaskManager$ConnectionNotifyListener listener,
		boolean isLookInside, boolean forceDownload) {

			this.context = context;
			this.item = item;
			this.purchaseManager = contentsManager;
			this.database = database;
			this.fileManager = fileDataManager;
			this.syncManager = syncManager;
			this.listener = listener;
			this.isLookInside = isLookInside;
			this.forceDownload = forceDownload;
		}

		@Override
		public boolean onCheckOrder(int errorCode, MGPurchaseContentsManager$OnCheckOrderNotifyListener$CheckOrderType operationType, List<MGTaskManager$ConnectionNotifyListener$SubContent> lostContents) {

			boolean isCustomHandling = false;
			if ( operationType == MGPurchaseContentsManager$OnCheckOrderNotifyListener$CheckOrderType.PUBLIS_CHECK_ORDER ) {
				// A successful order check shows the restore dialog and starts the download; error
				// code 6 shows the lost contents with a retry choice that reuses this listener.
				if ( errorCode == 0 ) {
					showSubscriptionTwinDialog(context
							, item, purchaseManager, database, fileManager
							, syncManager, listener
							, isLookInside, forceDownload);
					isCustomHandling = true;

				} else if ( errorCode == 6 ) {
					showCheckOrderRetryDialog(context, item, purchaseManager, listener
							, isLookInside, forceDownload, this, lostContents);
					isCustomHandling = true;
				}

			} else if ( operationType == MGPurchaseContentsManager$OnCheckOrderNotifyListener$CheckOrderType.BILLING ) {
				// A successful billing check also goes to the restore dialog.
				if ( errorCode == 0 ) {
					showSubscriptionTwinDialog(context
							, item, purchaseManager, database, fileManager
							, syncManager, listener
							, isLookInside, forceDownload);
					isCustomHandling = true;
				}
			}

			// True only for the combinations handled above; every other code or operation type
			// returns false.
			return isCustomHandling;
		}
	}

	private static final class DownloadCancelClickListener implements DialogInterface.OnClickListener {

		final MGOnlineContentsListItem item;
		final StoreUtils.StartDownloadResultListener resultListener;

		public DownloadCancelClickListener(MGOnlineContentsListItem item, StoreUtils.StartDownloadResultListener resultListener) {
			this.item = item;
			this.resultListener = resultListener;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Cancelling a notice on a queued or progressive look-inside returns the item to
			// look-inside; any other item just leaves its in-progress state.
			if ( item.isLookInsideQueuedOrProgressive() ) {
				item.resetLookInside();

			} else {
				item.cancelProgress();
			}

			if ( resultListener != null ) {
				// Code 2 goes straight to the listener, since button clicks are already on the UI
				// thread.
				resultListener.onResult(2, item);
			}
		}
	}

	/**
	 * ちゃんと購入したか再チェックのダイアログ表示。OK選択時に処理。
	 */
	static final class CheckOrderRetryListener implements MGDialogManager$TwinBtnAlertDlgListener {

		final MGPurchaseContentsManager purchaseManager;
		final Context context;
		final MGOnlineContentsListItem item;
		final MGTaskManager$ConnectionNotifyListener listener;
		final boolean forceDownload;
		final MGPurchaseContentsManager$OnCheckOrderNotifyListener orderListener;
		final boolean isLookInside;

		CheckOrderRetryListener(MGPurchaseContentsManager contentsManager
				, Context context, MGOnlineContentsListItem item
				, MGTaskManager$ConnectionNotifyListener listener
				, boolean isLookInside, boolean forceDownload
				, final MGPurchaseContentsManager$OnCheckOrderNotifyListener orderListener) {

			this.purchaseManager = contentsManager;
			this.context = context;
			this.item = item;
			this.listener = listener;
			this.isLookInside = isLookInside;
			this.forceDownload = forceDownload;
			this.orderListener = orderListener;
		}

		@Override
		public void onResult(boolean result) {
			// 再チェック開始
			if ( result ) {
				// OK repeats the order check with the same order listener, so a second error 6
				// shows the retry dialog again.
				purchaseManager.requestContentsDownload(context, item, listener, isLookInside, forceDownload, true, orderListener);

			} else {
				item.cancelProgress(); // Progressからもどす
			}
		}
	}

	/**
	 * 常に処理済み(true)を返す注文チェックリスナ。
	 */
	private static final class AlwaysTrueOrderListener implements MGPurchaseContentsManager$OnCheckOrderNotifyListener {

		AlwaysTrueOrderListener() {

		}

		@Override
		public boolean onCheckOrder(int errorCode, MGPurchaseContentsManager$OnCheckOrderNotifyListener$CheckOrderType operationType, List<MGTaskManager$ConnectionNotifyListener$SubContent> subContents) {
			// Returns true for every code and operation type, whatever the order check result.
			return true;
		}
	}

	/**
	 * 購読購入時の注文チェックリスナ
	 */
	private static final class PurchaseOrderListener implements MGPurchaseContentsManager$OnCheckOrderNotifyListener {
		
		final MGPurchaseContentsManager purchaseManager;
		final Context context;
		final MGOnlineContentsListItem item;
		final MGTaskManager$ConnectionNotifyListener listener;
		final SyncManager syncManager;

		PurchaseOrderListener(MGPurchaseContentsManager purchaseManager, Context context
				, MGOnlineContentsListItem item, MGTaskManager$ConnectionNotifyListener listener, SyncManager syncManager) {
			
			this.purchaseManager = purchaseManager;
			this.context = context;
			this.item = item;
			this.listener = listener;
			this.syncManager = syncManager;
		}

		@Override
		public boolean onCheckOrder(int errorCode, final MGPurchaseContentsManager$OnCheckOrderNotifyListener$CheckOrderType operationType, List<MGTaskManager$ConnectionNotifyListener$SubContent> listSubs) {

			boolean result = false;
			// Only a successful billing check is acted on: the contents are requested again and a
			// content-list sync starts; any other result returns false.
			if ( operationType == MGPurchaseContentsManager$OnCheckOrderNotifyListener$CheckOrderType.BILLING && errorCode == 0 ) {
				// PurchaseDismissListener clears the item's progress when this second request's
				// order check reports back.
				purchaseManager.requestContentsDownload(context, item, listener, false, false, false, new PurchaseDismissListener(this));
				syncManager.requestStartSync(SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND);

				result = true;
			}

			return result;
		}
	}

	/**
	 * 注文チェック後にアイテムの進行中状態を戻すリスナ
	 *
	 */
	private static class PurchaseDismissListener implements MGPurchaseContentsManager$OnCheckOrderNotifyListener {
		
		final PurchaseOrderListener owner;

		PurchaseDismissListener(PurchaseOrderListener purchaseOrderListener) {

			owner = purchaseOrderListener;
		}

		@Override
		public boolean onCheckOrder(int errorCode, MGPurchaseContentsManager$OnCheckOrderNotifyListener$CheckOrderType operationType,
				List<MGTaskManager$ConnectionNotifyListener$SubContent> subContents) {

			// Clears the progress for every result of the check, success or failure, and always
			// reports it handled.
			owner.item.cancelProgress();
			return true;
		}
	}

	/**
	 * ストアアイテムから購読のAutoRenewableを取得する。
	 * 
	 * @param item ストアアイテム
	 * @return 自動更新種別
	 */
	public static AutoRenewable getAutoRenewable(MGOnlineContentsListItem item) {

		// Non-auto-renewable items always return NONE.
		if ( item.isAutoRenewable() ) {

			boolean isMonth = false;
			boolean isYear = false;
			List<AutoRenewable> list = item.getAutoRenewables();
			// MONTH wins as soon as it is seen: [YEAR, MONTH] gives MONTH, [YEAR] gives YEAR and
			// an empty list gives NONE.
			for ( AutoRenewable autoRenewble : list ) {

				if ( autoRenewble == AutoRenewable.MONTH ) {
					isMonth = true;
					break;
				}

				if ( autoRenewble == AutoRenewable.YEAR ) {
					isYear = true;
				}
			}
			if ( isMonth ) {
				return AutoRenewable.MONTH;

			} else if ( isYear ) {
				return AutoRenewable.YEAR;
			} else {
				return AutoRenewable.NONE;
			}

		} else {
			return AutoRenewable.NONE;
		}
	}

	private static String getSubscriptionCurrency(String cid) {

		// Returns null when no order is stored; otherwise its title field is what
		// updatePriceButton compares with JPY and USD.
		StoreSubscriptionItem si = getSubscriptionItem(cid);
		if ( si == null ) {
			return null;
		}

		return si.title;
	}

	/**
	 * ダウンロード開始処理の結果をUIスレッドで送信する。
	 * 
	 * @param resultListener リスナ
	 * @param item 対象アイテム
	 * @param isStart 開始できたかどうか
	 */
	private static void sendDownloadResult(StoreUtils.StartDownloadResultListener resultListener, MGOnlineContentsListItem item, boolean isStart) {

		// Code 1 means started; a start that failed for an item still to be bought gives 3, and
		// any other failure gives 0. The cancel paths send 2 directly.
		int result = 0;
		if ( isStart ) {
			result = 1;

		} else if ( isAvailableForAction(item, true) ) {
			result = 3;
		}

		// Posted to the main looper, so the listener runs on the UI thread even when startDownload
		// was called from RestorePurchaseTask's background thread.
		handler.post(new StartDownloadResultSender(resultListener, result, item));
	}

	/**
	 * サーチタイプに基づくインデックス用Comparatorを返す。
	 * 
	 * @param type
	 * @return comparator
	 */
	static Comparator<SearchView$IndexContentsItem> getIndexComparator(final SearchView$SearchType type) {

		// The first configured comparator for the search type wins; otherwise the index items' key
		// comparator is used.
		for ( Pair<SearchView$SearchType, Comparator<SearchView$IndexContentsItem>> comparator : StoreConfig.indexComparators ) {
			if ( comparator.first.equals(type) ) {
				return comparator.second;
			}
		}

		return SearchView$IndexContentsItem.keyComparator;
	}

	/**
	 * ダウンロード開始処理の結果をリスナに通知するRunnable実装。
	 * 
	 */
	private static final class StartDownloadResultSender implements Runnable {

		final StartDownloadResultListener resultListener;
		final int code;
		final MGOnlineContentsListItem item;

		public StartDownloadResultSender(StartDownloadResultListener resultListener, int code,
				MGOnlineContentsListItem item) {

			this.resultListener = resultListener;
			this.code = code;
			this.item = item;
		}

		@Override
		public void run() {

			// A null listener is only logged, which happens for downloads started by
			// RestorePurchaseTask.
			if ( resultListener == null ) {
				Log.e("PUBLIS", "StoreUtils::sendResult listener == null!!");

			} else {
				resultListener.onResult(code, item);
			}

		}
	}

	/**
	 * ストアに表示できるアイテムかどうかを返す。
	 *
	 * @param item アイテム
	 * @return 表示できる場合true
	 */
	public static boolean isDisplayable(MGOnlineContentsListItem item) {
		// The list's "available" flag is kept in limited (ContentsV1Tool and the DB pass it there;
		// the item's displayable field holds the delivered-by-subscription flag).
		return item != null && item.limited;
	}

	/**
	 * ストアからダウンロードできる(配信中で表示できる)アイテムかどうかを返す。
	 *
	 * @param item アイテム
	 * @return ダウンロードできる場合true
	 */
	public static boolean isDownloadable(MGOnlineContentsListItem item) {
		// Requires both the displayable flag and availability; a null item returns false without
		// calling isAvailable.
		return isDisplayable(item) && item.isAvailable();
	}

	/**
	 * ビューアなどを起動するアイテムを置き換える。nullを渡すとクリアする。
	 *
	 * @param item アイテム
	 * @return それまでに起動待ちのアイテムがあった場合true
	 */
	static boolean updateViewerStartItem(MGOnlineContentsListItem item) {
		// Clearing first lets this replace a pending item, which setCurrentItem alone would
		// refuse; passing null only clears.
		synchronized (currentItemLock) {
			// Read before clearing, so the return tells whether an item was pending before this
			// call.
			boolean hadItem = (currentItem != null);
			setCurrentItem(null);
			setCurrentItem(item);
			return hadItem;
		}
	}

	/**
	 * リストにダウンロード中またはダウンロード待ちのアイテムがあり、ダウンロードの監視が必要かどうかを返す。
	 *
	 * @param idList コンテンツIDリスト
	 * @return 監視が必要ならtrue
	 */
	static boolean needsDownloadObserver(List<StoreListViewAdapter$ContentIdWithIndex> idList) {
		// True when any listed item is actively downloading or waiting to download.
		return isAnyContentsDownloading(idList) || isAnyContentsDownloadWaiting(idList);
	}

	/**
	 * アイテムがダウンロード中またはダウンロード待ちで、ダウンロードの監視が必要かどうかを返す。
	 *
	 * @param item アイテム
	 * @return 監視が必要ならtrue
	 */
	static boolean needsDownloadObserver(MGOnlineContentsListItem item) {
		// Item form of the list check, using the item's own waiting flag instead of the
		// download-waiting status.
		return isItemDownloadingActive(item) || item.isDownloadWaiting();
	}

	/**
	 * リストのアイテムが選択中(ビューア起動待ち)で、戻る操作で選択を解除できるかどうかを返す。
	 *
	 * @param idList コンテンツIDリスト
	 * @return 選択中のアイテムがリストにある場合true
	 */
	static boolean hasInnerBackStack(List<StoreListViewAdapter$ContentIdWithIndex> idList) {
		// False with no pending viewer item or no list; otherwise true when the pending item's
		// content ID appears among the list's IDs.
		MGOnlineContentsListItem selected = getCurrentItem();
		if ( selected == null || idList == null ) {
			return false;
		}
		for ( StoreListViewAdapter$ContentIdWithIndex idAndIndex : idList ) {
			// Null list IDs simply fail to match, since equals is called on the pending item's ID.
			if ( selected.contentsId.equals(idAndIndex.contentId) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * アイテムのダウンロード待ちを取り消す。
	 *
	 * @param item アイテム
	 */
	static void cancelDownloadWaiting(MGOnlineContentsListItem item) {
		// Only clears the item's waiting flag; its contents status is not changed here.
		item.setDownloadWaiting(false);
	}

	/**
	 * アイテムの購入情報をログに出す。
	 *
	 * @param item アイテム
	 */
	static void showPurchaseInfo(MGOnlineContentsListItem item) {
		// Logs the content ID, purchase state and purchase key at info level under the PUBLIS tag.
		Log.i("PUBLIS", "StoreUtils::showPurchaseInfo cid=" + item.contentsId
				+ " purchased=" + item.isPurchased() + " purchaseKey=" + item.getPid());
	}

	/**
	 * バッジ画像の表示をレベルで切り替える。
	 *
	 * @param badgeView バッジのImageView
	 * @param level バッジの種類
	 */
	static void setBadgeImage(ImageView badgeView, int level) {
		// setImageLevel picks which level range of a level-list drawable is drawn, when the view's
		// image is one.
		badgeView.setImageLevel(level);
	}

	/**
	 * 枠付きで画像を表示するViewを生成する。
	 *
	 * @param context コンテキスト
	 * @param bitmap 画像
	 * @return View
	 */
	static View createBorderView(Context context, Bitmap bitmap) {
		// One pixel of padding on every side lets the opaque light-gray background show around the
		// scaled bitmap as a border.
		ImageView view = createImageView(context, bitmap);
		view.setPadding(1, 1, 1, 1);
		view.setBackgroundColor(0xffcccccc);
		return view;
	}
}
