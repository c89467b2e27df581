/*
 * Keeps one lazily created database, opened after copying the uc0213.db asset into the app's
 * databases directory, and looks up the uc values stored for a kuten string in its map table.
 */
package com.talbeza.android.nfbookreader.aozora;

import android.content.Context;
import android.database.Cursor;

import com.talbeza.android.ibunko.IBunkoDB;
import com.talbeza.android.ibunko.IBunkoDB$QueryListener;

import java.io.IOException;
import java.util.ArrayList;

public class JISX0213UnicodeDB extends IBunkoDB {

    private static JISX0213UnicodeDB instance = null;

    private JISX0213UnicodeDB(Context context) {
        super(context, "uc0213.db");
    }

    public static JISX0213UnicodeDB getInstance(Context context) {
        // Later calls return the cached instance without copying the asset again.
        if (JISX0213UnicodeDB.instance != null) {
            return JISX0213UnicodeDB.instance;
        }

        String dbPath = "/data/data/" + context.getPackageName() + "/databases/uc0213.db";
        JISX0213UnicodeDB db;

        try {
            // The asset is copied before the database is opened; on IOException null is returned
            // and nothing is cached, so the next call tries again.
            copyAssetToFile(context, "uc0213.db", dbPath);
            db = new JISX0213UnicodeDB(context);
            JISX0213UnicodeDB.instance = db;
        } catch (IOException e) {
            return null;
        }
        return db;
    }

    public final ArrayList<Integer> findUnicodes(String kuten){
        ArrayList<Integer> results = new ArrayList<Integer>();
        // The listener casts the list handed to it back to the results list and appends column 0
        // of each row, so results starts empty and only grows through onRow.
        IBunkoDB$QueryListener ql = new IBunkoDB$QueryListener() {
            @Override
            public boolean onRow(ArrayList<?> aQuery, Cursor c) {
                @SuppressWarnings("unchecked")
                ArrayList<Integer> res = (ArrayList<Integer>)aQuery;
                res.add(c.getInt(0));
                return true;
            }
        };
        query("select uc from map where kuten=?", ql, results, kuten);
        return results;
    }
}
