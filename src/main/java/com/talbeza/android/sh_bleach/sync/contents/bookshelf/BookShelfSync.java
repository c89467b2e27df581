/*
 * Synchronizes local bookshelves with a remote service. doSync builds JSON from the local database
 * and pushes it, a successful push triggers pullBookshelfData, and applyShelfJsonData applies the
 * pulled data once a contents-list sync has ended. connectPushBookshelfData and
 * connectPullBookshelfData send blocking requests through connection and branch on the parsed
 * error code: they re-authenticate and retry for -5, succeed for 0 and 3, and fail otherwise. The
 * volatile retryCount is shared by those retries and reset by the terminal callbacks. The last
 * sync date and interval are kept as databaseManager preferences, read when building outgoing data
 * and written when pulled data is applied or found unchanged.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import android.util.Log;

import com.talbeza.android.sh_bleach.bookshelf.Bookshelf;
import com.talbeza.android.sh_bleach.bookshelf.Bookshelf$ShelfType;
import com.talbeza.android.sh_bleach.bookshelf.BookshelfDB;
import com.talbeza.android.sh_bleach.bookshelf.ShelfUtils;
import com.talbeza.android.sh_bleach.bookshelf.ShelfUtils$AddToBookshelvesResultListener;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener$Result;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncTargetContentsChild;
import com.talbeza.android.util.DateUtils;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

/**
 * 本棚同期処理を担うクラスです。
 */
public class BookShelfSync implements SyncTargetContents$SyncTargetContentsChild {

    /**
     * Supplies the stored and current account names sent with each push and pull, and handles
     * re-authentication on error code -5.
     */
    private volatile MGAccountManager accountManager;
    /**
     * The service host, app name and app version are passed unchanged to every push and pull
     * request.
     */
    private volatile String serviceHost;
    private volatile String appName;
    private volatile String appVersion;
    /**
     * Holds the BOOK_SHELF_LAST_SYNC_DATE and BOOK_SHELF_SYNC_INTERVAL preferences and the
     * changed-bookshelf marks that are cleared after an apply.
     */
    public volatile MGDatabaseManager databaseManager;
    /**
     * Used by BookShelfSync$3 to start the contents-list sync that must finish before pulled data
     * is applied.
     */
    volatile SyncManager syncManager;
    volatile MGPurchaseContentsManager purchaseContentsManager;
    /**
     * Shared count of re-authentication attempts within one push or pull chain. BookShelfSync$5$1
     * and BookShelfSync$6$1 increment it and compare it with 3, and the terminal callbacks set it
     * back to 0.
     */
    volatile int retryCount = 0;

	/**
	 * Performs the push and pull requests. A null return from either is replaced by an L08 failure
	 * response.
	 */
	private final BookShelfSyncConnect connection;

	public BookShelfSync() {
		connection = new BookShelfSyncConnect();
	}

	/**
	 * Must be called before doSync or any other method that contacts the server or reads
	 * preferences, because those methods dereference these fields directly.
	 */
	public final void initialize(MGPurchaseContentsManager manager,
                           MGDatabaseManager databaseManager,
                           MGAccountManager accountManager,
                           SyncManager syncManager,
                           String serviceHost, String appName, String appVersion) {
		this.accountManager = accountManager;
		this.appName = appName;
		this.appVersion = appVersion;
		this.databaseManager = databaseManager;
		this.syncManager = syncManager;
		this.purchaseContentsManager = manager;
		this.serviceHost = serviceHost;
	}

	/**
	 * Starts a full sync. Results reach listener through BookShelfSync$2, which resets retryCount
	 * before forwarding.
	 */
	public final void doSync(final SyncTargetContents$SyncListener listener) {

		SyncTargetContents$SyncListener lis = new BookShelfSync$2(this, listener);

		// A null here means the stored last sync date could not be parsed, and it is reported as a
		// database read failure.
		BookShelfJsonTools$BookShelfJsonData jsonData = buildBookshelfJsonData();
		if (jsonData == null) {
			lis.onSyncResult(SyncTargetContents$SyncListener$Result.RESULT_NG_WITH_READ_DATABASE, null);
			return;
		}

		String str = null;

		// A JsonIOException during serialization is also reported as a database read failure.
		try {
			BookshelfDB.getInstance();

			str = BookShelfJsonTools.toShelfJson(jsonData);
		} catch (JsonIOException e) {
			e.printStackTrace();

			lis.onSyncResult(SyncTargetContents$SyncListener$Result.RESULT_NG_WITH_READ_DATABASE, null);
			return;
		}

		// 初回だけ上書きモードになる
		boolean forceWrite = jsonData.timestamp == BookShelfJsonTools$BookShelfJsonData.unsetTimestamp;

		System.gc();

		// forceWrite is true only when no last sync date is stored, because buildBookshelfJsonData
		// then sets the unsetTimestamp object itself and the == test compares references. On a
		// successful push, BookShelfSync$4 continues with the pull.
		connectPushBookshelfData(str, forceWrite, new BookShelfSync$4(this, lis));
	}

