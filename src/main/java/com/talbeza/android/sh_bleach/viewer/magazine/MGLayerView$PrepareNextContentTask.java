/*
 * Next-content task that, after the background work, passes its Long result narrowed to int,
 * together with the inherited nextContentId, to an optional listener. With a null listener the
 * result is dropped.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.content.Context;

import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.viewer.common.EndFunction$NextContentTaskBase;

public class MGLayerView$PrepareNextContentTask extends EndFunction$NextContentTaskBase {
    private final MGLayerView$PrepareNextContentTask$OnResultListener listener;

    public MGLayerView$PrepareNextContentTask(Context context, MGPurchaseContentsManager
            purchaseManager, MGLayerView$PrepareNextContentTask$OnResultListener listener) {
        super(context, purchaseManager);
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Object param) {
        // The cast expects the background step to yield a Long, which is what
        // CheckAndPrepareNextContentTask returns.
        Long result = (Long) param;
        if (this.listener != null) {
            this.listener.onResult(result.intValue(), this.nextContentId);
        }
    }
}
