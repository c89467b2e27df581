/*
 * Row action that stores COMIC as the shared product launch type and then switches the main screen
 * to the product tab. The type is set first, so it is already in place when the tab is selected.
 */
package com.talbeza.android.sh_bleach.contentlist;

import android.content.Context;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.main.ExternalMainAccessInterface;
import com.talbeza.android.sh_bleach.store.ProductListLaunchInfo;
import com.talbeza.android.sh_bleach.store.StoreConfig$LaunchType;

final class ContentsListConfig$2 implements ContentsListConfig$ContentsListActionListener {
    @Override
    public final void perform(Context context, int position) {

        // コミックタブに切り替える
        ProductListLaunchInfo.setLaunchType(StoreConfig$LaunchType.COMIC);
        ExternalMainAccessInterface.selectTab(R.id.main_product);
    }
}
