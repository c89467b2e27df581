/*
 * Reads a v1 title-information JSON file as a stream and turns its contents array into in-memory
 * list items and database rows. addV1ContentsList reads the array with Gson in batches of up to
 * PAGES_PER_BATCH entries. Each batch goes through updateContents, which calls parseContents to
 * build a list item and a store record per valid entry, then saveContents, which applies the $3
 * runner to the cache and the $4 runner inside a database transaction. Only the first batch runs
 * with retryWithClearing true, so the page's cached items and, when requested, the alternate table
 * are cleared once per file. The path empty_v1_json instead copies the page's existing rows
 * through $2, and any file that is opened is deleted however reading ends.
 */
package com.talbeza.android.sh_bleach.common;

import android.util.Log;

import com.talbeza.android.sh_bleach.util.SearchUtils;
import com.talbeza.android.util.DateUtils;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * タイトル情報JSON v1を処理するクラスです。
 */
class ContentsV1Tool {
	final MGContentsManager          contentsManager;
	final MGDatabaseManager          databaseManager;
	final OnlineContentsItemCache    itemCache;
	/**
	 * The Map<String, Object> type taken from $1. Gson uses it so each entry becomes a map in
	 * which JSON numbers arrive as Double and JSON arrays as lists, which explains the casts in
	 * parseContents.
	 */
	private final Type                      contentsListType;
	private final MGOnlineContentsListItem.CoverBitmapRendere coverBitmapRenderer;
	/**
	 * Handed, together with writeLock, to every list item built in parseContents.
	 */
	private final ReentrantReadWriteLock.ReadLock  readLock;
	private final ReentrantReadWriteLock.WriteLock writeLock;
	private final Gson                      gson;
	//1回の更新処理でまとめて扱うタイトル情報の件数
	private static final int PAGES_PER_BATCH = MGContentsManager.cacheSizeLimit;

	/**
	 * Creates the Gson instance and the entry map type once, so every entry in every batch is read
	 * with the same pair.
	 */
	ContentsV1Tool(MGContentsManager contentsManager,
	               MGDatabaseManager databaseManager,
	               OnlineContentsItemCache itemCache,
	               ReentrantReadWriteLock.ReadLock readLock,
	               ReentrantReadWriteLock.WriteLock  writeLock,
	               MGOnlineContentsListItem.CoverBitmapRendere  coverBitmapRenderer) {
		gson = new Gson();
		Type typeOfMap = new ContentsV1Tool$1(this).getType();
		contentsListType = typeOfMap;
		this.contentsManager = contentsManager;
		this.databaseManager = databaseManager;
		this.itemCache = itemCache;
		this.readLock  = readLock;
		this.writeLock = writeLock;
		this.coverBitmapRenderer = coverBitmapRenderer;
	}

	/**
	 * Handles one batch. It forces a garbage collection, sets the manager's selectedContentId to
	 * "1" under lastUpdateLock, and returns RESULT_CANCEL if the task was cancelled; otherwise it
	 * parses the batch and saves it. Cancellation is checked only here, once per batch, so a batch
	 * that has started runs to its end. Any result other than RESULT_OK, including RESULT_CANCEL,
	 * makes addV1ContentsList stop reading.
	 */
	private MGContentsManager$UpdateDbResult updateContents(ArrayList<Object> contentList, boolean useExclusive,
	                                                      MGTaskManager$Cancellable cancellable, final boolean deleteContentsTable, final int pageNumber,
	                                                      final ArrayList<String> downloadedContentsIds, final boolean retryWithClearing) {
		//パースする前にGCを実行する
		System.gc();
		synchronized (contentsManager.lastUpdateLock) {
			contentsManager.selectedContentId = "1";
		}

		Pattern p = MGContentsManager.getVersionPattern();
		// Used only for content_free_period, whose two halves are parsed with this pattern.
		final SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd");
		//'deliver_start_date'の解析に使用するフォーマット
		final SimpleDateFormat deliverStartDateFormat = DateUtils.createDateFormat();
		// itemList keeps one item per accepted entry in file order. storeList holds the matching
		// store records, keyed by content id.
		ArrayList<MGOnlineContentsListItem> itemList = new ArrayList<MGOnlineContentsListItem>();
		//DB保存用のコンテンツ情報(キーはコンテンツID)
		HashMap<String, MGOnlineContentsListItemForDBStore> storeList = new HashMap<String, MGOnlineContentsListItemForDBStore>();
		if (cancellable != null && cancellable.checkCancelled()) {
			Log.w("PUBLIS", "ContentsV1Tool : saveContents cancelled return UpdateDbResult.RESULT_CANCEL");
			return MGContentsManager$UpdateDbResult.RESULT_CANCEL;
		}
		parseContents(contentList, pageNumber, sd, deliverStartDateFormat, p, itemList, storeList);
		return saveContents(contentList, useExclusive, deleteContentsTable, pageNumber, downloadedContentsIds, retryWithClearing, itemList, storeList);
	}

