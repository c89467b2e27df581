/*
 * Keeps one SQLite database behind a reference count. Each public operation calls open(), works on
 * the helper's database, then calls close(); the helper is created on the first open and closed by
 * a delayed task on a private handler thread five seconds after the count drops to zero. Rows for
 * downloaded books, bookmarks, resume pages, shelf state, bookshelves, RSS items and online
 * catalogue entries are read and written here, most writes as update-then-insert upserts inside a
 * transaction. The online catalogue lives in two tables that trade roles: contentsTableFlag names
 * the active one, it is read under a read lock, and the precompiled statements take both names
 * when the helper is created. Catalogue pages are rebuilt by walking the main table and several
 * CID-ordered side tables in step, and a few string settings go to SharedPreferences instead.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;
import android.util.Pair;

import com.talbeza.android.sh_bleach.bookshelf.Bookshelf;
import com.talbeza.android.sh_bleach.bookshelf.Bookshelf$ShelfType;
import com.talbeza.android.sh_bleach.bookshelf.Bookshelf$SortType;
import com.talbeza.android.sh_bleach.bookshelf.BookshelfDB;
import com.talbeza.android.sh_bleach.news.RSSTextView$RssItem;
import com.talbeza.android.sh_bleach.viewer.common.BookMarkListItem;
import com.talbeza.android.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MGDatabaseManager {
	/**
	 * The two catalogue table names; getAlternateContentsTable returns one of them whenever
	 * contentsTableFlag holds the other.
	 */
	private static final String CONTENTS_TABLE_1 = "CONTENTS_LIST";
	private static final String CONTENTS_TABLE_2 = "CONTENTS_LIST2";
	private static final String RESUME_PAGE = "RESUME_PAGE";
	private static final String SUB_CONTENTS_INFO = "SUB_CONTENTS_INFO";

	/**
	 * Null while the database is closed. open() creates it and internalClose() closes and clears
	 * it, both under dbLock, so any code that reads helper must run between an open() and its
	 * matching close().
	 */
	public volatile MGDatabaseManager$MGDatabaseHelper helper;
	// Contents table in use; getAlternateContentsTable() names the other one.
	public volatile String contentsTableFlag;
	/**
	 * Copies every row of the active contents table whose V1PAGE equals parameter 1 into the
	 * alternate table; bindFirstArgument binds that single parameter.
	 */
	SQLiteStatement insertFromDownloadStatement;
	/**
	 * Compiled when open() creates a new helper, so each statement keeps the table name
	 * contentsTableFlag held at that moment until the helper is recreated. This statement and the
	 * next two target the alternate table; the two after them target the active table.
	 */
	private SQLiteStatement updateContentsStatement;
	private SQLiteStatement insertContentsStatement;
	private SQLiteStatement updateContentsItemStatement;
	private SQLiteStatement insertDownloadStatement;
	private SQLiteStatement updateDownloadStatement;
	/**
	 * Eight-digit day format used only for the FREEPERIOD_START and FREEPERIOD_END columns; every
	 * other stored date text goes through dateFormat.
	 */
	private final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
	final SimpleDateFormat dateFormat = DateUtils.getDateFormat();
	/**
	 * Must be set before getContentsList reads tag groups, because readTagGroupInfos passes every
	 * tag name through its internString.
	 */
	public volatile MGContentsManager contentsManager = null;
	/**
	 * Number of open() calls not yet matched by close(), read and written only while dbLock is
	 * held. A value of zero with a non-null helper means a delayed close is pending.
	 */
	volatile int openCount = 0;
	/**
	 * Guards helper and openCount between the calling threads and the handler thread that runs
	 * closeRunnable.
	 */
	final ReentrantLock dbLock = new ReentrantLock();
	/**
	 * getContentsTable and getAlternateContentsTable take the read side; the write side is
	 * package-visible, and while any code holds it those two reads wait.
	 */
	private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
	private final ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
	final ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();
	/**
	 * Table name for each tag group type, filled for every enum value in the constructor: a type
	 * whose toString() is X maps to TAG_GROUP_X.
	 */
	private final HashMap<SLIM_CONFIG$TagGroupType, String> tagGroupNames = new HashMap<>();
	// Closes the helper once nobody has had the database open for a while.
	private final Runnable closeRunnable = new Runnable() {

		@Override
		public void run() {
			// Runs on the handler thread. internalClose rechecks openCount, so an open() that
			// arrived during the delay keeps the helper.
			internalClose();
		}

	};
	private final Context context;
	private final Handler handler;

	/**
	 * Only prepares the table names and the close thread; the database itself is first touched by
	 * open().
	 */
	public MGDatabaseManager(Context context) {
		this.context = context;
		for (SLIM_CONFIG$TagGroupType type : SLIM_CONFIG$TagGroupType.values()) {
			tagGroupNames.put(type, "TAG_GROUP_" + type.toString());
		}
		// A dedicated thread runs the delayed close, so the close timer does not depend on the
		// caller's looper.
		HandlerThread handlerThread = new HandlerThread("DbMgrHandler", Process.THREAD_PRIORITY_FOREGROUND);
		handlerThread.setPriority(Thread.MAX_PRIORITY);
		handlerThread.start();
		this.handler = new Handler(handlerThread.getLooper());
	}

	/**
	 * Turns every row of a DOWNLOAD_LIST cursor into a ContentsInfo by column position 0 to 31, so
	 * the column order must match what saveContentsInfo writes. Null columns become null strings,
	 * zero numbers, -1 for the look-inside page bounds and the epoch for the download date.
	 * Returns the size of outList, which includes any entries it held before the call.
	 */
	private int readContentsInfos(Cursor cursor, ArrayList<ContentsInfo> outList) {
		cursor.moveToFirst();
		int count = cursor.getCount();
		// Rows are walked by count rather than by the result of moveToNext; with zero rows the
		// body never runs.
		for (int i = 0; i < count; i++) {
			String cid = null;
			if (!cursor.isNull(0))
				cid = cursor.getString(0);

			String name = null;
			if (!cursor.isNull(1))
				name = cursor.getString(1);

			String description = null;
			if (!cursor.isNull(2))
				description = cursor.getString(2);

			int format = 0;
			if (!cursor.isNull(3))
				format = cursor.getInt(3);

			String coverFname = null;
			if (!cursor.isNull(4))
				coverFname = cursor.getString(4);

			String coverSuffix = null;
			if (!cursor.isNull(5))
				coverSuffix = cursor.getString(5);

			int pageNum = 0;
			if (!cursor.isNull(6))
				pageNum = cursor.getInt(6);

			int scrollMode = 0;
			if (!cursor.isNull(7))
				scrollMode = cursor.getInt(7);

			String imgFname = null;
			if (!cursor.isNull(8))
				imgFname = cursor.getString(8);

			String imgSuffix = null;
			if (!cursor.isNull(9))
				imgSuffix = cursor.getString(9);

			String textFname = null;
			if (!cursor.isNull(10))
				textFname = cursor.getString(10);

			String textSuffix = null;
			if (!cursor.isNull(11))
				textSuffix = cursor.getString(11);

			int coverType = 0;
			if (!cursor.isNull(12))
				coverType = cursor.getInt(12);

			int mImgW = 0;
			if (!cursor.isNull(13))
				mImgW = cursor.getInt(13);

			int mImgH = 0;
			if (!cursor.isNull(14))
				mImgH = cursor.getInt(14);

			int lImgW = 0;
			if (!cursor.isNull(15))
				lImgW = cursor.getInt(15);

			int lImgH = 0;
			if (!cursor.isNull(16))
				lImgH = cursor.getInt(16);

			String copyright = null;
			if (!cursor.isNull(17))
				copyright = cursor.getString(17);

			String issuerName = null;
			if (!cursor.isNull(18))
				issuerName = cursor.getString(18);

			String issuerUrl = null;
			if (!cursor.isNull(19))
				issuerUrl = cursor.getString(19);

			String lastUpdate = null;
			if (!cursor.isNull(20))
				lastUpdate = cursor.getString(20);

			String cver = null;
			if (!cursor.isNull(21))
				cver = cursor.getString(21);

			// LANGUAGE holds a marker token followed by the languages, as saveContentsInfo writes
			// it. "MULTI,en,fr" gives languages [en, fr] and multiLanguage true; "DEFAULT", or a
			// bare "MULTI", has one token and leaves them at null and false.
			ArrayList<String> languages = null;
			boolean multiLanguage = false;
			if (!cursor.isNull(22)) {
				String[] languageTokens = cursor.getString(22).split(",");
				if (languageTokens != null && 1 < languageTokens.length) {
					languages = new ArrayList<>();
					for (int i2 = 1; i2 < languageTokens.length; i2++) {
						languages.add(languageTokens[i2]);
					}
					multiLanguage = true;
				}
			}

			// INDEXVIEW uses the same layout with page numbers: "ENABLE,3,9" gives [3, 9]. A token
			// that is not an integer makes Integer.valueOf throw NumberFormatException out of this
			// method.
			ArrayList<Integer> indexes = null;
			boolean multiIndex = false;
			if (!cursor.isNull(23)) {
				String[] indexTokens = cursor.getString(23).split(",");
				if (indexTokens != null && 1 < indexTokens.length) {
					indexes = new ArrayList<>();
					for (int i2 = 1; i2 < indexTokens.length; i2++) {
						indexes.add(Integer.valueOf(indexTokens[i2]));
					}
					multiIndex = true;
				}
			}

			String jsonSuffix = null;
			if (!cursor.isNull(24)) {
				jsonSuffix = cursor.getString(24);
			}

			// DAILYPAGE such as "DAILY,1,4" becomes [1, 4]; "NONE" has a single token and leaves
			// multiDaily false.
			ArrayList<Integer> dailyPages = null;
			boolean multiDaily = false;
			if (!cursor.isNull(25)) {
				String[] tokens = cursor.getString(25).split(",");
				if (tokens != null && 1 < tokens.length) {
					dailyPages = new ArrayList<>();
					for (int i2 = 1; i2 < tokens.length; i2++) {
						dailyPages.add(Integer.valueOf(tokens[i2]));
					}
					multiDaily = true;
				}
			}

			// DAILYINDEX is read only when daily pages were found. This matches saveContentsInfo,
			// which writes an index list only for daily books.
			ArrayList<Integer> dailyIndexes = null;
			if (multiDaily && !cursor.isNull(26)) {
				String[] tokens = cursor.getString(26).split(",");
				if (tokens != null && 1 < tokens.length) {
					dailyIndexes = new ArrayList<>();
					for (int i2 = 1; i2 < tokens.length; i2++) {
						dailyIndexes.add(Integer.valueOf(tokens[i2]));
					}
				}
			}

			int orientation = 0;
			if (!cursor.isNull(27))
				orientation = cursor.getInt(27);

			int lookinside = 0;
			if (!cursor.isNull(28))
				lookinside = cursor.getInt(28);

			// A null page bound becomes -1, not 0.
			int permissionHead = !cursor.isNull(29) ? cursor.getInt(29) : -1;
			int permissionTail = !cursor.isNull(30) ? cursor.getInt(30) : -1;

			// Stays at the epoch when the column is null or fails to parse; on a parse failure the
			// stack trace is printed and the row is still added.
			Date downloadedDate = new Date(0L);
			if (!cursor.isNull(31)) {
				try {
					downloadedDate = dateFormat.parse(cursor.getString(31));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			ContentsInfo ci = new ContentsInfo(null,
					lastUpdate,
					cid,
					cver,
					name,
					description,
					format,
					multiLanguage,
					languages,
					multiIndex,
					indexes,
					multiDaily,
					dailyPages,
					dailyIndexes,
					coverFname,
					coverSuffix,
					orientation,
					pageNum,
					scrollMode,
					imgFname,
					imgSuffix,
					textFname,
					textSuffix,
					jsonSuffix,
					coverType,
					mImgW,
					mImgH,
					lImgW,
					lImgH,
					copyright,
					issuerName,
					issuerUrl,
					downloadedDate);
			// The look-inside fields are not constructor arguments, so they are set on the built
			// object.
			ci.isLookInside = lookinside != 0;
			ci.lookInsideFirstPage = permissionHead;
			ci.lookInsideLastPage = permissionTail;
			outList.add(ci);
			cursor.moveToNext();
		}
		return outList.size();
	}

	/**
	 * A null cid selects every row. The cursor is closed once the rows have been copied into
	 * outList.
	 */
	private int queryContentsInfos(SQLiteDatabase db, ArrayList<ContentsInfo> outList, String cid) {
		Cursor cursor = cid != null
				? db.rawQuery("SELECT * FROM DOWNLOAD_LIST WHERE CID=?;", new String[]{cid})
				: db.rawQuery("SELECT * FROM DOWNLOAD_LIST;", null);
		int count = readContentsInfos(cursor, outList);
		cursor.close();
		return count;
	}

	/**
	 * Builds one catalogue item from the cursor's current row without moving the cursor;
	 * getContentsList supplies the side lists and does the stepping. Columns are read by position,
	 * except ITUNES_PRODUCT_TYPE and DELIVERED_BY_SUBSCRIPTION, which are looked up by name.
	 */
	private MGOnlineContentsListItem readOnlineContentsItem(Cursor cursor,
			ArrayList<MGOnlineContentsListItem.TagGroup> tagGroups,
			ArrayList<String> subCids,
			ArrayList<String> prevCids,
			ArrayList<String> nextCids,
			ReentrantReadWriteLock.ReadLock readLock,
			ReentrantReadWriteLock.WriteLock writeLock) {
		String cid = null;
		String name = null;
		String name2 = null;
		String description = null;
		String description2 = null;
		String price = null;
		// Defaults kept when a column is null: currency 2, volume -1, content format 1.
		int currency = 2;
		String tags = null;
		String series = null;
		int volume = -1;
		String author = null;
		String author2 = null;
		int rating = 0;
		String genre = null;
		int sortCode = 0;
		Date deliverStart = null;
		int contentFormat = 1;
		int v1Page = 0;
		boolean deliveredBySubscription = false;
		if (!cursor.isNull(0))
			cid = cursor.getString(0);
		if (!cursor.isNull(1))
			name = cursor.getString(1);
		if (!cursor.isNull(2))
			name2 = cursor.getString(2);
		if (!cursor.isNull(3))
			cursor.getString(3);
		if (!cursor.isNull(4))
			description = cursor.getString(4);
		if (!cursor.isNull(5))
			description2 = cursor.getString(5);
		if (!cursor.isNull(6))
			price = cursor.getString(6);
		if (!cursor.isNull(7))
			currency = cursor.getInt(7);
		int purchased = 0;
		if (!cursor.isNull(8))
			purchased = cursor.getInt(8);
		if (!cursor.isNull(9))
			cursor.getString(9);
		if (!cursor.isNull(10))
			tags = cursor.getString(10);
		if (!cursor.isNull(11))
			series = cursor.getString(11);
		if (!cursor.isNull(12))
			volume = cursor.getInt(12);
		if (!cursor.isNull(13))
			author = cursor.getString(13);
		if (!cursor.isNull(14))
			author2 = cursor.getString(14);
		if (!cursor.isNull(15))
			rating = cursor.getInt(15);
		if (!cursor.isNull(16))
			genre = cursor.getString(16);
		if (!cursor.isNull(17))
			cursor.getString(17);
		try {
			if (!cursor.isNull(19))
				compactDateFormat.parse(cursor.getString(19));
			if (!cursor.isNull(20))
				compactDateFormat.parse(cursor.getString(20));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int lookInside = !cursor.isNull(21) ? cursor.getInt(21) : 0;
		if (!cursor.isNull(22))
			sortCode = cursor.getInt(22);
		if (!cursor.isNull(23)) {
			try {
				deliverStart = dateFormat.parse(cursor.getString(23));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (!cursor.isNull(24))
			cursor.getString(24);
		// A null AVAILABLE counts as available, while null PURCHASED, LOOKINSIDE and
		// PURCHASED_IN_EXT_STORE count as false. Each flag is true only for the stored value 1.
		int available = !cursor.isNull(25) ? cursor.getInt(25) : 1;
		if (!cursor.isNull(26))
			contentFormat = cursor.getInt(26);
		if (!cursor.isNull(27))
			v1Page = cursor.getInt(27);
		long coverTimestamp = !cursor.isNull(28) ? cursor.getLong(28) : 0L;
		String parentId = !cursor.isNull(29) ? cursor.getString(29) : null;
		int purchasedInExtStore = !cursor.isNull(30) ? cursor.getInt(30) : 0;
		int productTypeIndex = cursor.getColumnIndex("ITUNES_PRODUCT_TYPE");
		String iTunesProductType = !cursor.isNull(productTypeIndex) ? cursor.getString(productTypeIndex) : null;
		int bySubscriptionIndex = cursor.getColumnIndex("DELIVERED_BY_SUBSCRIPTION");
		// getColumnIndex returns -1 when the column is missing, so a table without
		// DELIVERED_BY_SUBSCRIPTION yields false.
		if (bySubscriptionIndex != -1 && !cursor.isNull(bySubscriptionIndex)) {
			deliveredBySubscription = cursor.getInt(bySubscriptionIndex) == 1;
		}
		// The contents type is derived from the TAGS text rather than read from a column of its
		// own.
		MGOnlineContentsListItem.ContentsType contentsType = MGOnlineContentsListItem.parseContentsType(tags);
		Date purchasedDay;
		try {
			// A purchased day that fails to parse becomes null instead of aborting the item.
			purchasedDay = !cursor.isNull(18) ? dateFormat.parse(cursor.getString(18)) : null;
		} catch (ParseException e) {
			e.printStackTrace();
			purchasedDay = null;
		}
		// The item keeps a reference to this manager and to the locks passed in.
		return new MGOnlineContentsListItem(cid, name, name2, coverTimestamp, description, description2, price,
				currency, tags, series, volume, author, author2, rating, genre, sortCode, deliverStart, contentsType,
				iTunesProductType, parentId, tagGroups, available == 1, 1 == purchased, purchasedDay, lookInside == 1,
				contentFormat, v1Page, this, subCids, deliveredBySubscription, purchasedInExtStore == 1, prevCids,
				nextCids, readLock, writeLock);
	}

	/**
	 * Never null for a non-null type, since the constructor maps every enum value.
	 */
	String tagGroupName(SLIM_CONFIG$TagGroupType type) {
		return tagGroupNames.get(type);
	}

	/**
	 * Bookmark key: cid followed by the bookmark timestamp, so "B01" and 42 give "B0142".
	 * deleteBookmark builds the same text by direct concatenation, and the two must stay alike.
	 */
	private static String concatKey(String name, Long timestamp) {
		return name + timestamp;
	}

	/**
	 * Starting at the cursor's current row, collects consecutive rows whose CID in column 1 equals
	 * cid, taking the name from column 2 and the sort code from column 3. Rows are ordered by CID,
	 * so it returns at the first non-matching row after a match and leaves the cursor there for
	 * the next item. Without a match it runs to the end, and getContentsList then restores the
	 * position.
	 */
	private ArrayList<MGOnlineContentsListItem.TagGroupInfo> readTagGroupInfos(Cursor cursor, String cid) {
		String name = null;
		boolean matched = false;
		ArrayList<MGOnlineContentsListItem.TagGroupInfo> outInfo = new ArrayList<>();
		if (cursor.getCount() != 0) {
			int sortCode = 0;
			String tagCid = null;
			do {
				// When column 1 is null, tagCid keeps the previous row's value, so that row counts
				// as part of the same CID; name and sortCode carry over the same way.
				if (!cursor.isNull(1))
					tagCid = cursor.getString(1);
				if (tagCid.equals(cid)) {
					if (!cursor.isNull(2))
						name = contentsManager.internString(cursor.getString(2));
					if (!cursor.isNull(3))
						sortCode = cursor.getInt(3);
					outInfo.add(new MGOnlineContentsListItem.TagGroupInfo(name, sortCode));
					matched = true;
				} else if (matched) {
					return outInfo;
				}
			} while (cursor.moveToNext());
		}
		return outInfo;
	}

	/**
	 * SORT_TYPE and SHELF_TYPE are stored as enum indexes from indexOf; queryBookshelves turns
	 * them back with fromIndex.
	 */
	private static void putBookshelfValues(ContentValues values, String uuid,
			String name, String description, int sortType, int shelfType) {
		values.put("UUID", uuid);
		values.put("NAME", name);
		values.put("DESCRIPTION", description);
		values.put("SORT_TYPE", Integer.valueOf(sortType));
		values.put("SHELF_TYPE", Integer.valueOf(shelfType));
	}

	/**
	 * String.valueOf turns a null cid into the text "null", so a null cid only deletes rows whose
	 * CID is that text. The same holds for every String.valueOf(cid) argument below.
	 */
	public static void deleteResumePage(SQLiteDatabase db, String cid) {
		db.delete(RESUME_PAGE, "CID=?", new String[]{String.valueOf(cid)});
	}

	/**
	 * Upsert: updates the row for cid and inserts only when no row was updated. It runs inside the
	 * caller's transaction.
	 */
	static void writeResumePage(SQLiteDatabase db, String cid, MGDatabaseManager$ResumePageData data) {
		ContentValues values = new ContentValues();
		values.put("CID", cid);
		values.put("PAGE", Integer.valueOf(data.page));
		values.put("EX1", Integer.valueOf(data.ex1));
		values.put("EX2", Integer.valueOf(data.ex2));
		values.put("EX3", Integer.valueOf(data.ex3));
		values.put("PAGEREF", data.pageRef);
		if (db.update(RESUME_PAGE, values, "CID=?", new String[]{String.valueOf(cid)}) == 0) {
			db.insert(RESUME_PAGE, "", values);
		}
	}

	/**
	 * One ContentValues is reused, and both keys are overwritten on every pass, so each insert
	 * carries the current pair. A null array inserts nothing.
	 */
	private static void insertSubContents(SQLiteDatabase db, String cid, String[] subCids) {
		if (subCids != null) {
			ContentValues values = new ContentValues();
			for (String subCid : subCids) {
				values.put("CID", cid);
				values.put("SUB_CONTENT_ID", subCid);
				db.insert(SUB_CONTENTS_INFO, "", values);
			}
		}
	}

	private static void bindNullableString(SQLiteStatement statement, int index, String value) {
		if (value == null)
			statement.bindNull(index);
		else
			statement.bindString(index, value);
	}

	/**
	 * Fills the single V1PAGE parameter of insertFromDownloadStatement.
	 */
	static void bindFirstArgument(SQLiteStatement statement, long value) {
		statement.bindLong(1, value);
	}

	/**
	 * Indexes 1 to 33 follow the column order of buildInsertContentsSql and
	 * buildUpdateContentsSql, which both put CID last, so one binding serves as the update's WHERE
	 * value and as the insert's last column. store.parentId must not be null, and the marker
	 * PARENT_ID_NONE is stored as NULL.
	 */
	private void bindOnlineContentsItem(SQLiteStatement statement, MGOnlineContentsListItemForDBStore store) {
		bindNullableString(statement, 1, store.name);
		bindNullableString(statement, 2, store.name2);
		bindNullableString(statement, 3, store.coverUrl);
		statement.bindLong(4, store.coverTimestamp);
		bindNullableString(statement, 5, store.description);
		bindNullableString(statement, 6, store.description2);
		bindNullableString(statement, 7, store.price);
		statement.bindLong(8, store.currency);
		statement.bindLong(9, store.purchased ? 1L : 0L);
		statement.bindLong(10, store.purchasedInExtStore ? 1L : 0L);
		bindNullableString(statement, 11, store.cver);
		bindNullableString(statement, 12, store.tags);
		bindNullableString(statement, 13, store.series);
		statement.bindLong(14, store.volume);
		bindNullableString(statement, 15, store.author);
		bindNullableString(statement, 16, store.author2);
		statement.bindLong(17, store.rating);
		bindNullableString(statement, 18, store.genre);
		bindNullableString(statement, 19, store.preview);
		// Purchase and delivery dates use dateFormat and free-period dates use the compact day
		// format; each reader parses a column with its matching format.
		bindNullableString(statement, 20, store.purchasedDay == null ? null : dateFormat.format(store.purchasedDay));
		bindNullableString(statement, 21, store.freePeriodStart == null ? null : compactDateFormat.format(store.freePeriodStart));
		bindNullableString(statement, 22, store.freePeriodEnd == null ? null : compactDateFormat.format(store.freePeriodEnd));
		statement.bindLong(23, store.lookInside ? 1L : 0L);
		statement.bindLong(24, store.sortCode);
		bindNullableString(statement, 25, store.deliverStart == null ? null : dateFormat.format(store.deliverStart));
		bindNullableString(statement, 26, store.publisherId);
		bindNullableString(statement, 27, !store.parentId.equals("PARENT_ID_NONE") ? store.parentId : null);
		statement.bindLong(28, store.available ? 1L : 0L);
		statement.bindLong(29, store.contentFormat);
		statement.bindLong(30, store.v1Page);
		bindNullableString(statement, 31, store.iTunesProductType);
		statement.bindLong(32, store.deliveredBySubscription ? 1L : 0L);
		bindNullableString(statement, 33, store.cid);
	}

	/**
	 * Closes the helper only when no open() is outstanding. If open() ran during the five-second
	 * delay, openCount is above zero and the helper stays. The null check covers a run after the
	 * helper was already closed.
	 */
	private void internalClose() {
		dbLock.lock();
		try {
			if (helper == null || openCount != 0)
				return;
			helper.close();
			helper = null;
		} finally {
			dbLock.unlock();
		}
	}

	static void clearTable(String table, SQLiteDatabase db) {
		db.delete(table, null, null);
	}

	/**
	 * Writes through the helper's own database rather than a passed one, so it must run between
	 * open() and close(). Each info becomes one row: the tag name goes into the column named after
	 * the group type and info.count into SORT_CODE, which readTagGroupInfos reads back as the
	 * second constructor argument. Null or empty infos write nothing.
	 */
	private void insertTagGroupInfos(String cid, String table, String column, MGOnlineContentsListItem.TagGroupInfo[] infos) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (infos != null && infos.length != 0) {
			for (MGOnlineContentsListItem.TagGroupInfo info : infos) {
				ContentValues values = new ContentValues();
				values.put("CID", cid);
				values.put(column, info.name);
				values.put("SORT_CODE", Integer.valueOf(info.count));
				db.insert(table, "", values);
			}
		}
	}

	/**
	 * Writes the book information into DOWNLOAD_LIST.
	 * @param db database to write to
	 * @param ci information to write
	 * @return whether the row was written
	 */
	private boolean saveContentsInfo(SQLiteDatabase db, ContentsInfo ci) {
		ContentValues values = new ContentValues();
		values.put("CID", ci.contentId);
		values.put("NAME", ci.contentName);
		values.put("DESCRIPTION", ci.contentDescription);
		values.put("FORMAT", Integer.valueOf(ci.contentFormat));
		values.put("COVER_FNAME", ci.contentCover);
		values.put("COVER_SUFFIX", ci.contentCoverSuffix);
		values.put("PAGE_NUM", Integer.valueOf(ci.numberOfPages));
		values.put("SCROLL_MODE", Integer.valueOf(ci.bindingType));
		values.put("IMG_FNAME", ci.imagePrefix);
		values.put("IMG_SUFFIX", ci.imageSuffix);
		values.put("TEXT_FNAME", ci.textPrefix);
		values.put("TEXT_SUFFIX", ci.textSuffix);
		values.put("COVER_TYPE", Integer.valueOf(ci.coverType));
		values.put("M_IMG_W", Integer.valueOf(ci.mediumImageWidth));
		values.put("M_IMG_H", Integer.valueOf(ci.mediumImageHeight));
		values.put("L_IMG_W", Integer.valueOf(ci.largeImageWidth));
		values.put("L_IMG_H", Integer.valueOf(ci.largeImageHeight));
		values.put("COPYRIGHT", ci.copyright);
		values.put("ISSUER_NAME", ci.issuerName);
		values.put("ISSUER_URL", ci.issuerUrl);
		values.put("LAST_UPDATE", ci.lastUpdate);
		values.put("CVER", ci.contentVersion);

		// Lists are stored as comma-joined text after a marker, so multiLanguages [en, fr] becomes
		// "MULTI,en,fr". readContentsInfos drops the first token, so the marker must stay first
		// and the values must not contain commas.
		if (ci.isMultiLanguage) {
			StringBuilder builder = new StringBuilder("MULTI");
			for (int i = 0; i < ci.multiLanguages.size(); i++) {
				builder.append(",").append(ci.multiLanguages.get(i));
			}
			values.put("LANGUAGE", builder.toString());
		} else {
			values.put("LANGUAGE", "DEFAULT");
		}

		if (ci.hasIndexView) {
			StringBuilder builder = new StringBuilder("ENABLE");
			for (int i = 0; i < ci.indexViewPages.size(); i++) {
				builder.append(",").append(ci.indexViewPages.get(i));
			}
			values.put("INDEXVIEW", builder.toString());
		} else {
			values.put("INDEXVIEW", "DISABLE");
		}

		values.put("JSON_SUFFIX", ci.jsonSuffix);

		if (ci.isDailyPage) {
			StringBuilder builder = new StringBuilder("DAILY");
			for (int i = 0; i < ci.dailyPages.size(); i++) {
				builder.append(",").append(ci.dailyPages.get(i));
			}
			values.put("DAILYPAGE", builder.toString());
		} else {
			values.put("DAILYPAGE", "NONE");
		}

		// The daily index list is written only for daily books with a non-empty list; every other
		// case stores NONE.
		if (ci.isDailyPage && null != ci.dailyIndexPages && 0 < ci.dailyIndexPages.size()) {
			StringBuilder builder = new StringBuilder("DAILY");
			for (int i = 0; i < ci.dailyIndexPages.size(); i++) {
				builder.append(",").append(ci.dailyIndexPages.get(i));
			}
			values.put("DAILYINDEX", builder.toString());
		} else {
			values.put("DAILYINDEX", "NONE");
		}

		values.put("ORIENTATION", Integer.valueOf(ci.screenOrientation));
		values.put("LOOKINSIDE", Integer.valueOf(ci.isLookInside ? 1 : 0));
		values.put("PERMISSION_HEAD", Integer.valueOf(ci.lookInsideFirstPage));
		values.put("PERMISSION_TAIL", Integer.valueOf(ci.lookInsideLastPage));
		values.put("DOWNLOADED_DATE", dateFormat.format(ci.date));

		// Updates by CID first and inserts only when nothing was updated. The result is false only
		// when the update changed no row and the insert then returned -1.
		int result = db.update("DOWNLOAD_LIST", values, "CID=?", new String[]{String.valueOf(ci.contentId)});
		return !(result == 0 && -1L == db.insert("DOWNLOAD_LIST", "", values));
	}

	/**
	 * Passes SQLException on, so callers' catch blocks see a failure from here.
	 */
	private static boolean writeBookmarkNumber(SQLiteDatabase db, String cid, int number) {
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			values.put("CID", cid);
			values.put("NUMBER", Integer.valueOf(number));
			// Upsert keyed by CID; the insert runs only when no row was updated.
			if (db.update("BOOKMARK_NUMBER", values, "CID=?", new String[]{String.valueOf(cid)}) == 0) {
				db.insert("BOOKMARK_NUMBER", "", values);
			}
			result = true;
		} catch (SQLException e) {
			throw e;
		}
		return result;
	}

	/**
	 * Stores the date in the given column as milliseconds and sets CHANGED to 1, except for
	 * DOWNLOAD_DATE, which leaves CHANGED as it was. A new row gets only CID, this column and
	 * possibly CHANGED. Failures leave as SQLException; otherwise it returns true.
	 */
	private static boolean writeShelfDate(SQLiteDatabase db, String cid, String column, Date date) {
		ContentValues values = new ContentValues();
		values.put("CID", cid);
		values.put(column, Long.valueOf(date.getTime()));
		if (!column.equals("DOWNLOAD_DATE")) {
			values.put("CHANGED", Integer.valueOf(1));
		}
		if (db.update("SHELF_CONTENT_INFO", values, "CID=?", new String[]{String.valueOf(cid)}) == 0) {
			db.insert("SHELF_CONTENT_INFO", null, values);
		}
		return true;
	}

	/**
	 * Replaces the whole table with the given list. On SQLException it returns false, and
	 * saveBookshelves then ends the transaction without success, which rolls back the delete as
	 * well.
	 */
	private static boolean writeBookshelves(SQLiteDatabase db, ArrayList<Bookshelf> bookshelves) {
		try {
			db.delete("BOOKSHELF_INFO", null, null);
			for (Bookshelf bookshelf : bookshelves) {
				ContentValues values = new ContentValues();
				putBookshelfValues(values, bookshelf.uuid.toString(), bookshelf.title, bookshelf.subtitle,
						Bookshelf$SortType.indexOf(bookshelf.sortType), Bookshelf$ShelfType.indexOf(bookshelf.shelfType));
				db.insert("BOOKSHELF_INFO", null, values);
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	// Rewrites BOOKMARK_PAGE only when the given bookmarks differ from the stored ones.
	static boolean syncBookmarks(SQLiteDatabase db, List<BookMarkListItem> bookmarks) {
		// A different row count already means the set changed; the per-row check below runs only
		// when the counts match. The whole table is compared, so the list stands for the bookmarks
		// of every book.
		Cursor cursor = db.rawQuery("SELECT BID FROM BOOKMARK_PAGE", null);
		boolean changed;
		try {
			cursor.moveToFirst();
			changed = cursor.getCount() != bookmarks.size();
		} finally {
			cursor.close();
		}
		if (!changed) {
			for (BookMarkListItem item : bookmarks) {
				String bid = concatKey(item.cid, item.date);
				ArrayList<String> args = new ArrayList<>();
				args.add(bid);
				args.add(String.valueOf(item.cid));
				// Numbers and the date are embedded as quoted literals, while description and
				// pageRef use IS NULL when null, because a bound NULL never equals anything. With
				// description null and pageRef "p3", the query ends in BOOKMARK_DESCRIPTION IS
				// NULL and PAGEREF=?, with "p3" as the third argument.
				StringBuilder builder = new StringBuilder("SELECT BID FROM BOOKMARK_PAGE WHERE BID=? AND CID=? AND PAGE='")
						.append(item.page).append("' AND EX1='").append(item.ex1).append("' AND EX2='").append(item.ex2)
						.append("' AND EX3='").append(item.ex3).append("' AND BOOKMARK_DESCRIPTION");
				if (item.description == null) {
					builder.append(" IS NULL");
				} else {
					builder.append("=?");
					args.add(item.description);
				}
				builder.append(" AND BOOKMARK_DATE='").append(item.date).append("' AND PAGEREF");
				if (item.pageRef == null) {
					builder.append(" IS NULL");
				} else {
					builder.append("=?");
					args.add(item.pageRef);
				}
				builder.append(";");
				Cursor bookmarkCursor = db.rawQuery(builder.toString(), args.toArray(new String[args.size()]));
				int count;
				try {
					bookmarkCursor.moveToFirst();
					count = bookmarkCursor.getCount();
				} finally {
					bookmarkCursor.close();
				}
				// The first bookmark without an identical row is enough to rewrite the table, so
				// the remaining items are not checked.
				if (count == 0) {
					changed = true;
					break;
				}
			}
		}
		// replaceBookmarks deletes every row and writes the list inside the caller's transaction.
		if (changed) {
			replaceBookmarks(db, bookmarks);
		}
		return changed;
	}

	/**
	 * Appends rows to bookmarks and returns the row count; a null cid reads the bookmarks of every
	 * book. Null columns leave the fields as the BookMarkListItem constructor set them.
	 */
	static int queryBookmarks(SQLiteDatabase db, List<BookMarkListItem> bookmarks, String cid) {
		Cursor cursor = cid != null
				? db.rawQuery("SELECT CID,PAGE,EX1,EX2,EX3,BOOKMARK_DESCRIPTION,BOOKMARK_DATE,PAGEREF FROM BOOKMARK_PAGE WHERE CID=?;",
						new String[]{cid})
				: db.rawQuery("SELECT CID,PAGE,EX1,EX2,EX3,BOOKMARK_DESCRIPTION,BOOKMARK_DATE,PAGEREF FROM BOOKMARK_PAGE;", null);
		try {
			cursor.moveToFirst();
			int count = cursor.getCount();
			if (count <= 0) {
				return 0;
			}
			do {
				BookMarkListItem item = new BookMarkListItem();
				if (!cursor.isNull(0))
					item.cid = cursor.getString(0);
				if (!cursor.isNull(1))
					item.page = cursor.getInt(1);
				if (!cursor.isNull(2))
					item.ex1 = cursor.getInt(2);
				if (!cursor.isNull(3))
					item.ex2 = cursor.getInt(3);
				if (!cursor.isNull(4))
					item.ex3 = cursor.getInt(4);
				if (!cursor.isNull(5))
					item.description = cursor.getString(5);
				if (!cursor.isNull(6))
					item.date = cursor.getLong(6);
				if (!cursor.isNull(7))
					item.pageRef = cursor.getString(7);
				bookmarks.add(item);
			} while (cursor.moveToNext());
			return count;
		} finally {
			cursor.close();
		}
	}

	/**
	 * key and table are concatenated into the SQL, so key must be a column name. Returns null when
	 * no row matches, otherwise an open cursor that the caller must close.
	 */
	private Cursor queryShelfColumn(String table, String cid, String key) {
		Cursor cursor = helper.getReadableDatabase()
				.rawQuery("SELECT " + key + " FROM " + table + " WHERE CID= ?;", new String[]{cid});
		if (cursor.getCount() <= 0) {
			cursor.close();
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Starting at the cursor's current row, collects column 2 of consecutive rows whose CID
	 * matches and stops after that run. It does not move to the first row; getContentsList
	 * positions the cursor before calling.
	 */
	private static ArrayList<String> readCidListExact(Cursor cursor, String baseCid) {
		ArrayList<String> outCids = new ArrayList<>();
		if (cursor.getCount() != 0) {
			String cid = null;
			boolean matched = false;
			do {
				if (!cursor.isNull(1))
					cid = cursor.getString(1);
				if (cid != null && cid.equals(baseCid)) {
					if (!cursor.isNull(2))
						outCids.add(cursor.getString(2));
					matched = true;
				} else if (matched) {
					return outCids;
				}
			} while (cursor.moveToNext());
		}
		return outCids;
	}

	/**
	 * Returns false when either argument is null or no row was deleted. The delete joins whatever
	 * transaction db has open.
	 */
	static boolean deletePurchasedSubscriptionInfo(SQLiteDatabase db, String cid) {
		boolean result = true;
		if (db != null && cid != null) {
			if (db.delete("PURCHASED_SUBSCRIPTION_INFO", "CID=?", new String[]{cid}) <= 0) {
				result = false;
			}
		} else {
			Log.e("PUBLIS", "MGDatabaseManager#deletePurchasedSubscriptionInfo() Bad condition");
			result = false;
		}
		return result;
	}

	/**
	 * Pre-Honeycomb form of setContentsListItemWithSqlStatementMethod that writes the same columns
	 * through ContentValues. The result reflects only the main row; the tag group and sub content
	 * rows are replaced afterwards either way.
	 */
	private boolean setContentsListItemWithContentValues(SQLiteDatabase db, String table, MGOnlineContentsListItemForDBStore store) {
		boolean result = true;
		ContentValues values = new ContentValues();
		values.put("CID", store.cid);
		values.put("NAME", store.name);
		values.put("NAME2", store.name2);
		values.put("COVER_URL", store.coverUrl);
		values.put("COVER_TIMESTAMP", Long.valueOf(store.coverTimestamp));
		values.put("DESCRIPTION", store.description);
		values.put("DESCRIPTION2", store.description2);
		values.put("PRICE", store.price);
		values.put("CURRENCY", Integer.valueOf(store.currency));
		values.put("PURCHASED", Integer.valueOf(store.purchased ? 1 : 0));
		values.put("PURCHASED_IN_EXT_STORE", Integer.valueOf(store.purchasedInExtStore ? 1 : 0));
		values.put("CVER", store.cver);
		values.put("TAGS", store.tags);
		values.put("SERIES", store.series);
		values.put("VOLUME", Integer.valueOf(store.volume));
		values.put("AUTHOR", store.author);
		values.put("AUTHOR2", store.author2);
		values.put("RATING", Integer.valueOf(store.rating));
		values.put("GENRE", store.genre);
		values.put("PREVIEW", store.preview);
		values.put("PURCHASED_DAY", store.purchasedDay != null ? dateFormat.format(store.purchasedDay) : null);
		values.put("FREEPERIOD_START", store.freePeriodStart != null ? compactDateFormat.format(store.freePeriodStart) : null);
		values.put("FREEPERIOD_END", store.freePeriodEnd != null ? compactDateFormat.format(store.freePeriodEnd) : null);
		values.put("LOOKINSIDE", Integer.valueOf(store.lookInside ? 1 : 0));
		values.put("SORTCODE", Integer.valueOf(store.sortCode));
		values.put("DELIVER_START", store.deliverStart != null ? dateFormat.format(store.deliverStart) : null);
		values.put("PID", store.publisherId);
		values.put("PARENT_ID", !store.parentId.equals("PARENT_ID_NONE") ? store.parentId : null);
		values.put("AVAILABLE", Integer.valueOf(store.available ? 1 : 0));
		values.put("CONTENT_FORMAT", Integer.valueOf(store.contentFormat));
		values.put("V1PAGE", Integer.valueOf(store.v1Page));
		values.put("ITUNES_PRODUCT_TYPE", store.iTunesProductType);
		values.put("DELIVERED_BY_SUBSCRIPTION", Boolean.valueOf(store.deliveredBySubscription));
		String[] ids = {store.cid};
		if (db.update(table, values, "CID= ?", ids) == 0 && -1L == db.insert(table, "", values)) {
			result = false;
		}
		// Rows in every configured tag group table are deleted first, so a group missing from
		// store.tagGroups ends with no rows for this CID.
		for (SLIM_CONFIG$TagGroupType type : SLIM_CONFIG.tagGroups) {
			db.delete(tagGroupName(type), "CID= ?", ids);
		}
		if (store.tagGroups != null) {
			for (MGOnlineContentsListItem.TagGroup group : store.tagGroups) {
				insertTagGroupInfos(store.cid, tagGroupName(group.type), group.type.toString().toUpperCase(), group.infos);
			}
		}
		// Sub content rows are replaced the same way: every row for the CID is deleted, then the
		// new list is inserted.
		db.delete(SUB_CONTENTS_INFO, "CID= ?", ids);
		insertSubContents(db, store.cid, store.subContentIds);
		return result;
	}

	/**
	 * Always returns true; a failure leaves as SQLException from the delete or an insert.
	 */
	private static boolean replaceBookmarks(SQLiteDatabase db, List<BookMarkListItem> bookmarks) {
		db.delete("BOOKMARK_PAGE", null, null);
		if (!bookmarks.isEmpty()) {
			for (int i = 0; i < bookmarks.size(); i++) {
				writeBookmark(db, bookmarks.get(i));
			}
		}
		return true;
	}

	/**
	 * Rescans from the first row on every call. Rows are ordered by CID, so when the first row's
	 * CID already sorts after baseCid, as "B05" does after "B02", no row can match and null is
	 * returned. Otherwise it returns column 2 of the matching run, which is empty when baseCid has
	 * no rows.
	 */
	private static ArrayList<String> readCidListFrom(Cursor cursor, String baseCid) {
		if (baseCid != null && cursor != null && cursor.moveToFirst() && cursor.getCount() != 0 && !cursor.isNull(1)) {
			String first = cursor.getString(1);
			if (first != null && first.compareTo(baseCid) <= 0) {
				ArrayList<String> outCids = new ArrayList<>();
				boolean matched = false;
				do {
					String cid = !cursor.isNull(1) ? cursor.getString(1) : null;
					if (cid != null && cid.equals(baseCid)) {
						if (!cursor.isNull(2))
							outCids.add(cursor.getString(2));
						matched = true;
					} else if (matched) {
						return outCids;
					}
				} while (cursor.moveToNext());
				return outCids;
			}
		}
		return null;
	}

	/**
	 * Uses the same key as concatKey, the text of cid followed by the date. Returns true when a
	 * row was deleted.
	 */
	static boolean deleteBookmark(SQLiteDatabase db, BookMarkListItem item) {
		return db.delete("BOOKMARK_PAGE", "BID = ?", new String[]{item.cid + item.date}) > 0;
	}

	/**
	 * Returns null for a null or empty cid without querying, because queryContentsInfos would read
	 * every row for a null cid. Otherwise returns the first matching DOWNLOAD_LIST row, or null.
	 */
	final ContentsInfo queryContentsInfo(SQLiteDatabase db, String cid) {
		ContentsInfo info = null;
		if (cid != null && cid.length() != 0) {
			ArrayList<ContentsInfo> infos = new ArrayList<>();
			if (queryContentsInfos(db, infos, cid) > 0) {
				info = infos.get(0);
			}
		}
		return info;
	}

	/**
	 * Same scan as readCidListFrom, used on NEXT_CONTENTS_INFO: null when the first CID sorts
	 * after baseCid, otherwise the matching run, which may be empty.
	 */
	private static ArrayList<String> readCidListLoose(Cursor cursor, String baseCid) {
		if (baseCid != null && cursor != null && cursor.moveToFirst() && cursor.getCount() != 0 && !cursor.isNull(1)) {
			String first = cursor.getString(1);
			if (first != null && first.compareTo(baseCid) <= 0) {
				ArrayList<String> outCids = new ArrayList<>();
				boolean matched = false;
				do {
					String cid = !cursor.isNull(1) ? cursor.getString(1) : null;
					if (cid != null && cid.equals(baseCid)) {
						if (!cursor.isNull(2))
							outCids.add(cursor.getString(2));
						matched = true;
					} else if (matched) {
						return outCids;
					}
				} while (cursor.moveToNext());
				return outCids;
			}
		}
		return null;
	}

	/**
	 * Returns null, not an empty list, when the table has no rows.
	 */
	static List<String> queryResumePageCids(SQLiteDatabase db) {
		ArrayList<String> result = new ArrayList<>();
		Cursor cursor = db.rawQuery(new String("SELECT CID FROM RESUME_PAGE"), null);
		try {
			if (cursor.getCount() <= 0) {
				return null;
			}
			cursor.moveToFirst();
			do {
				if (!cursor.isNull(0)) {
					result.add(cursor.getString(0));
				}
			} while (cursor.moveToNext());
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Upsert keyed by concatKey. Returns true only when a new row was inserted; updating an
	 * existing bookmark returns false.
	 */
	static boolean writeBookmark(SQLiteDatabase db, BookMarkListItem item) {
		boolean inserted = false;
		String bid = concatKey(item.cid, item.date);
		ContentValues values = new ContentValues();
		values.put("BID", bid);
		values.put("CID", item.cid);
		values.put("PAGE", Integer.valueOf(item.page));
		values.put("EX1", Integer.valueOf(item.ex1));
		values.put("EX2", Integer.valueOf(item.ex2));
		values.put("EX3", Integer.valueOf(item.ex3));
		values.put("BOOKMARK_DESCRIPTION", item.description);
		values.put("BOOKMARK_DATE", item.date);
		values.put("PAGEREF", item.pageRef);
		if (db.update("BOOKMARK_PAGE", values, "BID=?", new String[]{bid}) == 0) {
			db.insert("BOOKMARK_PAGE", "", values);
			inserted = true;
		}
		return inserted;
	}

	/**
	 * A missing row gives page, ex1, ex2 and ex3 of -1 and an empty pageRef; loadResumePage
	 * returns other values when the query throws.
	 */
	static MGDatabaseManager$ResumePageData readResumePage(SQLiteDatabase db, String cid) {
		int page = -1;
		int ex1 = -1;
		int ex2 = -1;
		int ex3 = -1;
		String pageref = "";

		Cursor c = db.rawQuery("SELECT PAGE,EX1,EX2,EX3,PAGEREF FROM " + RESUME_PAGE + " WHERE CID=?",
				new String[]{String.valueOf(cid)});
		c.moveToFirst();
		if (0 < c.getCount()) {
			if (!c.isNull(0)) {
				page = c.getInt(0);
			}
			if (!c.isNull(1)) {
				ex1 = c.getInt(1);
			}
			if (!c.isNull(2)) {
				ex2 = c.getInt(2);
			}
			if (!c.isNull(3)) {
				ex3 = c.getInt(3);
			}
			if (!c.isNull(4)) {
				pageref = c.getString(4);
			}
		}

		c.close();
		return new MGDatabaseManager$ResumePageData(page, ex1, ex2, ex3, pageref);
	}

	/**
	 * Distinct CIDs in table order. The contains check keeps duplicates out, at a cost that grows
	 * with the square of the row count.
	 */
	static List<String> queryBookmarkCids(SQLiteDatabase db) {
		ArrayList<String> result = new ArrayList<>();
		Cursor cursor = db.rawQuery(new String("SELECT CID FROM BOOKMARK_PAGE;"), null);
		try {
			if (cursor.getCount() <= 0) {
				return result;
			}
			cursor.moveToFirst();
			do {
				if (!cursor.isNull(0)) {
					String cid = cursor.getString(0);
					if (!result.contains(cid)) {
						result.add(cid);
					}
				}
			} while (cursor.moveToNext());
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Takes its own reference, which keeps the helper used by syncResumePages open, and writes
	 * every pair in one transaction. Inside the transaction of syncResumePages its begin and end
	 * nest into that one, so an SQLException here ends the nested part without success and the
	 * outer transaction rolls back too. A null list returns false.
	 */
	private boolean saveResumePages(List<Pair<String, MGDatabaseManager$ResumePageData>> pages) {
		boolean result = false;
		open();
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			if (pages == null) {
				return result;
			}
			db.beginTransaction();
			try {
				for (Pair<String, MGDatabaseManager$ResumePageData> pair : pages) {
					writeResumePage(db, pair.first, pair.second);
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				return false;
			} finally {
				db.endTransaction();
			}
			result = true;
		} finally {
			close();
		}
		return result;
	}

	/**
	 * Looks for the value in the active contents table and, when there is no row or the value is
	 * null, in the alternate one. Returns null when cid or key is null or the alternate table has
	 * no row; the alternate table's cursor is returned even when its value is null.
	 */
	private Cursor queryShelfCursor(String cid, String key) {
		Cursor cursor;
		if (cid != null && key != null) {
			cursor = queryShelfColumn(getContentsTable(), cid, key);
			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isNull(0)) {
					return cursor;
				}
				cursor.close();
			}
			cursor = queryShelfColumn(getAlternateContentsTable(), cid, key);
		} else {
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Rows with a null UUID, NAME or DESCRIPTION are skipped; columns 3 and 4 hold the enum
	 * indexes written by putBookshelfValues.
	 */
	private static ArrayList<Bookshelf> queryBookshelves(SQLiteDatabase db) {
		ArrayList<Bookshelf> result = new ArrayList<>();
		Cursor cursor = db.rawQuery("SELECT * FROM BOOKSHELF_INFO", null);
		try {
			if (cursor.moveToFirst()) {
				do {
					if (!cursor.isNull(0) && !cursor.isNull(1) && !cursor.isNull(2)) {
						String uuid = cursor.getString(0);
						String name = cursor.getString(1);
						String description = cursor.getString(2);
						Bookshelf$SortType sortType = Bookshelf$SortType.fromIndex(cursor.getInt(3));
						Bookshelf$ShelfType shelfType = Bookshelf$ShelfType.fromIndex(cursor.getInt(4));
						result.add(new Bookshelf(uuid, name, description, sortType, shelfType, BookshelfDB.getInstance()));
					}
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	// Rewrites SHELF_CONTENT_INFO only when one of the given entries differs from the table.
	private boolean syncShelfContentsInfos(List<MGDatabaseManager$ShelfContentsInfo> infos) {
		// An entry matches only when CID, LAST_OPEN_DATE and FINISH_READING all match; the
		// download date and CHANGED are not compared. When one entry has no match,
		// replaceShelfContentsInfos rewrites the table inside this transaction.
		open();
		boolean changed = false;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				String query = new String("SELECT CID FROM SHELF_CONTENT_INFO WHERE CID = ? AND LAST_OPEN_DATE = ? AND FINISH_READING = ?");
				for (MGDatabaseManager$ShelfContentsInfo info : infos) {
					String lastOpenDate = Long.toString(info.lastOpenDate.getTime());
					String finishReading = Integer.toString(info.finishReading ? 1 : 0);
					Cursor cursor = db.rawQuery(query, new String[]{info.cid, lastOpenDate, finishReading});
					int count;
					try {
						count = cursor.getCount();
					} catch (SQLException e) {
						e.printStackTrace();
						continue;
					} finally {
						cursor.close();
					}
					if (count == 0) {
						changed = true;
						break;
					}
				}
				if (changed) {
					replaceShelfContentsInfos(infos);
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		} finally {
			close();
		}
		return changed;
	}

	/**
	 * Runs once per helper, from open(). The V1PAGE copy goes from the active to the alternate
	 * table, the purchase update and the item statements target the alternate table, and the
	 * download statements target the active table.
	 */
	private synchronized void compileStatements(SQLiteDatabase db) {
		insertFromDownloadStatement = db.compileStatement("INSERT INTO " + getAlternateContentsTable() + " SELECT * FROM "
				+ getContentsTable() + " WHERE " + getContentsTable() + ".V1PAGE=?;");
		updateContentsStatement = db.compileStatement("UPDATE " + getAlternateContentsTable()
				+ " SET PURCHASED = ?, PURCHASED_DAY = ?, PRICE = ?, CURRENCY = ?, PARENT_ID = ?, PURCHASED_IN_EXT_STORE = ?, DELIVERED_BY_SUBSCRIPTION = ? WHERE CID = ?;");
		insertContentsStatement = db.compileStatement(buildInsertContentsSql(getAlternateContentsTable()));
		updateContentsItemStatement = db.compileStatement(buildUpdateContentsSql(getAlternateContentsTable()));
		insertDownloadStatement = db.compileStatement(buildInsertContentsSql(getContentsTable()));
		updateDownloadStatement = db.compileStatement(buildUpdateContentsSql(getContentsTable()));
	}

	/**
	 * The given list becomes the whole table: every row is deleted and each entry is inserted with
	 * its own CHANGED flag.
	 */
	private boolean replaceShelfContentsInfos(List<MGDatabaseManager$ShelfContentsInfo> infos) {
		open();
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.delete("SHELF_CONTENT_INFO", null, null);
				for (MGDatabaseManager$ShelfContentsInfo info : infos) {
					ContentValues values = new ContentValues();
					values.put("CID", info.cid);
					values.put("DOWNLOAD_DATE", Long.valueOf(info.downloadDate.getTime()));
					values.put("LAST_OPEN_DATE", Long.valueOf(info.lastOpenDate.getTime()));
					values.put("FINISH_READING", Integer.valueOf(info.finishReading ? 1 : 0));
					values.put("CHANGED", Integer.valueOf(info.changed ? 1 : 0));
					db.insert("SHELF_CONTENT_INFO", null, values);
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			} finally {
				db.endTransaction();
			}
			return true;
		} finally {
			close();
		}
	}

	/**
	 * Writes every pair in one transaction; when called from syncBookmarkNumbers it joins that
	 * method's transaction.
	 */
	private boolean saveBookmarkNumbers(List<Pair<String, Integer>> numbers) {
		open();
		boolean result;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				for (Pair<String, Integer> pair : numbers) {
					writeBookmarkNumber(db, pair.first, pair.second.intValue());
				}
				db.setTransactionSuccessful();
				result = true;
			} catch (SQLException e) {
				e.printStackTrace();
				result = false;
			} finally {
				db.endTransaction();
			}
		} finally {
			close();
		}
		return result;
	}

	/**
	 * The SQLiteStatement path needs executeUpdateDelete, which exists from API 11; older devices
	 * take the ContentValues path.
	 */
	static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * 33 columns with CID last, in the order bindOnlineContentsItem binds them.
	 */
	private static String buildInsertContentsSql(String tableName) {
		return "INSERT INTO " + tableName
				+ " ( NAME, NAME2, COVER_URL, COVER_TIMESTAMP, DESCRIPTION, DESCRIPTION2, PRICE, CURRENCY, PURCHASED, PURCHASED_IN_EXT_STORE, CVER, TAGS, SERIES, VOLUME, AUTHOR, AUTHOR2, RATING, GENRE, PREVIEW, PURCHASED_DAY, FREEPERIOD_START, FREEPERIOD_END, LOOKINSIDE, SORTCODE, DELIVER_START, PID, PARENT_ID, AVAILABLE, CONTENT_FORMAT, V1PAGE, ITUNES_PRODUCT_TYPE, DELIVERED_BY_SUBSCRIPTION, CID ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? );";
	}

	/**
	 * Resets CHANGED to 0 on every row where it is set.
	 */
	private boolean clearShelfChangedFlags() {
		open();
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put("CHANGED", Integer.valueOf(0));
				db.update("SHELF_CONTENT_INFO", values, "CHANGED='1'", null);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			} finally {
				db.endTransaction();
			}
			return true;
		} finally {
			close();
		}
	}

	/**
	 * 32 SET columns plus WHERE CID, the same 33-parameter order as the insert, so
	 * bindOnlineContentsItem can fill either statement.
	 */
	private static String buildUpdateContentsSql(String tableName) {
		return "UPDATE " + tableName
				+ " SET NAME = ?, NAME2 = ?, COVER_URL = ?, COVER_TIMESTAMP = ?, DESCRIPTION = ?, DESCRIPTION2 = ?, PRICE = ?, CURRENCY = ?, PURCHASED = ?, PURCHASED_IN_EXT_STORE = ?, CVER = ?, TAGS = ?, SERIES = ?, VOLUME = ?, AUTHOR = ?, AUTHOR2 = ?, RATING = ?, GENRE = ?, PREVIEW = ?, PURCHASED_DAY = ?, FREEPERIOD_START = ?, FREEPERIOD_END = ?, LOOKINSIDE = ?, SORTCODE = ?, DELIVER_START = ?, PID = ?, PARENT_ID = ?, AVAILABLE = ?, CONTENT_FORMAT = ?, V1PAGE = ?, ITUNES_PRODUCT_TYPE = ?, DELIVERED_BY_SUBSCRIPTION = ? WHERE CID = ?;";
	}

	/**
	 * Never marks the transaction successful itself: the runner must call setTransactionSuccessful
	 * on db, or endTransaction rolls back everything it wrote. The runner's value is returned
	 * after the transaction ends and the reference is released.
	 */
	public final int runInTransaction(MGDatabaseManager$WriteTransactinableRunner runner) {
		open();
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			return runner.writeContentsToDb(db);
		} finally {
			db.endTransaction();
			close();
		}
	}

	/**
	 * Appends to outList and returns its size; a null cid loads every downloaded book.
	 */
	public final int loadContents(ArrayList<ContentsInfo> outList, String cid) {
		open();
		try {
			return queryContentsInfos(helper.getReadableDatabase(), outList, cid);
		} finally {
			close();
		}
	}

	/**
	 * Adds one entry per row where both columns are set, overwriting existing keys, and returns
	 * the number of entries added.
	 */
	public final int loadCoverTimestamps(HashMap<String, Long> map) {
		Cursor cursor = null;
		int result = 0;
		open();
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				cursor = db.rawQuery("SELECT CID, COVER_TIMESTAMP FROM DOWNLOADED_COVER_TIMESTAMP", null);
				if (cursor == null || !cursor.moveToFirst() || cursor.getCount() == 0) {
					return result;
				}
				do {
					if (!cursor.isNull(0) && !cursor.isNull(1)) {
						map.put(cursor.getString(0), cursor.getLong(1));
						result++;
					}
				} while (cursor.moveToNext());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return result;
		} finally {
			close();
		}
	}

	/**
	 * Returns 0 on SQLException, though rows read before the failure stay in bookmarks.
	 */
	public final int loadBookmarks(List<BookMarkListItem> bookmarks, String cid) {
		open();
		try {
			return queryBookmarks(helper.getReadableDatabase(), bookmarks, cid);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return 0;
	}

	/**
	 * Maps each CID to a small download record, and a null CVER becomes "1.0.0". The count grows
	 * per row, so a duplicate CID counts twice but is kept once in outMap.
	 */
	public final int loadDownloadedContents(Map<String, MGDownloadedContentsListItem> outMap) {
		open();
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			db.beginTransaction();
			Cursor cursor = null;
			int result = 0;
			try {
				cursor = db.rawQuery("SELECT CID,LOOKINSIDE,CVER FROM DOWNLOAD_LIST;", null);
				if (cursor.moveToFirst()) {
					do {
						String cid = !cursor.isNull(0) ? cursor.getString(0) : null;
						int lookInside = !cursor.isNull(1) ? cursor.getInt(1) : 0;
						String cver = !cursor.isNull(2) ? cursor.getString(2) : "1.0.0";
						MGDownloadedContentsListItem item = new MGDownloadedContentsListItem(cid, lookInside != 0, cver);
						outMap.put(item.contentId, item);
						result++;
					} while (cursor.moveToNext());
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.endTransaction();
			}
			return result;
		} finally {
			close();
		}
	}

	/**
	 * Reads one page of up to 70 catalogue rows ordered by CID, starting at offset, so offset 70
	 * gives rows 71 to 140. The page's first and last CID bound the queries on the tag group, sub
	 * content, previous and next tables, all ordered by CID, so those cursors can be walked
	 * alongside the main one. Returns how many items went into map, and 0 for an empty page or a
	 * null CID at either end.
	 */
	final int getContentsList(Map<String, MGOnlineContentsListItem> map, ReentrantReadWriteLock.ReadLock readLock,
			ReentrantReadWriteLock.WriteLock writeLock, int offset) {
		open();
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursorP = null;
			Cursor cursorN = null;
			ArrayList<Cursor> cursors = new ArrayList<>();
			db.beginTransaction();
			StringBuilder builder = new StringBuilder("SELECT * FROM ").append(getContentsTable()).append(" ORDER BY CID")
					.append(" LIMIT ").append(offset).append(",").append(70).append(";");
			Cursor cursorS = null;
			Cursor cursor = null;
			int count = 0;
			try {
				cursor = db.rawQuery(builder.toString(), null);
				// The last row is read first to get the upper CID of the range; the cursor then
				// goes back to the first row.
				if (!cursor.moveToLast()) {
					return 0;
				}
				if (cursor.isNull(0)) {
					Log.e("PUBLIS", "MGDatabaseManager:getContentsList() There is record with null content id in "
							+ getContentsTable());
					return 0;
				}
				String lastCid = cursor.getString(0);
				if (!cursor.moveToFirst()) {
					return 0;
				}
				if (cursor.isNull(0)) {
					Log.e("PUBLIS", "MGDatabaseManager:getContentsList() There is record with null content id in "
							+ getContentsTable());
					return 0;
				}
				String firstCid = cursor.getString(0);
				String[] range = {firstCid, lastCid};
				// One cursor per configured tag group, in the order of SLIM_CONFIG.tagGroups, so
				// index i here matches tagGroups[i] below.
				for (SLIM_CONFIG$TagGroupType type : SLIM_CONFIG.tagGroups) {
					Cursor cursorTagGroup = db.rawQuery("SELECT * FROM " + tagGroupName(type)
							+ " WHERE CID BETWEEN ? AND ? ORDER BY CID;", range);
					cursorTagGroup.moveToFirst();
					cursors.add(cursorTagGroup);
				}
				cursorS = db.rawQuery("SELECT * FROM " + SUB_CONTENTS_INFO + " WHERE CID BETWEEN ? AND ? ORDER BY CID;", range);
				cursorP = db.rawQuery("SELECT * FROM PREVIOUS_CONTENTS_INFO WHERE CID BETWEEN ? AND ? ORDER BY CID;", range);
				cursorN = db.rawQuery("SELECT * FROM NEXT_CONTENTS_INFO WHERE CID BETWEEN ? AND ? ORDER BY CID;", range);
				count = 0;
				while (true) {
					ArrayList<MGOnlineContentsListItem.TagGroup> tagGroups = new ArrayList<>();
					ArrayList<String> subCids = new ArrayList<>();
					if (!cursor.isNull(0)) {
						String cid = cursor.getString(0);
						for (int i = 0; i < cursors.size(); i++) {
							Cursor cursorTagGroup = cursors.get(i);
							// A tag cursor is consumed only when its current CID sorts at or
							// before this item's CID. readTagGroupInfos leaves it on the next
							// CID's first row; when nothing matched, the saved position is
							// restored so a later item can still match. An empty group is still
							// added to tagGroups.
							if (!cursorTagGroup.isBeforeFirst() && !cursorTagGroup.isAfterLast()
									&& !cursorTagGroup.isNull(1)) {
								String tagCid = cursorTagGroup.getString(1);
								if (cid != null && tagCid != null && cid.compareTo(tagCid) >= 0) {
									int pos = cursorTagGroup.getPosition();
									ArrayList<MGOnlineContentsListItem.TagGroupInfo> tags = readTagGroupInfos(cursorTagGroup, cid);
									if (tags.isEmpty()) {
										cursorTagGroup.moveToPosition(pos);
									}
									tagGroups.add(new MGOnlineContentsListItem.TagGroup(SLIM_CONFIG.tagGroups[i], tags));
								}
							}
						}
						// The sub content cursor restarts at its first row for every item, and
						// readCidListExact scans from there.
						cursorS.moveToFirst();
						if (!cursorS.isBeforeFirst() && !cursorS.isAfterLast()) {
							String subCid = !cursorS.isNull(1) ? cursorS.getString(1) : null;
							if (cid != null && subCid != null && cid.compareTo(subCid) >= 0) {
								subCids = readCidListExact(cursorS, cid);
							}
						}
						// Previous and next lists come from scans that restart at the first row on
						// each call; a null or empty list means the item has no rows in that
						// table.
						MGOnlineContentsListItem item = readOnlineContentsItem(cursor, tagGroups, subCids,
								readCidListFrom(cursorP, cid), readCidListLoose(cursorN, cid), readLock, writeLock);
						map.put(item.contentsId, item);
						count++;
						// Success is marked only after the last row. The transaction only covers
						// reads, so ending it without success changes no data.
						if (!cursor.moveToNext()) {
							db.setTransactionSuccessful();
							return count;
						}
					}
				}
			} catch (SQLException e) {
				// On SQLException the items already put into map stay there, and their count is
				// returned.
				e.printStackTrace();
				return count;
			} finally {
				if (cursor != null)
					cursor.close();
				if (cursorS != null)
					cursorS.close();
				if (cursorP != null)
					cursorP.close();
				if (cursorN != null)
					cursorN.close();
				for (Cursor c : cursors) {
					if (c != null)
						c.close();
				}
				db.endTransaction();
			}
		} finally {
			close();
		}
	}

	/**
	 * Null when the key was never set or was removed by setPreference with a null value.
	 */
	public final String getPreference(String key) {
		return getPreferences().getString(key, null);
	}

	/**
	 * Cancels any pending delayed close first, so a helper waiting to close is reused. A new
	 * helper is created and the statements compiled only when no reference is open and no helper
	 * exists.
	 */
	public final void open() {
		dbLock.lock();
		try {
			handler.removeCallbacks(closeRunnable);
			if (0 == openCount && null == helper) {
				helper = new MGDatabaseManager$MGDatabaseHelper(this, context);
				compileStatements(helper.getWritableDatabase());
			}
			openCount++;
		} finally {
			dbLock.unlock();
		}
	}

	/**
	 * Empties the table that contentsTableFlag does not currently name.
	 */
	final void clearAlternateContentsTable(SQLiteDatabase db) {
		db.delete(getAlternateContentsTable(), null, null);
	}

	/**
	 * Errors are printed and swallowed, and the caller gets no result.
	 */
	public final void saveContents(ContentsInfo ci) {
		open();
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				saveContentsInfo(db, ci);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		} finally {
			close();
		}
	}

	// mode 1 writes the bookmarks, any other mode deletes them.
	public final boolean updateBookmarks(int mode, ArrayList<BookMarkListItem> bookmarks) {
		boolean result = false;
		// An empty list returns false without opening the database.
		if (!bookmarks.isEmpty()) {
			open();
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				db.beginTransaction();
				try {
					if (mode == 1) {
						for (int i = 0; i < bookmarks.size(); i++) {
							writeBookmark(db, bookmarks.get(i));
						}
					} else {
						for (int i = 0; i < bookmarks.size(); i++) {
							deleteBookmark(db, bookmarks.get(i));
						}
					}
					db.setTransactionSuccessful();
					result = true;
				} catch (SQLException e) {
					Log.e("PUBLIS", "setBookMarkPageSafe error" + e.toString());
					result = false;
				} catch (Exception e) {
					Log.e("PUBLIS", "addBookMarkInfo error" + e.toString());
					result = false;
				} finally {
					db.endTransaction();
				}
			} finally {
				close();
			}
		}
		return result;
	}

	/**
	 * table must equal the current alternate or active name; any other name is logged and returns
	 * false. On API 11 and later the precompiled update runs first and the insert only when it
	 * changed no row, and bindings are cleared after each run because the statements are shared.
	 * This path returns true once the statements finish without throwing.
	 */
	final boolean setContentsListItemWithSqlStatementMethod(SQLiteDatabase db, String table, MGOnlineContentsListItemForDBStore store) {
		boolean result;
		if (isHoneycombOrLater()) {
			SQLiteStatement updateStatement;
			SQLiteStatement insertStatement;
			// The alternate name is checked first; the statements hold the names that were current
			// when the helper opened.
			if (table.equals(getAlternateContentsTable())) {
				updateStatement = updateContentsItemStatement;
				insertStatement = insertContentsStatement;
			} else {
				if (!table.equals(getContentsTable())) {
					Log.e("PUBLIS",
							"MGDatabaseManager:setContentsListItemWithSqlStatementMethod() invalid table name : " + table);
					return false;
				}
				updateStatement = updateDownloadStatement;
				insertStatement = insertDownloadStatement;
			}
			bindOnlineContentsItem(updateStatement, store);
			int updated = updateStatement.executeUpdateDelete();
			updateStatement.clearBindings();
			if (updated <= 0) {
				bindOnlineContentsItem(insertStatement, store);
				insertStatement.executeInsert();
				insertStatement.clearBindings();
			}
			String[] ids = {store.cid};
			for (SLIM_CONFIG$TagGroupType type : SLIM_CONFIG.tagGroups) {
				db.delete(tagGroupName(type), "CID= ?", ids);
			}
			if (store.tagGroups != null) {
				for (MGOnlineContentsListItem.TagGroup group : store.tagGroups) {
					insertTagGroupInfos(store.cid, tagGroupName(group.type), group.type.toString().toUpperCase(), group.infos);
				}
			}
			db.delete(SUB_CONTENTS_INFO, "CID= ?", ids);
			insertSubContents(db, store.cid, store.subContentIds);
			result = true;
		} else {
			result = setContentsListItemWithContentValues(db, table, store);
		}
		return result;
	}

	/**
	 * Changes the purchase columns of an existing row in the alternate table only and never
	 * inserts; returns true when a row with that CID was updated. The statement path accepts a
	 * null parentId, while the ContentValues path calls equals on it and needs it non-null.
	 */
	final boolean updatePurchaseStatus(SQLiteDatabase db, String cid, boolean purchased, Date purchasedDay, int currency,
			String price, String parentId, boolean purchasedInExtStore, boolean deliveredBySubscription) {
		boolean result;
		if (isHoneycombOrLater()) {
			SQLiteStatement statement = this.updateContentsStatement;
			statement.bindLong(1, purchased ? 1L : 0L);
			bindNullableString(statement, 2, purchasedDay == null ? null : dateFormat.format(purchasedDay));
			bindNullableString(statement, 3, price);
			statement.bindLong(4, currency);
			bindNullableString(statement, 5, "PARENT_ID_NONE".equals(parentId) ? null : parentId);
			statement.bindLong(6, purchasedInExtStore ? 1L : 0L);
			statement.bindLong(7, deliveredBySubscription ? 1L : 0L);
			bindNullableString(statement, 8, cid);
			int updated = this.updateContentsStatement.executeUpdateDelete();
			this.updateContentsStatement.clearBindings();
			result = updated > 0;
		} else {
			ContentValues values = new ContentValues();
			values.put("CID", cid);
			values.put("PURCHASED", Integer.valueOf(purchased ? 1 : 0));
			values.put("PURCHASED_DAY", purchasedDay != null ? dateFormat.format(purchasedDay) : null);
			values.put("PRICE", price);
			values.put("CURRENCY", Integer.valueOf(currency));
			values.put("PARENT_ID", parentId.equals("PARENT_ID_NONE") ? null : parentId);
			values.put("PURCHASED_IN_EXT_STORE", Integer.valueOf(purchasedInExtStore ? 1 : 0));
			values.put("DELIVERED_BY_SUBSCRIPTION", Integer.valueOf(deliveredBySubscription ? 1 : 0));
			String[] ids = {cid};
			result = db.update(getAlternateContentsTable(), values, "CID= ?", ids) > 0;
		}
		return result;
	}

	/**
	 * Upsert keyed by UUID; an SQLException rolls back and returns false.
	 */
	public final boolean saveBookshelf(Bookshelf bookshelf) {
		open();
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				putBookshelfValues(values, bookshelf.uuid.toString(), bookshelf.title, bookshelf.subtitle,
						Bookshelf$SortType.indexOf(bookshelf.sortType), Bookshelf$ShelfType.indexOf(bookshelf.shelfType));
				if (db.update("BOOKSHELF_INFO", values, "UUID=?", new String[]{bookshelf.uuid.toString()}) == 0) {
					db.insert("BOOKSHELF_INFO", null, values);
				}
				db.setTransactionSuccessful();
				return true;
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			} finally {
				db.endTransaction();
			}
		} finally {
			close();
		}
	}

	/**
	 * Single-entry form of saveBookmarkNumbers; an SQLException rolls back and returns false.
	 */
	public final boolean saveBookmarkNumber(String cid, int number) {
		open();
		boolean result;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				writeBookmarkNumber(db, cid, number);
				db.setTransactionSuccessful();
				result = true;
			} catch (SQLException e) {
				e.printStackTrace();
				result = false;
			} finally {
				db.endTransaction();
			}
		} finally {
			close();
		}
		return result;
	}

	/**
	 * Upsert of the cover timestamp, which loadCoverTimestamps reads back.
	 */
	public final boolean saveCoverTimestamp(String cid, long coverTimestamp) {
		open();
		boolean result;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put("CID", cid);
				values.put("COVER_TIMESTAMP", Long.valueOf(coverTimestamp));
				if (db.update("DOWNLOADED_COVER_TIMESTAMP", values, "CID=?", new String[]{String.valueOf(cid)}) == 0) {
					db.insert("DOWNLOADED_COVER_TIMESTAMP", null, values);
				}
				db.setTransactionSuccessful();
				result = true;
			} catch (SQLException e) {
				result = false;
			} finally {
				db.endTransaction();
			}
		} finally {
			close();
		}
		return result;
	}

	/**
	 * Null data returns false after opening, without writing anything. An SQLException is
	 * swallowed and also returns false.
	 */
	public final boolean saveResumePage(String cid, MGDatabaseManager$ResumePageData data) {
		boolean result = false;
		open();
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			if (data == null) {
				return result;
			}
			db.beginTransaction();
			try {
				writeResumePage(db, cid, data);
				db.setTransactionSuccessful();
				result = true;
			} catch (SQLException e) {
			} finally {
				db.endTransaction();
			}
		} finally {
			close();
		}
		return result;
	}

	/**
	 * A null value removes the key. commit writes synchronously and returns whether the write
	 * succeeded.
	 */
	public final boolean setPreference(String key, String value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		return editor.commit();
	}

	/**
	 * key is used as a column name, so only that column and CID are written; the other columns of
	 * an existing row keep their values.
	 */
	public final boolean saveLastModified(String cid, String key, String value) {
		open();
		boolean result;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put("CID", cid);
				values.put(key, value);
				if (db.update("LAST_MODIFIED", values, "CID=?", new String[]{String.valueOf(cid)}) == 0) {
					db.insert("LAST_MODIFIED", "", values);
				}
				db.setTransactionSuccessful();
				result = true;
			} catch (SQLException e) {
				result = false;
			} finally {
				db.endTransaction();
			}
		} finally {
			close();
		}
		return result;
	}

	/**
	 * Single-entry form of saveShelfDates; CHANGED is set unless key is DOWNLOAD_DATE.
	 */
	public final boolean saveShelfDate(String cid, String key, Date date) {
		open();
		boolean result;
		try {
			result = false;
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				writeShelfDate(db, cid, key, date);
				db.setTransactionSuccessful();
				result = true;
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		} finally {
			close();
		}
		return result;
	}

	/**
	 * deleteBookshelfContents commits in its own transaction first, and the inserts then run in a
	 * second one, so the two steps commit separately.
	 */
	public final boolean replaceBookshelfContents(String uuid, ArrayList<String> cids) {
		open();
		try {
			deleteBookshelfContents(uuid);
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				for (String cid : cids) {
					ContentValues values = new ContentValues();
					values.put("UUID", uuid);
					values.put("CID", cid);
					db.insert("BOOKSHELF_CONTENT_LIST", null, values);
				}
				db.setTransactionSuccessful();
				return true;
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			} finally {
				db.endTransaction();
			}
		} finally {
			close();
		}
	}

	/**
	 * Inserts one row per CID without checking for rows that already exist.
	 */
	public final boolean addBookshelfContents(String uuid, List<String> cids) {
		open();
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				for (String cid : cids) {
					ContentValues values = new ContentValues();
					values.put("UUID", uuid);
					values.put("CID", cid);
					db.insert("BOOKSHELF_CONTENT_LIST", null, values);
				}
				db.setTransactionSuccessful();
				return true;
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			} finally {
				db.endTransaction();
			}
		} finally {
			close();
		}
	}

	/**
	 * Sets CHANGED, so the book shows up in hasChangedShelfContents until clearShelfChangedFlags
	 * runs.
	 */
	public final boolean saveFinishReading(String cid, boolean finished) {
		open();
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put("CID", cid);
				values.put("FINISH_READING", Integer.valueOf(finished ? 1 : 0));
				values.put("CHANGED", Integer.valueOf(1));
				if (db.update("SHELF_CONTENT_INFO", values, "CID=?", new String[]{String.valueOf(cid)}) == 0) {
					db.insert("SHELF_CONTENT_INFO", null, values);
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			} finally {
				db.endTransaction();
			}
			return true;
		} finally {
			close();
		}
	}

	/**
	 * For each book already stored with LOOKINSIDE set, the incoming isLookInside is cleared
	 * before saving, which changes the caller's object: a stored 1 and an incoming true are
	 * written as 0. Any exception rolls back the whole list and returns false.
	 */
	public final boolean saveContentsList(ArrayList<ContentsInfo> infos) {
		open();
		boolean result;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				for (int i = 0; i < infos.size(); i++) {
					ContentsInfo stored = queryContentsInfo(db, infos.get(i).contentId);
					if (stored != null && stored.isLookInside) {
						infos.get(i).isLookInside = false;
					}
					saveContentsInfo(db, infos.get(i));
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				return false;
			} catch (Exception e) {
				return false;
			} finally {
				db.endTransaction();
			}
			result = true;
		} finally {
			close();
		}
		return result;
	}

	// Rewrites the resume pages only when one of the given entries differs from the table.
	public final boolean syncResumePages(List<Pair<String, MGDatabaseManager$ResumePageData>> pages) {
		boolean changed = false;
		open();
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			// A null list returns false with nothing written.
			if (pages == null) {
				return false;
			}
			db.beginTransaction();
			try {
				for (Pair<String, MGDatabaseManager$ResumePageData> pair : pages) {
					String cid = new String(pair.first);
					MGDatabaseManager$ResumePageData data = pair.second;
					ArrayList<String> args = new ArrayList<>();
					args.add(cid);
					args.add(String.valueOf(data.page));
					// An entry counts as stored when a row has the same CID, PAGE, EX1, EX2, EX3
					// and PAGEREF. The first entry without such a row triggers saveResumePages for
					// the whole list.
					StringBuilder builder = new StringBuilder("SELECT CID FROM RESUME_PAGE WHERE ").append("CID=?")
							.append(" AND PAGE=?")
							.append(" AND EX1='").append(data.ex1).append("' AND EX2='").append(data.ex2)
							.append("' AND EX3='").append(data.ex3).append("' AND PAGEREF");
					if (data.pageRef == null) {
						builder.append(" IS NULL");
					} else {
						builder.append("=?");
						args.add(data.pageRef);
					}
					builder.append(";");
					Cursor cursor = db.rawQuery(builder.toString(), args.toArray(new String[args.size()]));
					int count;
					try {
						cursor.moveToFirst();
						count = cursor.getCount();
					} catch (SQLException e) {
						e.printStackTrace();
						continue;
					} finally {
						cursor.close();
					}
					if (count == 0) {
						changed = true;
						break;
					}
				}
				// saveResumePages begins its own transaction, which nests inside this one and
				// commits with it.
				if (changed) {
					saveResumePages(pages);
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		} finally {
			close();
		}
		return changed;
	}

	/**
	 * Free-period columns are parsed with the eight-digit day format and every other key with
	 * dateFormat; a parse failure gives null. The value comes from the active contents table, or
	 * from the alternate one when the active table has none.
	 */
	public final Date loadShelfDate(String cid, String key) {
		Date result = null;
		open();
		try {
			Cursor cursor = queryShelfCursor(cid, key);
			if (cursor == null) {
				return result;
			}
			cursor.moveToFirst();
			try {
				if (!cursor.isNull(0)) {
					try {
						if ("FREEPERIOD_START".equals(key) || "FREEPERIOD_END".equals(key)) {
							return compactDateFormat.parse(cursor.getString(0));
						}
						result = dateFormat.parse(cursor.getString(0));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} finally {
				cursor.close();
			}
		} finally {
			close();
		}
		return result;
	}

	/**
	 * At zero the pending close is replaced rather than stacked, so the helper closes five seconds
	 * after the last release.
	 */
	public final void close() {
		dbLock.lock();
		try {
			openCount--;
			if (openCount == 0) {
				handler.removeCallbacks(closeRunnable);
				handler.postDelayed(closeRunnable, 5000L);
			}
		} finally {
			dbLock.unlock();
		}
	}

	/**
	 * Looks only in the alternate contents table.
	 */
	final boolean hasContents(String cid) {
		Cursor cursor = null;
		open();
		try {
			cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM " + getAlternateContentsTable() + " WHERE CID=?;",
					new String[]{String.valueOf(cid)});
			return cursor.getCount() > 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}

	/**
	 * Commits only when writeBookshelves returns true; otherwise the delete of the old shelves is
	 * rolled back.
	 */
	public final boolean saveBookshelves(ArrayList<Bookshelf> bookshelves) {
		open();
		boolean result;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			result = writeBookshelves(db, bookshelves);
			if (result) {
				db.setTransactionSuccessful();
			}
			db.endTransaction();
		} finally {
			close();
		}
		return result;
	}

	/**
	 * An empty list returns false and leaves the table unchanged, so this method cannot clear
	 * every bookmark. Otherwise it returns whether syncBookmarks rewrote the table.
	 */
	public final boolean setBookmarks(List<BookMarkListItem> bookmarks) {
		boolean result = false;
		if (!bookmarks.isEmpty()) {
			open();
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				db.beginTransaction();
				try {
					result = syncBookmarks(db, bookmarks);
					db.setTransactionSuccessful();
				} catch (SQLException e) {
					e.printStackTrace();
					result = false;
				} finally {
					db.endTransaction();
				}
			} finally {
				close();
			}
		}
		return result;
	}

	/**
	 * Writes the same column for many books in a single transaction; any SQLException rolls back
	 * the whole batch.
	 */
	public final boolean saveShelfDates(List<Pair<String, Date>> dates, String key) {
		open();
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				for (Pair<String, Date> pair : dates) {
					writeShelfDate(db, pair.first, key, pair.second);
				}
				db.setTransactionSuccessful();
				return true;
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			} finally {
				db.endTransaction();
			}
		} finally {
			close();
		}
	}

	/**
	 * Column 0 is skipped, and columns 1 to 7 map to the item fields in the order saveRssItems
	 * writes them. Returns the number of items appended, or 0 for a null list.
	 */
	public final int loadRssItems(ArrayList<RSSTextView$RssItem> items) {
		int count = 0;
		if (items != null) {
			open();
			try {
				Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM RSS_LIST;", null);
				if (cursor.moveToFirst()) {
					do {
						RSSTextView$RssItem item = new RSSTextView$RssItem();
						if (!cursor.isNull(1))
							item.title = cursor.getString(1);
						if (!cursor.isNull(2))
							item.description = cursor.getString(2);
						if (!cursor.isNull(3))
							item.link = cursor.getString(3);
						if (!cursor.isNull(4))
							item.pubDate = cursor.getString(4);
						if (!cursor.isNull(5))
							item.author = cursor.getString(5);
						if (!cursor.isNull(6))
							item.guid = cursor.getString(6);
						if (!cursor.isNull(7))
							item.type = cursor.getString(7);
						items.add(item);
						count++;
					} while (cursor.moveToNext());
				}
				cursor.close();
			} finally {
				close();
			}
		}
		return count;
	}

	/**
	 * Private preference file shared by getPreference and setPreference.
	 */
	final SharedPreferences getPreferences() {
		return context.getSharedPreferences("com.talbeza.android.sh_bleach.MGDatabaseManager", Context.MODE_PRIVATE);
	}

	/**
	 * A null cid is not rejected here: loadContents then reads every row and the first one is
	 * returned.
	 */
	public final ContentsInfo loadContentsInfo(String cid) {
		open();
		try {
			ArrayList<ContentsInfo> result = new ArrayList<>();
			return loadContents(result, cid) > 0 ? result.get(0) : null;
		} finally {
			close();
		}
	}

	/**
	 * Returns the column as text from the active contents table, falling back to the alternate
	 * one, or null.
	 */
	public final String loadShelfString(String cid, String key) {
		String result = null;
		open();
		try {
			Cursor cursor = queryShelfCursor(cid, key);
			if (cursor == null) {
				return result;
			}
			cursor.moveToFirst();
			try {
				if (!cursor.isNull(0)) {
					return cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		} finally {
			close();
		}
		return result;
	}

	/**
	 * Runs the comparison and rewrite, then clears every CHANGED flag, all inside one outer
	 * transaction that the nested calls join. Rows just written with changed set therefore end at
	 * 0 once this commits. Returns whether the table was rewritten.
	 */
	public final boolean saveShelfContentsInfos(List<MGDatabaseManager$ShelfContentsInfo> infos) {
		open();
		boolean result;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			result = false;
			try {
				result = syncShelfContentsInfos(infos);
				clearShelfChangedFlags();
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		} finally {
			close();
		}
		return result;
	}

	/**
	 * key is a column name concatenated into the SQL. Returns null when there is no row or the
	 * value is null.
	 */
	public final String loadLastModified(String cid, String key) {
		String result = null;
		open();
		try {
			Cursor cursor = helper.getReadableDatabase()
					.rawQuery("SELECT " + key + " FROM LAST_MODIFIED WHERE CID=?", new String[]{String.valueOf(cid)});
			cursor.moveToFirst();
			if (cursor.getCount() > 0 && !cursor.isNull(0)) {
				result = cursor.getString(0);
			}
			cursor.close();
		} finally {
			close();
		}
		return result;
	}

	public final List<String> loadBookmarkCids() {
		open();
		try {
			return queryBookmarkCids(helper.getReadableDatabase());
		} finally {
			close();
		}
	}

	/**
	 * Commits only when a row was deleted; with no row the empty transaction ends without success.
	 */
	public final void deleteDownloadEntry(String cid) {
		open();
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				if (db.delete("DOWNLOAD_LIST", "CID=?", new String[]{String.valueOf(cid)}) > 0) {
					db.setTransactionSuccessful();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		} finally {
			close();
		}
	}

	/**
	 * Works on a shallow copy, so changes to the caller's list during the write do not affect the
	 * loop. The table is emptied first; when an insert fails the loop stops and false is returned,
	 * but the transaction is still marked successful and keeps the rows written up to that point.
	 */
	public final boolean saveRssItems(ArrayList<RSSTextView$RssItem> items) {
		@SuppressWarnings("unchecked")
		ArrayList<RSSTextView$RssItem> copy = (ArrayList<RSSTextView$RssItem>) items.clone();
		open();
		boolean result = false;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.delete("RSS_LIST", null, null);
				result = true;
				for (RSSTextView$RssItem item : copy) {
					ContentValues values = new ContentValues();
					values.put("TITLE", item.title);
					values.put("DESCRIPTION", item.description);
					values.put("URL", item.link);
					values.put("PUBDATE", item.pubDate);
					values.put("AUTHOR", item.author);
					values.put("GUID", item.guid);
					values.put("CATEGORY", item.type);
					if (-1L == db.insert("RSS_LIST", null, values)) {
						result = false;
						break;
					}
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				return false;
			} finally {
				db.endTransaction();
			}
		} finally {
			close();
		}
		return result;
	}

	// Rewrites the bookmark numbers only when one of the given entries differs from the table.
	public final boolean syncBookmarkNumbers(List<Pair<String, Integer>> numbers) {
		// Compares each CID and NUMBER pair with the table. The first pair without an exact row
		// makes saveBookmarkNumbers write the whole list in a transaction nested in this one.
		open();
		boolean changed = false;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			// The transaction has already begun, so it is ended here before the early return.
			if (numbers == null) {
				db.endTransaction();
				return false;
			}
			try {
				String query = new String("SELECT CID FROM BOOKMARK_NUMBER WHERE CID = ? AND NUMBER = ?");
				for (Pair<String, Integer> pair : numbers) {
					Cursor cursor = db.rawQuery(query, new String[]{pair.first, Integer.toString(pair.second.intValue())});
					int count;
					try {
						cursor.moveToFirst();
						count = cursor.getCount();
					} catch (SQLException e) {
						e.printStackTrace();
						continue;
					} finally {
						cursor.close();
					}
					if (count == 0) {
						changed = true;
						break;
					}
				}
				if (changed) {
					saveBookmarkNumbers(numbers);
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		} finally {
			close();
		}
		return changed;
	}

	/**
	 * -1 when the book has no resume row, and 1 when the query throws.
	 */
	public final int loadResumePageNumber(String cid) {
		open();
		try {
			return loadResumePage(cid).page;
		} finally {
			close();
		}
	}

	/**
	 * Every UUID in BOOKSHELF_INFO_CHANGED, whatever its CHANGED value.
	 */
	public final ArrayList<String> loadChangedBookshelfUuids() {
		ArrayList<String> result = new ArrayList<>();
		open();
		try {
			Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT UUID FROM BOOKSHELF_INFO_CHANGED ", null);
			try {
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					do {
						result.add(cursor.getString(0));
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		} finally {
			close();
		}
		return result;
	}

	/**
	 * key names a column holding milliseconds. A missing row or a null value gives the epoch
	 * rather than null.
	 */
	public final Date loadShelfTimestamp(String cid, String key) {
		Date result = null;
		open();
		try {
			Cursor cursor = helper.getReadableDatabase()
					.rawQuery("SELECT " + key + " FROM SHELF_CONTENT_INFO WHERE CID=?", new String[]{String.valueOf(cid)});
			cursor.moveToFirst();
			if (cursor.getCount() > 0 && !cursor.isNull(0)) {
				result = new Date(cursor.getLong(0));
			}
			cursor.close();
			return result == null ? new Date(0L) : result;
		} finally {
			close();
		}
	}

	/**
	 * On SQLException returns page 1 with zero extras, unlike the -1 values readResumePage gives
	 * for a missing row.
	 */
	public final MGDatabaseManager$ResumePageData loadResumePage(String cid) {
		open();
		try {
			return readResumePage(helper.getReadableDatabase(), cid);
		} catch (SQLException e) {
			e.printStackTrace();
			return new MGDatabaseManager$ResumePageData(1, 0, 0, 0, "");
		} finally {
			close();
		}
	}

	/**
	 * Removes every changed-shelf mark, after which isBookshelfChanged reports false for every
	 * shelf.
	 */
	public final void clearChangedBookshelves() {
		open();
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				db.beginTransaction();
				db.delete("BOOKSHELF_INFO_CHANGED", null, null);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			close();
		}
	}

	public final ArrayList<Bookshelf> loadBookshelves() {
		open();
		try {
			return queryBookshelves(helper.getReadableDatabase());
		} finally {
			close();
		}
	}

	/**
	 * True only when a row exists with CHANGED equal to 1.
	 */
	public final boolean isBookshelfChanged(String uuid) {
		boolean result = true;
		open();
		try {
			Cursor cursor = helper.getReadableDatabase()
					.rawQuery("SELECT CHANGED FROM BOOKSHELF_INFO_CHANGED WHERE UUID=?", new String[]{String.valueOf(uuid)});
			try {
				cursor.moveToFirst();
				if (cursor.getCount() <= 0 || cursor.isNull(0) || cursor.getInt(0) != 1) {
					result = false;
				}
			} finally {
				cursor.close();
			}
		} finally {
			close();
		}
		return result;
	}

	/**
	 * Returns every row of SHELF_CONTENT_INFO, with the stored milliseconds turned back into
	 * dates.
	 */
	public final List<MGDatabaseManager$ShelfContentsInfo> loadShelfContentsInfos() {
		open();
		try {
			List<MGDatabaseManager$ShelfContentsInfo> result = new ArrayList<>();
			Cursor cursor = helper.getReadableDatabase()
					.rawQuery(new String("SELECT CID,DOWNLOAD_DATE,LAST_OPEN_DATE,FINISH_READING,CHANGED FROM SHELF_CONTENT_INFO"),
							null);
			try {
				if (cursor.getCount() <= 0) {
					return result;
				}
				cursor.moveToFirst();
				do {
					String cid = cursor.getString(0);
					Date downloadDate = new Date(cursor.getLong(1));
					Date lastOpenDate = new Date(cursor.getLong(2));
					boolean finishReading = cursor.getInt(3) != 0;
					boolean changed = cursor.getInt(4) != 0;
					result.add(new MGDatabaseManager$ShelfContentsInfo(cid, lastOpenDate, finishReading, changed, downloadDate));
				} while (cursor.moveToNext());
			} finally {
				cursor.close();
			}
			return result;
		} finally {
			close();
		}
	}

	/**
	 * Upsert that marks the shelf as changed until clearChangedBookshelves removes the mark.
	 */
	public final boolean setBookshelfChanged(String uuid) {
		open();
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put("UUID", uuid);
				values.put("CHANGED", Integer.valueOf(1));
				if (db.update("BOOKSHELF_INFO_CHANGED", values, "UUID=?", new String[]{String.valueOf(uuid)}) == 0) {
					db.insert("BOOKSHELF_INFO_CHANGED", null, values);
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			} finally {
				db.endTransaction();
			}
			return true;
		} finally {
			close();
		}
	}

	public final ArrayList<String> loadBookshelfContents(String uuid) {
		open();
		ArrayList<String> result;
		try {
			result = new ArrayList<>();
			Cursor cursor = helper.getWritableDatabase()
					.rawQuery("SELECT CID FROM BOOKSHELF_CONTENT_LIST WHERE UUID=?", new String[]{String.valueOf(uuid)});
			if (cursor.moveToFirst()) {
				do {
					result.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
			cursor.close();
		} finally {
			close();
		}
		return result;
	}

	/**
	 * True when any shelf content row has CHANGED set to 1.
	 */
	public final boolean hasChangedShelfContents() {
		open();
		boolean result = false;
		try {
			Cursor cursor = helper.getReadableDatabase()
					.rawQuery("SELECT CHANGED FROM SHELF_CONTENT_INFO WHERE CHANGED=1", null);
			if (cursor.getCount() > 0) {
				result = true;
			}
			cursor.close();
		} finally {
			close();
		}
		return result;
	}

	/**
	 * The CID with the greatest LAST_OPEN_DATE, or null when no row has one. The read runs in a
	 * transaction that is never marked successful, which changes nothing because it only reads.
	 */
	public final String loadLastOpenedCid() {
		open();
		SQLiteDatabase db = helper.getReadableDatabase();
		String cid = null;
		try {
			String query = new String("SELECT CID FROM SHELF_CONTENT_INFO WHERE LAST_OPEN_DATE IS NOT NULL ORDER BY LAST_OPEN_DATE DESC LIMIT 1");
			db.beginTransaction();
			Cursor cursor = db.rawQuery(query, null);
			try {
				cursor.moveToFirst();
				cid = cursor.getCount() > 0 && !cursor.isNull(0) ? cursor.getString(0) : null;
			} finally {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			close();
		}
		return cid;
	}

	/**
	 * Commits only when at least one row was deleted.
	 */
	public final void deleteBookshelfContents(String uuid) {
		open();
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				if (db.delete("BOOKSHELF_CONTENT_LIST", "UUID=?", new String[]{String.valueOf(uuid)}) > 0) {
					db.setTransactionSuccessful();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		} finally {
			close();
		}
	}

	/**
	 * Rows with a null CID are skipped, and a null date becomes the epoch.
	 */
	public final Map<String, Date> loadLastOpenDates() {
		open();
		try {
			Map<String, Date> result = new HashMap<>();
			Cursor cursor = helper.getReadableDatabase()
					.rawQuery(new String("SELECT CID,LAST_OPEN_DATE FROM SHELF_CONTENT_INFO"), null);
			try {
				if (!cursor.moveToFirst() || cursor.getCount() <= 0) {
					return result;
				}
				do {
					if (!cursor.isNull(0)) {
						Date date = cursor.isNull(1) ? new Date(0L) : new Date(cursor.getLong(1));
						result.put(cursor.getString(0), date);
					}
				} while (cursor.moveToNext());
			} finally {
				cursor.close();
			}
			return result;
		} finally {
			close();
		}
	}

	/**
	 * Upsert that sets CHANGED to 1 without touching the other columns of an existing row.
	 */
	public final boolean setShelfContentChanged(String cid) {
		open();
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put("CID", cid);
				values.put("CHANGED", Integer.valueOf(1));
				if (db.update("SHELF_CONTENT_INFO", values, "CID=?", new String[]{String.valueOf(cid)}) == 0) {
					db.insert("SHELF_CONTENT_INFO", null, values);
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			} finally {
				db.endTransaction();
			}
			return true;
		} finally {
			close();
		}
	}

	public final Date loadLastOpenDate(String cid) {
		return loadShelfTimestamp(cid, "LAST_OPEN_DATE");
	}

	/**
	 * CIDs whose FINISH_READING is 1; rows with a null CID or a null flag are skipped.
	 */
	public final List<String> loadFinishedCids() {
		open();
		try {
			ArrayList<String> result = new ArrayList<>();
			Cursor c = helper.getReadableDatabase()
					.rawQuery(new String("SELECT CID,FINISH_READING FROM SHELF_CONTENT_INFO"), null);
			try {
				if (c.getCount() <= 0) {
					return result;
				}
				c.moveToFirst();
				do {
					if (!c.isNull(0) && !c.isNull(1) && c.getInt(1) == 1) {
						result.add(c.getString(0));
					}
				} while (c.moveToNext());
			} finally {
				c.close();
			}
			return result;
		} finally {
			close();
		}
	}

	/**
	 * Returns contentsTableFlag under the read lock, so it waits while any holder of writeLock
	 * changes tables.
	 */
	final String getContentsTable() {
		readLock.lock();
		try {
			return contentsTableFlag;
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * True only when a row exists with FINISH_READING equal to 1.
	 */
	public final boolean isShelfFinished(String cid) {
		boolean result = true;
		open();
		try {
			Cursor cursor = helper.getReadableDatabase()
					.rawQuery("SELECT FINISH_READING FROM SHELF_CONTENT_INFO WHERE CID=?", new String[]{String.valueOf(cid)});
			cursor.moveToFirst();
			if (cursor.getCount() <= 0 || cursor.isNull(0) || cursor.getInt(0) != 1) {
				result = false;
			}
			cursor.close();
		} finally {
			close();
		}
		return result;
	}

	/**
	 * 0 when there is no row or the stored NUMBER is null.
	 */
	public final int loadBookmarkNumber(String cid) {
		int result = 0;
		open();
		try {
			Cursor cursor = helper.getReadableDatabase()
					.rawQuery("SELECT NUMBER FROM BOOKMARK_NUMBER WHERE CID=?", new String[]{String.valueOf(cid)});
			cursor.moveToFirst();
			if (cursor.getCount() > 0 && !cursor.isNull(0)) {
				result = cursor.getInt(0);
			}
			cursor.close();
		} finally {
			close();
		}
		return result;
	}

	/**
	 * "CONTENTS_LIST" gives "CONTENTS_LIST2"; any other value, including "CONTENTS_LIST2", gives
	 * "CONTENTS_LIST". contentsTableFlag must not be null.
	 */
	final String getAlternateContentsTable() {
		readLock.lock();
		try {
			return contentsTableFlag.equals(CONTENTS_TABLE_1) ? CONTENTS_TABLE_2 : CONTENTS_TABLE_1;
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * Walks every row, starting from before the first, with moveToNext. A start or expire date
	 * that fails to parse ends the walk and returns only the rows before it.
	 */
	public final List<PurchasedSubscriptionInfo> getPurchasedSubscriptionInfo() {
		Cursor cursor = null;
		List<PurchasedSubscriptionInfo> result = new ArrayList<>();
		open();
		try {
			cursor = helper.getWritableDatabase().rawQuery("SELECT * FROM PURCHASED_SUBSCRIPTION_INFO", null);
			while (cursor.moveToNext()) {
				int cidIndex = cursor.getColumnIndex("CID");
				int startDateIndex = cursor.getColumnIndex("START_DATE");
				int expireDateIndex = cursor.getColumnIndex("EXPIRE_DATE");
				String cid = cursor.getString(cidIndex);
				String startDateText = cursor.getString(startDateIndex);
				String expireDateText = cursor.getString(expireDateIndex);
				Date startDate;
				try {
					startDate = dateFormat.parse(startDateText);
				} catch (ParseException e) {
					e.printStackTrace();
					Log.e("PUBLIS",
							"MGDatabaseManager#getPurchasedSubscriptionInfo() Subscription start date parse error:" + e);
					return result;
				}
				Date expireDate;
				try {
					expireDate = dateFormat.parse(expireDateText);
				} catch (ParseException e) {
					e.printStackTrace();
					Log.e("PUBLIS",
							"MGDatabaseManager#getPurchasedSubscriptionInfo() Subscription expire date parse error:" + e);
					return result;
				}
				result.add(new PurchasedSubscriptionInfo(cid, startDate, expireDate));
			}
			return result;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}

	/**
	 * True only when a row for the content type has ALERTED equal to 1.
	 */
	public final boolean isDownloadAlerted(String contentType) {
		boolean result = true;
		open();
		try {
			Cursor cursor = helper.getReadableDatabase()
					.rawQuery("SELECT ALERTED FROM DOWNLOAD_ALERT WHERE CTYPE=?", new String[]{String.valueOf(contentType)});
			cursor.moveToFirst();
			if (cursor.getCount() <= 0 || cursor.isNull(0) || cursor.getInt(0) != 1) {
				result = false;
			}
			cursor.close();
		} finally {
			close();
		}
		return result;
	}

	/**
	 * Upsert keyed by CTYPE; returns false when an SQLException rolls back the write.
	 */
	public final boolean setDownloadAlerted(String contentType) {
		boolean result = true;
		open();
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put("CTYPE", contentType);
				values.put("ALERTED", Integer.valueOf(1));
				if (db.update("DOWNLOAD_ALERT", values, "CTYPE=?", new String[]{String.valueOf(contentType)}) == 0) {
					db.insert("DOWNLOAD_ALERT", "", values);
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				result = false;
			} finally {
				db.endTransaction();
			}
		} finally {
			close();
		}
		return result;
	}
}
