/*
 * Callback through which store actions ask the host to open a given screen type with prepared
 * build info.
 */
package com.talbeza.android.sh_bleach.store;

public interface ImplExtendActionInterfaceStoreScreenBaseView$ExtendActionStoreScreenBaseViewListener {
        public abstract boolean onScreenRequested(StoreConfig$StoreScreenType storeScreen,
                                                  StoreViewBuilder.BuildViewInfo info);
    }
