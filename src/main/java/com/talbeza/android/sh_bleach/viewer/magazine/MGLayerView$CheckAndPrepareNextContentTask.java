/*
 * Background task that picks the content to follow the current one, using the layer items of the
 * logical tail page. The content id that parseEndFunctionInfo finds selects the lookup. "next", in
 * any letter case, defers to the inherited requestNextContent; any other id must be found by
 * findPurchasableItem. The Long result is 0 on success and -1 when no usable id exists.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.content.Context;

import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.viewer.common.EndFunction$EndFunctionDlgInfo;
import com.talbeza.android.sh_bleach.viewer.common.EndFunction$EnqueteDlgInfo;

import java.util.List;

class MGLayerView$CheckAndPrepareNextContentTask extends MGLayerView$PrepareNextContentTask {
    private final List<MGLayerView$MGLayerItem> items;

    public MGLayerView$CheckAndPrepareNextContentTask(Context context, MGPurchaseContentsManager
            purchaseManager, List<MGLayerView$MGLayerItem> items,
            MGLayerView$PrepareNextContentTask$OnResultListener listener) {
        super(context, purchaseManager, listener);
        this.items = items;
    }

    @Override
    public final Long requestNextContent(String... params) {
        Long result;
        if (this.items == null) {
            result = -1L;
        }
        else {
            EndFunction$EndFunctionDlgInfo info = new EndFunction$EndFunctionDlgInfo();
            // parseEndFunctionInfo also disables the matched items in this list. A fresh
            // EnqueteDlgInfo is passed because only the content id is used here.
            if (!MGLayerView.parseEndFunctionInfo(this.items, info, new EndFunction$EnqueteDlgInfo())) {
                result = -1L;
            }
            else if (info.contentId == null) {
                result = -1L;
            }
            else if (info.contentId.toLowerCase().equals("next")) {
                result = super.requestNextContent(params);
            }
            else if ((this.findPurchasableItem(info.contentId)) == null) {
                result = -1L;
            }
            else {
                this.nextContentId = info.contentId;
                result = 0L;
            }
        }

        return result;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return this.requestNextContent(((String[]) params));
    }
}
