/*
 * Result listener that records the outcome of next-content preparation in EndFunctionUtils and
 * then notifies the prepare-finished listener. If the activity is finishing it does nothing, so
 * the listener is never called and isPrepared keeps its value.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.viewer.magazine.MGLayerView$PrepareNextContentTask$OnResultListener;

public class EndFunctionUtils$1 implements MGLayerView$PrepareNextContentTask$OnResultListener {
    final EndFunctionUtils utils;
    final EndFunctionUtils$OnPrepareFinishedListener listener;

    public EndFunctionUtils$1(EndFunctionUtils utils, EndFunctionUtils$OnPrepareFinishedListener listener) {
        this.utils = utils;
        this.listener = listener;
    }

    @Override
    public final void onResult(int result, String contentId) {
        if (!utils.activity.isFinishing()) {
            utils.nextContentId = "";
            // The ID is kept only when the result is 0 and an online item exists for it. For
            // example, a result of -1 leaves nextContentId as "".
            if (result == 0L && MGPurchaseContentsManager.getOnlineItem(contentId) != null) {
                utils.nextContentId = contentId;
            }
            utils.isPrepared = true;
            utils.prepareTask = null;
            listener.onPrepareFinished();
        }
    }
}
