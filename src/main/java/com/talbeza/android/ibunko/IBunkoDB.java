/*
 * Opens an SQLite database file at a given path through SQLiteOpenHelper and lets subclasses run
 * raw SQL one row at a time. The constructor opens a writable handle at once and keeps it in the
 * protected field that query reads, so queries work as soon as construction ends. The static
 * copyAssetToFile can place a bundled asset at that path before a helper opens it. The version is
 * fixed at 1 and onCreate and onUpgrade are empty, so the helper itself never creates or changes
 * tables.
 */
package com.talbeza.android.ibunko;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class IBunkoDB extends SQLiteOpenHelper
{
    protected SQLiteDatabase database;

    public IBunkoDB(Context context, String databasePath) {
        super(context, databasePath, null, 1);
        // Opening here means that a file missing at this point is created empty, because onCreate
        // adds nothing to it.
        this.database = getWritableDatabase();
    }

    // Copies the asset to the given path only when no file exists there yet
    public static boolean copyAssetToFile(Context context, String assetPath, String fileName) throws IOException {
        boolean newFileCreated = false;

        AssetManager assetManager = context.getResources().getAssets();
        File targetFile = new File(fileName);
        if (!targetFile.exists()) {
            File parentDirectory = targetFile.getParentFile();
            if (!parentDirectory.exists()) {
                parentDirectory.mkdirs();
            }
            // The loop below runs once, because the list holds only assetPath.
            String[] assetNames = new String []{assetPath};
            byte[] buffer = new byte [1024];

            try (OutputStream outputStream = new FileOutputStream(fileName)) {
                for (String assetName : assetNames) {
                    try (InputStream inputStream = assetManager.open(assetName)) {
                        int bytesRead;

                        while (-1 != (bytesRead = inputStream.read(buffer))) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                    }
                }
            } catch (IOException e) {
                // A partial file would pass for a copy on the next call.
                targetFile.delete();
                throw e;
            }
            // Reached only after a full copy, so the method returns true only when it wrote the
            // file, and false when any file already existed, whatever its contents.
            newFileCreated = true;
        }
        return newFileCreated;
    }

    /**
     * Binds args, walks every row in order and hands each one to listener together with
     * matchedObjects, which the listener fills. The listener's boolean result is ignored, so it
     * cannot stop the loop early. The method returns false only when rawQuery gives a null cursor;
     * a query with zero rows still returns true.
     */
    public final boolean query(String sql, IBunkoDB$QueryListener listener, ArrayList<?> matchedObjects, String ... args) {
        boolean success = false;
        // rawQuery does not accept null bind arguments
        for (int i = 0; i < args.length; i++) {
            // Replaces entries in place, so a caller that passes its own array sees the empty
            // strings afterwards.
            args[i] = args[i] != null ? args[i] : "";
        }
        Cursor cursor = this.database.rawQuery(sql, args);
        if (cursor != null) {
            // On an empty result getCount is 0, so the loop body never runs.
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                listener.onRow(matchedObjects, cursor);
                cursor.moveToNext();
            }
            cursor.close();
            success = true;
        }
        return success;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }
}
