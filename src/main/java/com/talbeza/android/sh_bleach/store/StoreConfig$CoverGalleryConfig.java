/*
 * Holds one cover gallery entry: how its contents list is built, which tag group and tag name
 * select its items, and a resource id that the constructor sets to the store cover gallery id for
 * every instance.
 */
package com.talbeza.android.sh_bleach.store;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.SLIM_CONFIG$TagGroupType;

class StoreConfig$CoverGalleryConfig {
    final StoreContentsArrayListCreater$ListCreateType createType;
    final SLIM_CONFIG$TagGroupType tagGroupType;
    final String tagName;
    final int imageResId;

    StoreConfig$CoverGalleryConfig(StoreContentsArrayListCreater$ListCreateType createType,
                                   SLIM_CONFIG$TagGroupType tagGroupType, String tagName) {
        imageResId = R.id.store_cover_gallery;
        this.createType = createType;
        this.tagGroupType = tagGroupType;
        this.tagName = tagName;
    }
}
