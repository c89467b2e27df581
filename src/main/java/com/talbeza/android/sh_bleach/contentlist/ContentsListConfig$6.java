/*
 * Row action that opens the browser starter with type DEFAULT on the URL at the tapped row's index
 * in the config. It passes an extras bundle with the useExtInterface flag set to true, so the
 * position must point at a row whose URL entry is filled in.
 */
package com.talbeza.android.sh_bleach.contentlist;

import android.content.Context;
import android.os.Bundle;

import com.talbeza.android.sh_bleach.BrowserStarter;
import com.talbeza.android.sh_bleach.BrowserStarter$BrowserType;

final class ContentsListConfig$6 implements ContentsListConfig$ContentsListActionListener {
    @Override
    public final void perform(Context context, int position) {

        // URLを設定してブラウザを呼び出す
        final  Bundle bundle = new Bundle();
        bundle.putBoolean("useExtInterface", true);
        BrowserStarter.startBrowser(context, ContentsListConfig.urls[position], BrowserStarter$BrowserType.DEFAULT, bundle);
    }
}
