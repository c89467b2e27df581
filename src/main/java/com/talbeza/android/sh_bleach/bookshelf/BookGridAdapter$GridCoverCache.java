/*
 * Cover cache that also records each cover's grid cell, with column as x and line as y, so that
 * eviction drops the cover whose line is farthest from the middle of the visible rows.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.HashMap;
import java.util.Set;

class BookGridAdapter$GridCoverCache extends ShelfUtils$CoverCache {
    private final HashMap<String, Point> points = new HashMap<String, Point>();
    final BookGridAdapter adapter;

    public BookGridAdapter$GridCoverCache(BookGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected final void evictOldest() {
        int first = adapter.statusListener.getFirstVisiblePosition();
        int pivot = first + adapter.statusListener.getVisibleCount() / 2;
        int max = 0;
        String deleteKey = null;
        Set<String> keys = points.keySet();
        for (String k : keys) {
            Point p = points.get(k);
            if (Math.abs(p.y - pivot) > max) {
                max = Math.abs(p.y - pivot);
                deleteKey = k;
            }
        }
        if (deleteKey != null) {
            removeBitmap(deleteKey);
            points.remove(deleteKey);
        }
    }

    public final synchronized void putGridBitmap(String key, Bitmap value, int line, int column) {
        super.putBitmap(key, value);
        points.put(key, new Point(column, line));
    }
}
