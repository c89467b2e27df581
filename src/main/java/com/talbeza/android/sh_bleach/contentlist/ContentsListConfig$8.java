/*
 * Row action that opens the news and PV list activity through an explicit intent whose listMode
 * extra is news; the row position is ignored.
 */
package com.talbeza.android.sh_bleach.contentlist;

import android.content.Context;
import android.content.Intent;

final class ContentsListConfig$8 implements ContentsListConfig$ContentsListActionListener {
    @Override
    public final void perform(Context context, int position) {
        // ニュースPV一覧を呼び出す(News)
        final Intent intent = new Intent();
        intent.setClass(context, com.talbeza.android.sh_bleach.news.NewsPvListActivity.class);
        intent.putExtra("listMode", "news");
        context.startActivity(intent);
    }
}
