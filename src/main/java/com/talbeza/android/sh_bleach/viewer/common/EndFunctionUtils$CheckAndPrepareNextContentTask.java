/*
 * Background task that decides which content follows the current one. It reads the end layer's
 * end-function info through EndFunctionUtils. doInBackground passes its arguments as strings to
 * prepareNextContent and returns that method's Long result.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.content.Context;

import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.viewer.magazine.MGLayerView$PrepareNextContentTask;
import com.talbeza.android.sh_bleach.viewer.magazine.MGLayerView$PrepareNextContentTask$OnResultListener;

/**
 * コンテンツの終わりの処理(next)を行うクラスです。
 */
public class EndFunctionUtils$CheckAndPrepareNextContentTask extends MGLayerView$PrepareNextContentTask {
    final EndFunctionUtils utils;

    public EndFunctionUtils$CheckAndPrepareNextContentTask(EndFunctionUtils utils, Context context,
            MGPurchaseContentsManager manager, MGLayerView$PrepareNextContentTask$OnResultListener listener) {
        super(context, manager, listener);
        this.utils = utils;
    }

    /**
     * Returns -1 when the info cannot be read, has no content ID, or names an item that
     * findPurchasableItem cannot find. The ID "next", in any letter case, defers to the parent's
     * requestNextContent with the same params. Any other found ID is stored in nextContentId with
     * result 0.
     */
    protected final Long prepareNextContent(String... params) {
        EndFunction$EndFunctionDlgInfo info = new EndFunction$EndFunctionDlgInfo();
        Long result;
        // The enquete info is built only to satisfy the call and is then discarded.
        if (!utils.getEndFunctionInfo(info, new EndFunction$EnqueteDlgInfo())) {
            result = -1L;
        } else if (info.contentId == null) {
            result = -1L;
        } else if (info.contentId.toLowerCase().equals("next")) {
            result = super.requestNextContent(params);
        } else if (findPurchasableItem(info.contentId) == null) {
            result = -1L;
        } else {
            nextContentId = info.contentId;
            result = 0L;
        }
        return result;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return prepareNextContent((String[]) params);
    }
}
