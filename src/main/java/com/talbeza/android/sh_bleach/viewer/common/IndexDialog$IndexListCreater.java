/*
 * Callback that fills the given list with index entries whenever the index dialog refreshes.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import java.util.List;

/**
 * IndexDialog表示時にインデックスを作成する。
 */
public interface IndexDialog$IndexListCreater {
    void createIndexList(IndexDialog dialog, List<BookMarkListItem> items);
}
