/*
 * Copies one page's existing rows from the contents table into the alternate table inside a
 * database transaction, for a v1 file that carried no contents. When commitFlag is set, the
 * alternate table is emptied first. Any SQLException turns the result into RESULT_NG.
 */
package com.talbeza.android.sh_bleach.common;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * 空のJSONを受け取った場合のDB更新処理です。
 */
class ContentsV1Tool$2 implements MGDatabaseManager$WriteTransactinableRunner {
	final ContentsV1Tool tool;
	final boolean commitFlag;
	final int pageNumber;

	ContentsV1Tool$2(ContentsV1Tool tool, boolean z, int i) {
		this.tool = tool;
		commitFlag = z;
		this.pageNumber = i;
	}

	@Override
	public final int writeContentsToDb(SQLiteDatabase db) {
		boolean successAddingDb = true;
		try {
			if (commitFlag) {
				tool.databaseManager.clearAlternateContentsTable(db);
			}
			// Pages 0 and -1 copy nothing. For page 3, for example, every contents-table row whose
			// V1PAGE is 3 is inserted into the alternate table.
			if ((pageNumber != 0) && (pageNumber != -1)) {
				// 該当ページのコンテンツを代替テーブルにコピーする
				MGDatabaseManager manager = tool.databaseManager;
				// Newer platforms reuse the prepared insertFromDownloadStatement with the page
				// bound as its first argument. Older ones run an insert-select built as a string
				// with the page number inlined.
				if (MGDatabaseManager.isHoneycombOrLater()) {
					MGDatabaseManager.bindFirstArgument(manager.insertFromDownloadStatement, pageNumber);
					manager.insertFromDownloadStatement.executeInsert();
					// Clearing the bindings leaves the shared statement without a page value for
					// its next use.
					manager.insertFromDownloadStatement.clearBindings();
				} else {
					db.execSQL("insert into " + manager.getAlternateContentsTable() + " select * from "
							+ manager.getContentsTable() + " where " + manager.getContentsTable() + ".V1PAGE="
							+ pageNumber + ";");
				}
			}
			// Reached only if every step succeeded. A caught SQLException skips this call, so the
			// transaction is not marked successful.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			successAddingDb = false;
			Log.e("PUBLIS", "ContentsV1Tool : addContentToDbOperation from copyContentItem SQLException received" + e);
		}
		int sucessFlgForContents = 0;
		if (successAddingDb) {
			sucessFlgForContents = 1;
		}
		return sucessFlgForContents == 1
				? MGContentsManager$UpdateDbResult.getIntegerValue(MGContentsManager$UpdateDbResult.RESULT_OK)
				: MGContentsManager$UpdateDbResult.getIntegerValue(MGContentsManager$UpdateDbResult.RESULT_NG);
	}
}
