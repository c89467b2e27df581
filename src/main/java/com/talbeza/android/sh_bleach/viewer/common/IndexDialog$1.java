/*
 * Item click listener that passes the tapped entry to the dialog's adoption listener, if one is
 * set, and then always dismisses the dialog. The click position is used as an index into the
 * dialog's items list.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.view.View;
import android.widget.AdapterView;

/**
 * IndexDialogのアイテムがタッチされたときの処理を記述<br>
 * 
 */
class IndexDialog$1 implements AdapterView.OnItemClickListener {
    final IndexDialog dialog;

    IndexDialog$1(IndexDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (dialog.onDoneIndexAdoptionListener != null) {
            dialog.onDoneIndexAdoptionListener.onDoneIndexAdoption(dialog.items.get(position));
        }
        dialog.dismiss();
    }
}
