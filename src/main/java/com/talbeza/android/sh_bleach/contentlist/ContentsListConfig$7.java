/*
 * Row action that sends the URL at the tapped row's index to the system as an ACTION_VIEW intent,
 * so whichever app handles that link opens it.
 */
package com.talbeza.android.sh_bleach.contentlist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class ContentsListConfig$7 implements ContentsListConfig$ContentsListActionListener {
    @Override
    public final void perform(Context context, int position) {

        // URLを設定してブラウザを呼び出す
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ContentsListConfig.urls[position]));
        context.startActivity(intent);
    }
}
