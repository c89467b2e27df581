package com.talbeza.android.sh_bleach.common;

import android.database.sqlite.SQLiteDatabase;

/**
 * MGDatabaseManager.runInTransaction の中で書き込みを行う処理.
 */
public interface MGDatabaseManager$WriteTransactinableRunner {
    /** db への書き込み. 成功させる場合は db.setTransactionSuccessful() を呼ぶこと. */
    int writeContentsToDb(SQLiteDatabase db);
}
