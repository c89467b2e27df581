/*
 * Row action that stores WALLPAPER as the shared product launch type and then switches the main
 * screen to the product tab. The type is set first, so it is already in place when the tab is
 * selected.
 */
package com.talbeza.android.sh_bleach.contentlist;

import android.content.Context;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.main.ExternalMainAccessInterface;
import com.talbeza.android.sh_bleach.store.ProductListLaunchInfo;
import com.talbeza.android.sh_bleach.store.StoreConfig$LaunchType;

final class ContentsListConfig$4 implements ContentsListConfig$ContentsListActionListener {
    @Override
    public final void perform(Context context, int position) {

        // 壁紙タブに切り替える
        ProductListLaunchInfo.setLaunchType(StoreConfig$LaunchType.WALLPAPER);
        ExternalMainAccessInterface.selectTab(R.id.main_product);
    }
}
