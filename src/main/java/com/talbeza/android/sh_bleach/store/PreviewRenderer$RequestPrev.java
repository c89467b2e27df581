/*
 * Groups the pending preview images of one content item under that item's key until all are
 * delivered.
 */
package com.talbeza.android.sh_bleach.store;

import java.util.ArrayList;

class PreviewRenderer$RequestPrev {
        final String key;
        final ArrayList<PreviewRenderer$PrevImg> images;

        PreviewRenderer$RequestPrev(String path, ArrayList<PreviewRenderer$PrevImg> arrayList) {
            key = path;
            images = arrayList;
        }
    }
