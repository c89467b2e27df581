/*
 * Callback that IBunkoDB.query calls once per result row, with the caller's list.
 */
package com.talbeza.android.ibunko;

import android.database.Cursor;

import java.util.ArrayList;

public interface IBunkoDB$QueryListener {
    boolean onRow(ArrayList<?> matched_object_list, Cursor cursor);
}
