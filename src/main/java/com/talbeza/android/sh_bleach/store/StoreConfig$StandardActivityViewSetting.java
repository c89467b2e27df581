/*
 * Settings for a store activity screen, given as parallel arrays with one slot per view.
 * createViewInfos combines slot ii of every array into one StoreViewInfo, with a comparator looked
 * up from that slot's tag group and sort code.
 */
package com.talbeza.android.sh_bleach.store;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.SLIM_CONFIG$TagGroupType;

import java.util.ArrayList;
import java.util.Comparator;

abstract class StoreConfig$StandardActivityViewSetting implements StoreConfig$StoreActivityViewSettingBase {
    abstract int[] getViewIds();
    abstract int[] getTitleIds();
    abstract int[] getLayoutIds();
    abstract StoreConfig$StoreScreenType[] getScreenTypes();
    abstract StoreContentsArrayListCreater$ListCreateType[] getListCreateTypes();
    abstract SLIM_CONFIG$TagGroupType[] getTagGroupTypes();
    abstract String[] getSortCodes();
    abstract String[] getLinkUrls();
    abstract String[] getExtraTexts();
    abstract ArrayList<StoreWebView.WebViewExtendReloadButtonListener> getReloadButtonListeners();

    public final ArrayList<StoreViewInfo> createViewInfos() {
        ArrayList<StoreViewInfo> viewInfos = new ArrayList<>();
        // Every getter must return at least as many entries as getViewIds, or indexing throws.
        // Each getter is called again on every pass, so implementations that build new arrays
        // build them once per slot.
        for(int ii = 0 ; ii < getViewIds().length ; ii++ ) {
            Comparator<MGOnlineContentsListItem> comparator = StoreUtils.getSortComparator(getTagGroupTypes()[ii], getSortCodes()[ii]);
            viewInfos.add(new StoreViewInfo(getScreenTypes()[ii], getViewIds()[ii], getListCreateTypes()[ii], getTagGroupTypes()[ii], getSortCodes()[ii], comparator, getLinkUrls()[ii], getExtraTexts()[ii], getReloadButtonListeners().get(ii)));
        }
        return viewInfos;
    }
}