	/**
	 * Applies a parsed batch in two steps. First the $3 runner updates the cache and moves
	 * purchase state into the store records. Only if it reports RESULT_OK does the $4 runner write
	 * storeList inside a database transaction; any other first-step result is returned at once and
	 * nothing is written.
	 */
	private MGContentsManager$UpdateDbResult saveContents(ArrayList<Object> contentList, boolean useExclusive, final boolean deleteContentsTable, final int pageNumber, final ArrayList<String> downloadedContentsIds, final boolean retryWithClearing, List<MGOnlineContentsListItem> itemList, final Map<String, MGOnlineContentsListItemForDBStore> storeList) {
		MGContentsManager$UpdateDbResult result = MGContentsManager$UpdateDbResult.RESULT_OK;
		int statusOfContentListAdd;
		// retryWithClearing becomes the runner's commitFlag and useExclusive becomes its
		// keepExisting flag. The runner removes from storeList the entries that must not be
		// written, so it has to run before the database step.
		ContentsV1Tool$3 addContentToListOperation = new ContentsV1Tool$3(this, retryWithClearing, pageNumber, itemList,
				downloadedContentsIds, useExclusive, storeList);
		// useExclusiveの場合はロックした状態でリストを操作する
		if (useExclusive) {
			statusOfContentListAdd = MGContentsManager.runOnContentsListLocked(addContentToListOperation);
		} else {
			statusOfContentListAdd = MGContentsManager.runOnContentsList(addContentToListOperation);
		}
		result = MGContentsManager$UpdateDbResult.valueOf(statusOfContentListAdd);
		if (result != MGContentsManager$UpdateDbResult.RESULT_OK) {
			return result;
		}
		// Here deleteContentsTable becomes commitFlag, retryWithClearing becomes useReplace, and
		// useExclusive becomes deleteFirst. Exclusive updates therefore also write to the contents
		// table whenever the alternate-table write returns true.
		ContentsV1Tool$4 addContentToDbOperation = new ContentsV1Tool$4(this, deleteContentsTable, retryWithClearing,
				storeList, useExclusive);
		result = contentsManager.runDatabaseTransaction(addContentToDbOperation);
		if (result == MGContentsManager$UpdateDbResult.RESULT_OK) {
			// Emptiness is judged on the raw contentList, not on itemList, so a batch whose
			// entries were all skipped in parseContents still returns RESULT_OK. Only the
			// empty-contents call from addV1ContentsList passes an empty list and gets
			// RESULT_OK_RECEIVE_CONTENT_EMPTY.
			if (contentList.isEmpty()) {
				result = MGContentsManager$UpdateDbResult.RESULT_OK_RECEIVE_CONTENT_EMPTY;
			} else {
				result = MGContentsManager$UpdateDbResult.RESULT_OK;
			}
		}
		return result;
	}

