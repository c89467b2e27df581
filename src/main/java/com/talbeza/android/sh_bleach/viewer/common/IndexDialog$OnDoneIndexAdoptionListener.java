/*
 * Receives the index entry tapped in the dialog, just before the dialog closes.
 */
package com.talbeza.android.sh_bleach.viewer.common;

/**
 * IndexDialogのアイテムが選択されたときに処理を行うリスナー<br>
 */
public interface IndexDialog$OnDoneIndexAdoptionListener {
    void onDoneIndexAdoption(BookMarkListItem item);
}
