/*
 * Settings for a tabbed product list screen, given as parallel arrays indexed by tab, plus the
 * initial screen id. StoreConfig.loadViewInfos reads entry ii of each array together to build one
 * StoreViewInfo per checked id.
 */
package com.talbeza.android.sh_bleach.store;

import com.talbeza.android.sh_bleach.common.SLIM_CONFIG$TagGroupType;

abstract class StoreConfig$ProductListActivityViewSetting implements StoreConfig$StoreActivityViewSettingBase {
    StoreConfig$ProductListActivityViewSetting() {}

    abstract int getInitialScreenId();
    abstract int[] getCheckedIds();
    abstract int[] getCheckedStringIds();
    abstract int[] getCheckedLayoutIds();
    abstract StoreConfig$StoreScreenType[] getScreenTypes();
    abstract StoreContentsArrayListCreater$ListCreateType[] getListCreateTypes();
    abstract SLIM_CONFIG$TagGroupType[] getTagGroupTypes();
    abstract String[] getSortCodes();

}