	/**
	 * Converts each raw entry map into an MGOnlineContentsListItem and an
	 * MGOnlineContentsListItemForDBStore. An entry is skipped with a warning, adding nothing to
	 * either output, in these cases: content_id, name, cover_url or thumbnail, price, or currency
	 * is missing or empty; android_product_id is empty, or absent on a priced entry; or, without
	 * sub_contents, latest_versions names no supported format. Values of the wrong JSON type, or
	 * non-numeric content_rating or volume strings, throw an exception that leaves this method and
	 * the whole read.
	 */
	private void parseContents(final ArrayList<Object> contentList,
	        final int pageNumber,
	        SimpleDateFormat sd,
	        SimpleDateFormat deliverStartDateFormat,
	        Pattern p,
	        ArrayList<MGOnlineContentsListItem> itemList,
	        HashMap<String, MGOnlineContentsListItemForDBStore> storeList) {
		for (Object o : contentList) {
			//タイトル情報1件
			Map<String, Object> entry = (Map<String, Object>) o;
			// コンテンツID(文字列)
			String contentId = null;
			// カバー画像またはサムネイルのURL(文字列)
			String thumnail = null;
			// カバー画像のタイムスタンプ
			long coverTimestamp = 0;
			// タイトル名(文字列)
			String title = null;
			// タイトル説明(文字列)
			String description = null;
			// 価格(文字列)
			String price = null;
			// シリアル
			String serial = null;
			// 著者名
			String author = null;
			// 著者名(読み)
			String author2 = null;
			// タイトル名(読み)
			String name2 = null;
			// レーティング
			int rating = 0;
			// 通貨(JPYなら0、それ以外は1)
			int currency = 0;
			// コンテンツジャンル
			String content_genre = null;
			// 説明2
			String summary = null;
			// プレビューURL
			String series = null;
			// itunes_product_type
			String language = null;
			// コンテンツバージョン
			String contentVersion = "1.0.0";
			// 無料期間
			Date freePeriodStart = null;
			Date freePeriodEnd = null;
			// フォーマット種別
			int logFlg = 1;
			// 巻数(数値)
			int volume = -1;
			// ユーザが購入処理を行った時に利用する
			String product_id = null;
			//保持するタグ情報
			ArrayList<MGOnlineContentsListItem.TagGroup> tagGroups = null;
			//配信開始日
			Date deliverStartDate = null;
			boolean isNew = true;
			ArrayList<String> subContentsIds = null;
			ArrayList<String> previousContents = null;
			ArrayList<String> nextContents = null;
			if (!entry.containsKey("content_id")) {
				Log.w("PUBLIS", "ContentsV1Tool : parseContents() contents id not found");
				continue;
			}
			contentId = (String) entry.get("content_id");
			if (contentId.length() == 0) {
				Log.w("PUBLIS", "ContentsV1Tool : parseContents() contents id lenght is 0");
				continue;
			}
			// Version checks apply only to entries without sub_contents. Entries with
			// sub_contents, or without latest_versions, keep contentVersion "1.0.0" and logFlg 1.
			if (!entry.containsKey("sub_contents")) {
				if (entry.containsKey("latest_versions")) {
					Map<String, Double> version_list = (Map<String, Double>) entry.get("latest_versions");
					String alternative_format = null;
					//サポートするフォーマットのうち最初に見つかったものを使う
					for (String format : SLIM_CONFIG.supportedFormats) {
						// Formats are tried in SLIM_CONFIG.supportedFormats order, so when the
						// entry lists several formats, the earliest one in that list wins.
						if (version_list.containsKey(format)) {
							alternative_format = format;
							break;
						}
					}
					if (alternative_format == null) {
						Log.w("PUBLIS", "ContentsV1Tool : parseContents() vformat == null");
						continue;
					} else {
						double version = 0;
						if (version_list.containsKey(alternative_format)) {
							version = version_list.get(alternative_format);
						} else {
							Log.w("PUBLIS", "ContentsV1Tool : parseContents() version == null");
							continue;
						}
						// The Double version is cut to an int before formatting, so any fractional
						// part is dropped. A null or empty formatted string skips the entry.
						contentVersion = MGContentsManager.formatVersionString((int) version, p);
						if ((contentVersion == null) || (contentVersion.length() == 0)) {
							Log.w("PUBLIS", "ContentsV1Tool : parseContents() content_vertion == null or lenght is 0");
							continue;
						}
						// The chosen format's code becomes logFlg, which is passed to the item and
						// stored as contentFormat.
						logFlg = MGContentsManager.formatToCode(alternative_format);
					}
				}
			}
			if (entry.containsKey("name")) {
				//タイトル名(文字列)
				title = (String) entry.get("name");
				if (title.length() == 0) {
					Log.w("PUBLIS", "ContentsV1Tool : parseContents() title lenght is 0");
					continue;
				}
			} else {
				Log.w("PUBLIS", "ContentsV1Tool : parseContents() title not found");
				continue;
			}
			if (entry.containsKey("description")) {
				//タイトル説明(文字列)
				description = (String) entry.get("description");
			}
			// cover_url takes precedence over thumbnail. An empty value under whichever key is
			// taken skips the entry rather than falling back to the other key.
			if (entry.containsKey("cover_url")) {
				//カバー画像URL
				thumnail = (String) entry.get("cover_url");
				if (thumnail.length() == 0) {
					Log.w("PUBLIS", "ContentsV1Tool : parseContents() content_cover_url's lenght is 0");
					continue;
				}
			} else if (entry.containsKey("thumbnail")) {
				//サムネイル画像URL
				thumnail = (String) entry.get("thumbnail");
				if (thumnail.length() == 0) {
					Log.w("PUBLIS", "ContentsV1Tool : parseContents() content_thumbnail's lenght is 0");
					continue;
				}
			} else {
				Log.w("PUBLIS", "ContentsV1Tool : parseContents() thumbnail not found");
				continue;
			}
			// カバー画像のタイムスタンプ
			if (entry.containsKey("cover_timestamp")) {
				String strCoverTime = (String) entry.get("cover_timestamp");
				coverTimestamp = DateUtils.parseTimestamp(strCoverTime);
			}
			// 価格
			if (entry.containsKey("price")) {
				// Gson delivers the number as a Double, so 300.0 becomes "300", 120.5 becomes
				// "120" and 0.0 becomes "0". That exact string decides the product-id rule further
				// down.
				price = Integer.toString(((Double) entry.get("price")).intValue());
			} else {
				Log.w("PUBLIS", "ContentsV1Tool : parseContents() content_price not found");
				continue;
			}
			// 通貨
			if (entry.containsKey("currency")) {
				String currencyString = (String) entry.get("currency");
				if (currencyString.length() == 0) {
					Log.w("PUBLIS", "ContentsV1Tool : parseContents() currrency's lenght is 0");
					continue;
				} else {
					currency = (currencyString.equals("JPY"))? 0 : 1;
				}
			} else {
				Log.w("PUBLIS", "ContentsV1Tool : parseContents() currrency not found");
				continue;
			}
			// Always created, even without a tags key, so the content-type search and the toArray
			// for the store record get a list, possibly empty.
			tagGroups = new ArrayList<MGOnlineContentsListItem.TagGroup>();
			if (entry.containsKey("tags")) {
				Map<String, Object> tagsContainer = (Map<String, Object>) entry.get("tags");
				List<String> tagNames = new ArrayList<String>(tagsContainer.keySet());
				// Groups are looked up in SLIM_CONFIG.tagGroups order, so tagGroups follows that
				// order rather than the JSON's. Tag groups in the JSON that the config does not
				// list are ignored.
				for (SLIM_CONFIG$TagGroupType key : SLIM_CONFIG.tagGroups) {
					//対象のタググループが存在するか調べる
					String tagGroupName = (SLIM_CONFIG$TagGroupType.PDF_SETTINGS.toString().equalsIgnoreCase(key.toString()))?"PDF_settings" : key.toString().toLowerCase();
					if (tagNames.contains(tagGroupName)) {
						ArrayList<MGOnlineContentsListItem.TagGroupInfo> infoList = new ArrayList<MGOnlineContentsListItem.TagGroupInfo>();
						Map tagValues = (Map) tagsContainer.get(tagGroupName);
						// On a tag count that is not a number the group is still added, with
						// whatever infoList holds at that point.
						try {
							contentsManager.buildTagGroups(tagValues, infoList);
						} catch (ClassCastException e1) {
							e1.printStackTrace();
						}
						tagGroups.add(new MGOnlineContentsListItem.TagGroup(key, infoList));
					}
				}
			}
			if (entry.containsKey("serial")) {
				//シリアル(文字列)
				serial = (String) entry.get("serial");
			}
			if (entry.containsKey("author")) {
				//著者名(文字列)
				author = (String) entry.get("author");
				if (author.length() == 0) {
					author = null;
				}
			}
			if (entry.containsKey("author2")) {
				//著者名(読み)(文字列)
				author2 = SearchUtils.normalize((String) entry.get("author2"));
			}
			// content_rating, and volume below, arrive as strings. Integer.valueOf throws
			// NumberFormatException on a non-numeric value, and addV1ContentsList turns that into
			// RESULT_NG for the whole file.
			if (entry.containsKey("content_rating")) {
				//レーティング(数値)
				rating = Integer.valueOf((String) entry.get("content_rating"));
			}
			if (entry.containsKey("name2")) {
				//タイトル名(読み)(文字列)
				name2 = SearchUtils.normalize((String) entry.get("name2"));
			}
			if (entry.containsKey("content_genre")) {
				//コンテンツジャンル
				content_genre = (String) entry.get("content_genre");
			}
			if (entry.containsKey("preview_url")) {
				//プレビューURL(文字列)
				series = (String) entry.get("preview_url");
			}
			if (entry.containsKey("description2")) {
				//説明(文字列)
				summary = (String) entry.get("description2");
			}
			if (entry.containsKey("content_free_period")) {
				// 無料期間(文字列)
				String free_period = (String) entry.get("content_free_period");
				// Splits on runs of hyphens, so "A-B" and "A--B" both give two parts. Any other
				// part count leaves both dates null.
				String[] free_term_list = free_period.split("[-]+");
				if (free_term_list.length == 2) {
					try {
						// If either half fails to parse, both dates are reset to null, so a record
						// never keeps a start without an end.
						freePeriodStart = sd.parse(free_term_list[0]);
						freePeriodEnd = sd.parse(free_term_list[1]);
					} catch (ParseException e) {
						e.printStackTrace();
						freePeriodStart = null;
						freePeriodEnd = null;
					}
				}
			}
			if (entry.containsKey("volume")) {
				//巻数(数値)
				volume = Integer.valueOf((String) entry.get("volume"));
			}
			// sort_code defaults to 0 and, like price, arrives as a Double whose fraction is
			// dropped.
			int sort_code = 0;
			if (entry.containsKey("sort_code")) {
				//ソートコード(数値)
				sort_code = ((Double) entry.get("sort_code")).intValue();
			}
			if (entry.containsKey("deliver_start_date")) {
				//配信開始時間
				try {
					// A malformed deliver_start_date only prints a stack trace. The entry is kept
					// with a null start date.
					deliverStartDate = deliverStartDateFormat.parse((String) entry.get("deliver_start_date"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (entry.containsKey("android_product_id")) {
				//プロダクトID(文字列)
				product_id = (String) entry.get("android_product_id");
				// Free entries may omit android_product_id: with price "0" the record gets a null
				// publisherId, while price 120.0 ("120") with no product id skips the entry. A
				// product id that is present but empty skips the entry whatever the price.
				if (product_id.length() == 0) {
					Log.w("PUBLIS", "ContentsV1Tool : parseContents() product_id's length is 0");
					continue;
				}
			} else if (!price.equals("0")) {
				Log.w("PUBLIS", "ContentsV1Tool : parseContents() price isn't 0 but product_id not found");
				continue;
			}
			if (entry.containsKey("itunes_product_type")) {
				//itunes商品種別
				language = (String) entry.get("itunes_product_type");
			}
			// The content type comes from the first info of the first CONTENT_TYPE group that has
			// any infos. Without such a group it stays none.
			MGOnlineContentsListItem.ContentsType type = MGOnlineContentsListItem.ContentsType.none;
			if (!tagGroups.isEmpty()) {
				for (MGOnlineContentsListItem.TagGroup tagGroup : tagGroups) {
					if (tagGroup.type == SLIM_CONFIG$TagGroupType.CONTENT_TYPE) {
						if ((tagGroup.infos != null) && (tagGroup.infos.length != 0)) {
							//配列の先頭を取得する
							type = MGOnlineContentsListItem.parseContentsType(tagGroup.infos[0].name);
							break;
						}
					}
				}
			}
			MGOnlineContentsListItem.AutoRenewable autoRenewable = MGOnlineContentsListItem.AutoRenewable.NONE;
			if (!tagGroups.isEmpty()) {
				for (MGOnlineContentsListItem.TagGroup tagGroup : tagGroups) {
					if (tagGroup.type == SLIM_CONFIG$TagGroupType.AUTO_RENEWABLE) {
						if ((tagGroup.infos != null) && (tagGroup.infos.length != 0)) {
							//配列の先頭を取得する
							autoRenewable = MGOnlineContentsListItem.parseAutoRenewable(tagGroup.infos[0].name);
							break;
						}
					}
				}
			}
			if (entry.containsKey("available")) {
				// available is read as a JSON boolean and defaults to true. It is stored both as
				// the item's isNew and as the record's available.
				isNew = (Boolean) entry.get("available");
			}
			boolean isFree = false;
			if (entry.containsKey("look_inside")) {
				// Only a look_inside value of 1, after any fraction is dropped, marks the entry
				// free; 0 or 2 leave it false.
				isFree = ((Double) entry.get("look_inside")).intValue() == 1;
			}
			if (entry.containsKey("sub_contents")) {
				//サブコンテンツのID
				subContentsIds = (ArrayList<String>) entry.get("sub_contents");
			}
			// Entries without parent_id get the literal "PARENT_ID_NONE", which also goes into the
			// store record.
			String parentId= "PARENT_ID_NONE";
			if (entry.containsKey("parent_id")) {
				//親コンテンツのID
				parentId = (String) entry.get("parent_id");
			}
			if (entry.containsKey("previous_contents")) {
				//前のコンテンツのID
				previousContents = (ArrayList<String>) entry.get("previous_contents");
			}
			if (entry.containsKey("next_contents")) {
				//次のコンテンツのID
				nextContents = (ArrayList<String>) entry.get("next_contents");
			}
			// pageNumber is given to every item of the batch, along with the shared renderer,
			// database manager and locks.
			MGOnlineContentsListItem rowcontent = new MGOnlineContentsListItem(contentId, title, name2,
					coverTimestamp, description, summary, price, currency, serial,
					volume, author, author2, rating, content_genre, sort_code, deliverStartDate, type,
					language, parentId, tagGroups, isNew, isFree, logFlg, pageNumber, coverBitmapRenderer,
					databaseManager, subContentsIds, previousContents, nextContents, readLock, writeLock);
			itemList.add(rowcontent);
			//DB保存用の情報
			MGOnlineContentsListItemForDBStore contentLocalDataForDBSotre = new MGOnlineContentsListItemForDBStore();
			contentLocalDataForDBSotre.cid = contentId;
			contentLocalDataForDBSotre.publisherId = product_id;
			contentLocalDataForDBSotre.iTunesProductType = language;
			contentLocalDataForDBSotre.parentId = parentId;
			contentLocalDataForDBSotre.name = title;
			contentLocalDataForDBSotre.name2 = name2;
			contentLocalDataForDBSotre.coverUrl = thumnail;
			contentLocalDataForDBSotre.coverTimestamp = coverTimestamp;
			contentLocalDataForDBSotre.description = description;
			contentLocalDataForDBSotre.description2 = summary;
			contentLocalDataForDBSotre.price = price;
			contentLocalDataForDBSotre.currency = currency;
			contentLocalDataForDBSotre.purchased = false;
			contentLocalDataForDBSotre.cver = contentVersion;
			contentLocalDataForDBSotre.tags = null;
			contentLocalDataForDBSotre.series = serial;
			contentLocalDataForDBSotre.volume = volume;
			contentLocalDataForDBSotre.author = author;
			contentLocalDataForDBSotre.author2 = author2;
			contentLocalDataForDBSotre.rating = rating;
			contentLocalDataForDBSotre.genre = content_genre;
			contentLocalDataForDBSotre.preview = series;
			contentLocalDataForDBSotre.purchasedDay = null;
			// 無料期間
			contentLocalDataForDBSotre.freePeriodStart = freePeriodStart;
			contentLocalDataForDBSotre.freePeriodEnd = freePeriodEnd;
			contentLocalDataForDBSotre.lookInside = isFree;
			contentLocalDataForDBSotre.sortCode = sort_code;
			// 配信開始日
			contentLocalDataForDBSotre.deliverStart = deliverStartDate;
			// tagGroups becomes an array here while tags stays null. The sub, previous and next id
			// arrays are set only when the JSON has those keys.
			contentLocalDataForDBSotre.tagGroups = tagGroups.toArray(new MGOnlineContentsListItem.TagGroup[0]);
			contentLocalDataForDBSotre.available = isNew;
			contentLocalDataForDBSotre.contentFormat = logFlg;
			contentLocalDataForDBSotre.v1Page = pageNumber;
			if (subContentsIds != null) {
				contentLocalDataForDBSotre.subContentIds = subContentsIds.toArray(new String[0]);
			}
			contentLocalDataForDBSotre.purchasedInExtStore = false;
			contentLocalDataForDBSotre.deliveredBySubscription = false;
			if (previousContents != null) {
				contentLocalDataForDBSotre.previousContentIds = previousContents.toArray(new String[0]);
			}
			if (nextContents != null) {
				contentLocalDataForDBSotre.nextContentIds = nextContents.toArray(new String[0]);
			}
			// Keyed by content id, so if a batch repeats an id, the later entry's record replaces
			// the earlier one while itemList keeps both items.
			storeList.put(contentId,contentLocalDataForDBSotre);
		}
	}

	/**
	 * Entry point. Returns RESULT_NG for a null path and handles the empty_v1_json path without
	 * reading any file. Otherwise it reads the root object, skips every key except contents, saves
	 * that array batch by batch, and returns the first non-OK batch result. Parse or I/O errors
	 * give RESULT_NG, and a file without a contents key yields RESULT_OK with nothing saved.
	 */
	final MGContentsManager$UpdateDbResult addV1ContentsList(String srcFilPath, boolean useExclusive,
	                                                 MGTaskManager$Cancellable cancellable, boolean deleteContentsTable, int pageNumber,
	                                                 ArrayList<String> downloadedContentsIds) {
		if (srcFilPath == null) {
			return MGContentsManager$UpdateDbResult.RESULT_NG;
		}
		if (srcFilPath.equals("empty_v1_json")) {
			//空のJSONを示すパスの場合はDB上のコンテンツのコピーのみ行う
			ContentsV1Tool$2 copyContentToDbOperation = new ContentsV1Tool$2(this, deleteContentsTable, pageNumber);
			// On RESULT_OK the result becomes RESULT_OK_RECEIVE_CONTENT_EMPTY, which is returned
			// instead; any other result passes through unchanged.
			MGContentsManager$UpdateDbResult result = contentsManager.runDatabaseTransaction(copyContentToDbOperation);
			if (result == MGContentsManager$UpdateDbResult.RESULT_OK) {
				result = MGContentsManager$UpdateDbResult.RESULT_OK_RECEIVE_CONTENT_EMPTY;
			}
			return result;
		}
		MGContentsManager$UpdateDbResult result = MGContentsManager$UpdateDbResult.RESULT_OK;
		JsonReader reader = null;
		boolean aborted = false;
		try {
			// JSONファイルを開く
			reader = new JsonReader(new BufferedReader(new FileReader(srcFilPath)));
			reader.beginObject();
			try {
				while (reader.hasNext()) {
					String rootNodeName = reader.nextName();
					if (rootNodeName.equals("json_version")) {
						//JSONのバージョン情報(読み飛ばす)
						reader.skipValue();
					} else if (rootNodeName.equals("languages")) {
						//言語識別子リスト(読み飛ばす)
						reader.skipValue();
					} else if (rootNodeName.equals("contents")) {
						//title情報JSON
						boolean retryWithClearing = true;
						// Stays true only when the contents array holds no entries, because the
						// first read in the batch loop clears it.
						boolean handleEmptyJson = true;
						MGContentsManager$UpdateDbResult batchResult = MGContentsManager$UpdateDbResult.RESULT_OK;
						reader.beginArray();
						try {
							while (reader.hasNext()) {
								// PAGES_PER_BATCH件ごとにまとめて処理するための配列
								ArrayList<Object> contentList = new ArrayList<Object>();
								// Reads at most PAGES_PER_BATCH entries before handing them on.
								// With a limit of 50 and 120 entries, the batches hold 50, 50 and
								// 20, and each is parsed and saved before the next is read.
								for (int i = 0; (i < PAGES_PER_BATCH) && reader.hasNext(); ++i) {
									handleEmptyJson = false;
									//１件のタイトル情報をMAP化
									Map<String, Object> entry = gson.fromJson(reader, contentsListType);
									contentList.add(entry);
								}
								batchResult = MGContentsManager$UpdateDbResult.RESULT_OK;
								// Both branches make the same call. The only difference is that
								// retryWithClearing is true for the first batch and false for
								// every later one, so clearing happens once per file.
								if (retryWithClearing) {
									batchResult = updateContents(contentList, useExclusive, cancellable, deleteContentsTable, pageNumber, downloadedContentsIds, retryWithClearing);
									retryWithClearing = false;
								} else {
									batchResult = updateContents(contentList, useExclusive, cancellable, deleteContentsTable, pageNumber, downloadedContentsIds, retryWithClearing);
								}
								// 致命的なエラーがあったときは中断する。
								if (batchResult != MGContentsManager$UpdateDbResult.RESULT_OK) {
									// aborted stops the finally blocks from calling endArray and
									// endObject, because the reader is left in the middle of the
									// array.
									aborted = true;
									break;
								}
							}
						} finally {
							if (!aborted) {
								reader.endArray();
							}
						}
						// A non-OK batch result, such as RESULT_CANCEL or RESULT_NG, is returned
						// directly. The outer finally still closes the reader and deletes the
						// file.
						if (batchResult != MGContentsManager$UpdateDbResult.RESULT_OK) {
							return batchResult;
						}
						// With an empty array, saveContents runs with empty lists and
						// retryWithClearing true. The page's cached items are removed, the
						// alternate table is cleared when deleteContentsTable is set, and on
						// success the result is RESULT_OK_RECEIVE_CONTENT_EMPTY.
						if (handleEmptyJson) {
							//contentsが空の場合は空のリストで保存処理を行う
							result = saveContents(new ArrayList<Object>(), useExclusive, deleteContentsTable, pageNumber, downloadedContentsIds, true, new ArrayList<MGOnlineContentsListItem>(), new HashMap<String, MGOnlineContentsListItemForDBStore>());
						}
					} else {
						//その他のキーは読み飛ばす
						reader.skipValue();
					}
				}
			} finally {
				if (!aborted) {
					reader.endObject();
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			result = MGContentsManager$UpdateDbResult.RESULT_NG;
		} catch (JsonIOException e2) {
			e2.printStackTrace();
			result = MGContentsManager$UpdateDbResult.RESULT_NG;
		} catch (IllegalStateException e3) {
			e3.printStackTrace();
			result = MGContentsManager$UpdateDbResult.RESULT_NG;
		} catch (IOException e4) {
			e4.printStackTrace();
			result = MGContentsManager$UpdateDbResult.RESULT_NG;
		} catch (ClassCastException e5) {
			e5.printStackTrace();
			result = MGContentsManager$UpdateDbResult.RESULT_NG;
		} catch (NumberFormatException e6) {
			e6.printStackTrace();
			result = MGContentsManager$UpdateDbResult.RESULT_NG;
		} finally {
			// Closing the JsonReader also closes the readers beneath it. A failure to close is
			// only logged and does not change the result.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
					Log.w("PUBLIS", "ContentsV1Tool :  addV1ContentsListAndDeleteDbIfNecessary() IOException" +
							" when JsonReaer closes.");
				}
			}
			//読み込みの成否に関わらずファイルを削除する
			MGFileManager.deleteFileAndBackup(srcFilPath);
		}
		// Holds RESULT_OK after all batches succeeded, whatever the empty-contents save returned
		// for an empty array, or RESULT_NG from a caught exception.
		return result;
	}
}