	/**
	 * Checked exceptions from connectPullBookshelfData end the sync with RESULT_NG and no
	 * response.
	 */
	public final void pullBookshelfData(final SyncTargetContents$SyncListener listener) {
		try {
			BookShelfSync$ConnectPullResultListener l = new BookShelfSync$3(this, listener);

			// The result flows to BookShelfSync$3, which waits for the contents-list sync before
			// applying.
			connectPullBookshelfData(l);

		} catch (JSONException e) {
			e.printStackTrace();

			listener.onSyncResult(SyncTargetContents$SyncListener$Result.RESULT_NG, null);
		} catch (IOException e) {
			e.printStackTrace();

			listener.onSyncResult(SyncTargetContents$SyncListener$Result.RESULT_NG, null);
		} catch (ParseException e) {
			e.printStackTrace();

			listener.onSyncResult(SyncTargetContents$SyncListener$Result.RESULT_NG, null);
		}
	}

	/**
	 * 本棚情報をJSONテキストにして取得します。
	 *
	 * @return JSONテキスト。変換に失敗した場合はnull
	 */
	public final String serializeBookshelfData() {
		// Uses the same local snapshot and serializer as doSync, so the text matches what a push
		// would send at this moment.
		BookShelfJsonTools$BookShelfJsonData jsonData = buildBookshelfJsonData();

		try {
			BookshelfDB.getInstance();

			return BookShelfJsonTools.toShelfJson(jsonData);
		} catch (JsonIOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 本棚情報を同期サーバーへプッシュします。
	 *
	 * @param eShelfJson 送信する本棚情報のJSONテキスト
	 * @param isForceWrite 上書きモードで送信するかどうか
	 * @param listener 送信結果の通知先
	 */
	final void connectPushBookshelfData(final String eShelfJson, final boolean isForceWrite,
			final BookShelfSync$ConnectPushResultListener listener) {
		// The call returns the response directly, so the request completes before the dispatch
		// below runs on this same thread.
		MGConnectionManager$MGResponse response = connection.pushShelfInfo(serviceHost,
                accountManager.getStoredAccountName(), appName, appVersion, accountManager.getAccountName(),
				eShelfJson, isForceWrite);

		// レスポンスがnullの場合はエラーコードL08のレスポンスとして扱う
		if (response == null) {
			response = new MGConnectionManager$MGResponse();
			response.errorCode = "L08";
			response.statusCode = -1;
		}

		// On -5 the account manager is asked to re-authenticate, and the outcome is deferred to
		// BookShelfSync$5, which repeats this push. Codes 0 and 3 count as success, and any other
		// code is a failure.
		int ecode = MGConnectionManager.parseErrorCode(response.errorCode);
		switch (ecode) {
		case -5: {
            accountManager.enqueueAuthRequest(null, null,
                    new BookShelfSync$5(this, eShelfJson, isForceWrite, listener));

			Log.e("PUBLIS", "BookShelfSync#connectPushBookshelfData() session timeout");
		}
			break;
		case 0:
		case 3: {
			listener.onPushResult(true, response);
		}
			break;
		// Failures pass the response on so that callers can read its errorCode and statusCode.
		default:
			Log.e("PUBLIS",
					"BookShelfSync#connectPushBookshelfData() error code=" + ecode + " res=" + response.errorCode);

			listener.onPushResult(false, response);

			break;
		}
	}

	/**
	 * サーバー側の本棚情報を取得します。
	 *
	 * @param listner 取得結果の通知先
	 */
	final void connectPullBookshelfData(final BookShelfSync$ConnectPullResultListener listner)
			throws JSONException, IOException, ParseException {
		// The stored string is sent unchanged. It is written by BookShelfSync$8 and by the
		// unchanged-shelves branch of applyShelfJsonData.
		String lastModifiedTime = databaseManager.getPreference("BOOK_SHELF_LAST_SYNC_DATE");
		// 前回同期時刻が保存されていない場合は最古の時刻を送信
		if (lastModifiedTime == null) {
			SimpleDateFormat df = DateUtils.getDateFormat();
			// new Date(0) is the epoch, formatted with the same DateUtils format as the stored
			// dates.
			lastModifiedTime = df.format(new Date(0));
		}

		// Blocking like the push, so the dispatch below runs on the calling thread.
		MGConnectionManager$MGResponse response = connection.pullShelfInfo(serviceHost,
                accountManager.getStoredAccountName(), appName, appVersion, accountManager.getAccountName(), lastModifiedTime);

		// レスポンスがnullの場合はエラーコードL08のレスポンスとして扱う
		if (response == null) {
			response = new MGConnectionManager$MGResponse();
			response.errorCode = "L08";
			response.statusCode = -1;
		}

		// Same dispatch as the push: -5 defers to BookShelfSync$6 for re-authentication and a
		// repeated pull, 0 and 3 succeed, and anything else fails with the response.
		int ecode = MGConnectionManager.parseErrorCode(response.errorCode);
		
		switch (ecode) {
		case -5: {
            accountManager.enqueueAuthRequest(null, null, new BookShelfSync$6(this, listner));

			Log.e("PUBLIS", "BookShelfSync#connectPullBookshelfData() session timeout");
		}
			break;
		case 0:
		case 3: {

			listner.onPullResult(true, response);
		}
			break;
		default: {
			Log.e("PUBLIS", "BookShelfSync#connectPullBookshelfData code=" + ecode + " res=" + response.errorCode);
			
			listner.onPullResult(false, response);
		}
			break;
		}
		
	}

	/**
	 * 本棚連携用の本棚情報をローカルDBから生成します。
	 *
	 * @return BookShelfJsonData JSONデータ。最終同期日時の解析に失敗した場合はnull
	 */
	final BookShelfJsonTools$BookShelfJsonData buildBookshelfJsonData() {

		SimpleDateFormat df = DateUtils.getDateFormat();

		try {
			// 最終同期日時
			String lastSyncDateStr = databaseManager.getPreference("BOOK_SHELF_LAST_SYNC_DATE");
			Date lastSyncDate = null;
			// unsetTimestamp is a shared object and later checks compare against it with ==, so
			// assigning this object, not an equal date, is what marks the data as never synced.
			if (lastSyncDateStr == null) {
				lastSyncDate = BookShelfJsonTools$BookShelfJsonData.unsetTimestamp;
			} else {
				// A stored date that does not parse makes the whole method return null through the
				// catch below.
				lastSyncDate = df.parse(lastSyncDateStr);
			}
			// 現在の探索間隔時間
			int syncInterval = getSyncInterval();

			ArrayList<BookShelfJsonTools$BookShelfJsonData$BookshelfInfo> bookshelfInfoList = new ArrayList<>();

			BookshelfDB bDb = BookshelfDB.getInstance();
			ArrayList<Bookshelf> bookshelfLit = bDb.getShelves();

			// 更新日が未定の場合は一度も本棚連携していないので、本棚情報を全て上書き
			boolean updateAll = (lastSyncDate == BookShelfJsonTools$BookShelfJsonData.unsetTimestamp);

			// Only ALL_SHELF and MY_SHELF shelves are sent, which also keeps
			// convertShelfTypeBookshelfToBookshelfInfo away from its throwing default case.
			for (Bookshelf bookshelf : bookshelfLit) {
				if (bookshelf.shelfType == Bookshelf$ShelfType.ALL_SHELF
						|| bookshelf.shelfType == Bookshelf$ShelfType.MY_SHELF) {

					String shelfId = bookshelf.uuid.toString();

					// A shelf is flagged as changed when BookshelfDB.containsBook holds its uuid
					// string, and every shelf is flagged when no sync has happened yet.
					boolean isChanged = BookshelfDB.getInstance().containsBook(bookshelf.uuid.toString()) || updateAll;

					BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType jsonShelfType = convertShelfTypeBookshelfToBookshelfInfo(bookshelf.shelfType);

					// 棚に収容の書籍ID郡
					ArrayList<String> bookIdList = bookshelf.loadBookIds();
					// Entries keep the order returned by getShelves, and applyShelfJsonData
					// compares these lists position by position.
					BookShelfJsonTools$BookShelfJsonData$BookshelfInfo bookshelfInfo = new BookShelfJsonTools$BookShelfJsonData$BookshelfInfo(isChanged,
							shelfId, bookshelf.title, bookshelf.subtitle,
							jsonShelfType, bookshelf.sortType, bookIdList);
					bookshelfInfoList.add(bookshelfInfo);
				}
			}

			return new BookShelfJsonTools$BookShelfJsonData(lastSyncDate, syncInterval, bookshelfInfoList);
		} catch (ParseException e) {
			e.printStackTrace();

			return null;
		}
	}

	/**
	 * A stored interval must be a decimal integer; a non-numeric value makes Integer.valueOf throw
	 * NumberFormatException to the caller.
	 */
	public final int getSyncInterval() {
		String strSyncInterval = databaseManager.getPreference("BOOK_SHELF_SYNC_INTERVAL");
		if (strSyncInterval != null) {
			return Integer.valueOf(strSyncInterval);
		}

		return 600;
	}

	/**
	 * 同期サーバーから取得した本棚情報をローカルDBに適用します。
	 *
	 * @param jsonData 同期サーバーから取得した本棚情報
	 * @param listener 適用結果の通知先（null可）
	 */
	@SuppressWarnings("unused")
	final void applyShelfJsonData(final BookShelfJsonTools$BookShelfJsonData jsonData, final BookShelfSync$ApplyShelfJsonDataResultListener listener) {

		SimpleDateFormat df = DateUtils.getDateFormat();

		// Used on the paths that only add purchased contents without rewriting shelves. It leaves
		// the stored date and interval as they are.
		final ShelfUtils$AddToBookshelvesResultListener defaultShelvesJsonResultListener = new BookShelfSync$7(this, listener);

		final SimpleDateFormat dfl = df;

		// Used after the shelves were rewritten or cleared. It stores the pulled timestamp and
		// interval and reports RESULT_OK whatever ShelfUtils returns.
		final ShelfUtils$AddToBookshelvesResultListener applyResultListener = new BookShelfSync$8(this, dfl, jsonData, listener);

		final BookshelfDB bDb = BookshelfDB.getInstance();

		// Compared below with the pulled timestamp formatted the same way. Equal strings mean the
		// server data carries the date of the last sync.
		String strTime = databaseManager.getPreference("BOOK_SHELF_LAST_SYNC_DATE");

		String parsedTime = df.format(jsonData.timestamp);

		// App-DBの更新日が前回本棚連携の更新日時と一致する
        if (!jsonData.shelves.isEmpty() && strTime != null && strTime.equals(parsedTime)) {
			// 購入済みコンテンツを本棚に追加して終了
            MGPurchaseContentsManager manager = purchaseContentsManager;
            // This early return leaves the stored date, the stored interval and the changed marks
            // unchanged.
            ShelfUtils.addPurchasedToBookshelves(databaseManager, defaultShelvesJsonResultListener);
            return;
        }

        // Non-empty pulled data is compared with a fresh local snapshot before anything is
        // written.
        if (!jsonData.shelves.isEmpty()) {

            BookShelfJsonTools$BookShelfJsonData savedShelf = buildBookshelfJsonData();

            boolean isShelfUpdated = false;
            // 本棚JSONデータが前回保存した本棚JSONデータと同じかチェック
            if (savedShelf != null) {
                List<BookShelfJsonTools$BookShelfJsonData$BookshelfInfo> savedShelves = savedShelf.shelves;
                List<BookShelfJsonTools$BookShelfJsonData$BookshelfInfo> newShelves = jsonData.shelves;

                // An empty local list or a different size counts as a change. Otherwise entries
                // are compared pairwise with equals, so the same shelves in a different order also
                // count as changed.
                if (savedShelves.isEmpty() || savedShelves.size() != newShelves.size()) {
                    isShelfUpdated = true;
                } else {
                    for (int i = 0; i < newShelves.size(); i++) {
                        if (!savedShelves.get(i).equals(newShelves.get(i))) {
                            isShelfUpdated = true;
                            break;
                        }
                    }
                }
            } else {
                // If the local snapshot cannot be built, the pulled data is applied in full.
                isShelfUpdated = true;
            }

            // 本棚に変更がない場合はApp-DBの更新日と探索間隔のみ更新
            if (!isShelfUpdated) {
                // No change was found: the changed marks are cleared and the pulled date and
                // interval are stored, the same bookkeeping that BookShelfSync$8 does on the
                // rewrite path.
                databaseManager.clearChangedBookshelves();
                databaseManager.setPreference("BOOK_SHELF_LAST_SYNC_DATE", dfl.format(jsonData.timestamp));
                databaseManager.setPreference("BOOK_SHELF_SYNC_INTERVAL", Integer.toString(jsonData.syncInterval));
                // 購入済みコンテンツを本棚に追加して終了
                MGPurchaseContentsManager manager = purchaseContentsManager;
                ShelfUtils.addPurchasedToBookshelves(databaseManager, defaultShelvesJsonResultListener);
                return;
            }

            List<BookShelfJsonTools$BookShelfJsonData$BookshelfInfo> bookshelfInfoList = jsonData.shelves;
            ArrayList<Bookshelf> bookshelfLit = new ArrayList<>();
            // Shelves are rebuilt in pulled order. The first-entry test compares object identity
            // with element 0, and that entry becomes the main shelf.
            for (BookShelfJsonTools$BookShelfJsonData$BookshelfInfo bookshelfInfo : bookshelfInfoList) {
                Bookshelf bookshelf;
                // 先頭の本棚は既定の本棚の情報とIDを引き継ぐ
                if (bookshelfInfoList.get(0) == bookshelfInfo) {
                    Bookshelf$ShelfType lShelfType = convertShelfType(bookshelfInfo.shelfType);
                    bookshelf = new Bookshelf(
                            bookshelfInfo.shelfId,
                            bookshelfInfo.name,
                            bookshelfInfo.description,
                            bookshelfInfo.sortType,
                            lShelfType,
                            bDb);
                    // The first entry takes its title, subtitle and uuid from the current main
                    // shelf, so the local main shelf keeps its identity. Its book list is not set
                    // here; ShelfUtils.addToBookshelves adds it after saving.
                    BookshelfDB bDbM = BookshelfDB.getInstance();
                    Bookshelf bookshelfMy = bDbM.getMainShelf();
                    bookshelf.title = bookshelfMy.title;
                    bookshelf.subtitle = bookshelfMy.subtitle;
                    bookshelf.uuid = UUID.fromString(bookshelfMy.uuid.toString());
                    bookshelfLit.add(bookshelf);
                } else {
                    Bookshelf$ShelfType lShelfType = convertShelfType(bookshelfInfo.shelfType);
                    bookshelf = new Bookshelf(
                            bookshelfInfo.shelfId,
                            bookshelfInfo.name,
                            bookshelfInfo.description,
                            bookshelfInfo.sortType,
                            lShelfType,
                            bDb);
                    // Every other shelf gets a copy of the pulled contents, so updateBookList
                    // never receives the list held by jsonData.
                    ArrayList<String> copyList = new ArrayList<>(bookshelfInfo.contents);
                    bookshelf.updateBookList(copyList);
                    bookshelfLit.add(bookshelf);
                }
            }

            // 棚書き換え（ここではsaveShelvesメソッドを使う）
            boolean result = bDb.saveShelves(bookshelfLit);
            // A failed save reports RESULT_NG and stops before any preference is written, so the
            // stored sync date keeps its previous value.
            if (!result) {
                if (listener != null) {
                    listener.onApplyResult(BookShelfSync$ApplyResult.RESULT_NG);
                }
            } else {
                // 先頭の本棚の書籍を本棚に追加してから適用結果を保存する
                List<String> bookIdList = jsonData.shelves.get(0).contents;
                // After a successful save the chain continues: the first shelf's books are added,
                // then BookShelfSync$9 clears the changed marks and adds purchased contents, then
                // BookShelfSync$8 stores the date and interval and reports RESULT_OK.
                ShelfUtils.addToBookshelves(bookIdList, databaseManager, new BookShelfSync$9(this, applyResultListener));
            }
        } else {
            // For empty pulled data, a list holding only the main shelf is saved and then passed
            // to deleteShelves. Purchased contents are then added, and BookShelfSync$8 stores the
            // pulled date and interval.
            ArrayList<Bookshelf> bookshelves = new ArrayList<>();
            bookshelves.add(BookshelfDB.getMainShelf());
            databaseManager.clearChangedBookshelves();
            bDb.saveShelves(bookshelves);

            BookshelfDB.deleteShelves(bookshelves);

            MGPurchaseContentsManager manager = purchaseContentsManager;
            ShelfUtils.addPurchasedToBookshelves(databaseManager, applyResultListener);
        }
	}

	/**
	 * JSON向けの本棚識別定数から本棚の本棚識別定数へ変換を行います。
	 *
	 * @param shelfType JSON向けの本棚識別定数
	 * @return 本棚の本棚タイプ
	 */
	private static Bookshelf$ShelfType convertShelfType(BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType shelfType) {
		// MAIN maps to ALL_SHELF and MY maps to MY_SHELF. Any other constant leaves NONE, and a
		// null shelfType makes the switch throw NullPointerException.
		Bookshelf$ShelfType lShelfType = Bookshelf$ShelfType.NONE;

		switch (shelfType) {
		case MAIN:
			lShelfType = Bookshelf$ShelfType.ALL_SHELF;
			break;
		case MY:
			lShelfType = Bookshelf$ShelfType.MY_SHELF;
			break;
		}

		return lShelfType;
	}

	/**
	 * 本棚タイプから本棚連携用本棚データ識別定数へ変換を行います。
	 *
	 * @param shelfType 本棚タイプ
	 * @return 本棚連携用の本棚データ識別定数
	 */
	private static BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType convertShelfTypeBookshelfToBookshelfInfo(
			Bookshelf$ShelfType shelfType) {
		BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType bookshelfInfoShelfType = null;
		// The reverse mapping has no fallback: any type other than ALL_SHELF or MY_SHELF throws
		// IllegalArgumentException.
		switch (shelfType) {
		case ALL_SHELF:
			bookshelfInfoShelfType = BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType.MAIN;
			break;
		case MY_SHELF:
			bookshelfInfoShelfType = BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType.MY;
			break;
		default:
			throw new IllegalArgumentException("BookShelfSync: convertShelfTypeBookshelfToBookshelfInfo shelfType is invalid");
		}
		return bookshelfInfoShelfType;
	}

	/**
	 * Returns true only when the text parses as shelf JSON. The three caught exceptions yield
	 * false, and a null argument throws NullPointerException from getBytes.
	 */
	static boolean validateBookshelfJson(String bookshelfJson) {
		boolean result = false;
		try {
			// getBytes with no argument encodes using the platform default charset.
			byte[] unserializedData = bookshelfJson.getBytes();
			BookshelfDB.getInstance();
			BookshelfDB.getMainShelf().loadBookIds();
			BookshelfDB.getInstance();
			BookShelfJsonTools.parseShelfJson(unserializedData);

			result = true;
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	// 取得処理の失敗をエラーコードL08のレスポンスで通知する
	static void notifyPullError(BookShelfSync$ConnectPullResultListener listener) {
		// Status -1 and L08 match the substitute response that push and pull build when the
		// connection returns null.
		MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
		response.errorCode = "L08";
		response.statusCode = -1;
		listener.onPullResult(false, response);
	}

	// 本棚同期処理のテスト用: ローカルDBから生成した本棚情報を適用する
	static void testApplyBookshelfDB(BookShelfSync sync, BookShelfSync$DoTestApplyBookshelfDBResultListener listener) {
		// Feeds the locally built shelf data back into applyShelfJsonData, so the usual apply
		// paths run against the same database. BookShelfSync$13 turns any apply result into
		// onTestApplied.
		sync.applyShelfJsonData(sync.buildBookshelfJsonData(), new BookShelfSync$13(sync, listener));
	}

	// 本棚同期処理のテスト用: 本棚情報を上書きモードなしでプッシュする
	static void testConnectPush(BookShelfSync sync, String eShelfJson, BookShelfSync$ConnectPushResultListener listener) {
		// BookShelfSync$11 forwards the push result to listener unchanged.
		sync.connectPushBookshelfData(eShelfJson, false, new BookShelfSync$11(sync, listener));
	}

	// 本棚同期処理のテスト用: サーバー側の本棚情報を取得する
	static void testConnectPull(BookShelfSync sync, BookShelfSync$ConnectPullResultListener listener) {
		// Exceptions are printed and reported to the listener as an L08 failure.
		try {
			// BookShelfSync$12 forwards the pull result to listener unchanged, so only a thrown
			// exception produces the L08 failure below.
			sync.connectPullBookshelfData(new BookShelfSync$12(sync, listener));
		} catch (JSONException e) {
			e.printStackTrace();
			notifyPullError(listener);
		} catch (IOException e) {
			e.printStackTrace();
			notifyPullError(listener);
		} catch (ParseException e) {
			e.printStackTrace();
			notifyPullError(listener);
		}
	}
}
