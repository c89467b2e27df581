/*
 * Created once per BookBaseAdapter as its coverLoadManager, so each validity check is answered by
 * that adapter's subclass.
 */
package com.talbeza.android.sh_bleach.bookshelf;

/**
 * 読み込み可否の判定をadapterに委ねるCoverLoadManagerです。
 */
class BookBaseAdapter$1 extends ShelfUtils$CoverLoadManager {
    final BookBaseAdapter adapter;

    BookBaseAdapter$1(BookBaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean isRequestValid(int index) {
        return adapter.isCoverLoadable(index);
    }
}
