/*
 * Writes every queued store record inside a database transaction. The alternate table is cleared
 * first only when both commitFlag and useReplace are set. With deleteFirst, each record goes to
 * the alternate table and, when that write returns true, to the contents table as well; otherwise
 * it goes to the alternate table only. An SQLException stops the loop and yields RESULT_NG without
 * marking the transaction successful.
 */
package com.talbeza.android.sh_bleach.common;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;

/**
 * 解析したコンテンツをDBに保存する処理です。
 */
class ContentsV1Tool$4 implements MGDatabaseManager$WriteTransactinableRunner {
	final ContentsV1Tool tool;
	final boolean commitFlag;
	final boolean useReplace;
	final Map storeMap;
	final boolean deleteFirst;

	ContentsV1Tool$4(ContentsV1Tool tool, boolean z, boolean z1, Map map, boolean z2) {
		this.tool = tool;
		commitFlag = z;
		useReplace = z1;
		storeMap = map;
		deleteFirst = z2;
	}

	@Override
	public final int writeContentsToDb(SQLiteDatabase db) {
		boolean successDbAdd = true;
		try {
			if (commitFlag && useReplace) {
				tool.databaseManager.clearAlternateContentsTable(db);
			}
			Iterator<MGOnlineContentsListItemForDBStore> storeContentsLocalDataIterator = storeMap.values().iterator();
			// The do-while with its break walks storeMap's values once, in the map's iteration
			// order.
			do {
				if (!storeContentsLocalDataIterator.hasNext()) {
					break;
				}
				MGOnlineContentsListItemForDBStore storeContentsLocalData = storeContentsLocalDataIterator.next();
				if (deleteFirst) {
					// 代替テーブルへの保存に成功した場合はコンテンツテーブルにも保存する
					MGDatabaseManager te = tool.contentsManager.databaseManager;
					if (te.setContentsListItemWithSqlStatementMethod(db, te.getAlternateContentsTable(), storeContentsLocalData)) {
						te.setContentsListItemWithSqlStatementMethod(db, te.getContentsTable(), storeContentsLocalData);
					}
					continue;
				}
				MGDatabaseManager insertContentsEntry = tool.contentsManager.databaseManager;
				insertContentsEntry.setContentsListItemWithSqlStatementMethod(db, insertContentsEntry.getAlternateContentsTable(), storeContentsLocalData);
			} while (true);
			// Marked successful only after every record has been written.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			successDbAdd = false;
			Log.e("PUBLIS", "ContentsV1Tool : addContentToDbOperation SQLException received" + e);
		}
		int sucessFlg = 0;
		if (successDbAdd) {
			sucessFlg = 1;
		}
		return sucessFlg == 1
				? MGContentsManager$UpdateDbResult.getIntegerValue(MGContentsManager$UpdateDbResult.RESULT_OK)
				: MGContentsManager$UpdateDbResult.getIntegerValue(MGContentsManager$UpdateDbResult.RESULT_NG);
	}
}
