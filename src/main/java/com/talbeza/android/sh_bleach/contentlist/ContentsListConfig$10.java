/*
 * Row action that opens the wallpaper activity directly through an explicit intent carrying
 * ACTION_VIEW; the row position is ignored.
 */
package com.talbeza.android.sh_bleach.contentlist;

import android.content.Context;
import android.content.Intent;

final class ContentsListConfig$10 implements ContentsListConfig$ContentsListActionListener {
    @Override
    public final void perform(Context context, int position) {
        // 壁紙を表示する
        Intent intent = new Intent(context,com.talbeza.android.sh_bleach.wallpaper.WallpaperActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        context.startActivity(intent);
    }
}
