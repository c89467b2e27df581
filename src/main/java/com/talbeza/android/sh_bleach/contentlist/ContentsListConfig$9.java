/*
 * Row action that opens the news and PV list activity through an explicit intent whose listMode
 * extra is pv; the row position is ignored.
 */
package com.talbeza.android.sh_bleach.contentlist;

import android.content.Context;
import android.content.Intent;

final class ContentsListConfig$9 implements ContentsListConfig$ContentsListActionListener {
    @Override
    public final void perform(Context context, int position) {
        // ニュースPV一覧を呼び出す(PV)
        final Intent intent = new Intent();
        intent.setClass(context, com.talbeza.android.sh_bleach.news.NewsPvListActivity.class);
        intent.putExtra("listMode", "pv");
        context.startActivity(intent);
    }
}
