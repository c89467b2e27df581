/*
 * Handler that receives the loader thread's delayed what=1 messages on its Looper's thread,
 * unpacks the (position, result) pair and passes only the result to the owning loader's listener.
 */
package com.talbeza.android.sh_bleach.util;

import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.talbeza.android.sh_bleach.util.LocalCoverBitmapLoader.CoverLoadResult;

class NotifyHandler extends Handler {
    final LocalCoverBitmapLoader owner;

    NotifyHandler(final LocalCoverBitmapLoader owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(final Message msg) {
        // Any other what value is ignored.
        switch (msg.what) {
        case 1:
            // 表紙読み込み結果のコールバック。
            @SuppressWarnings("unchecked")
            final Pair<Integer, CoverLoadResult> result = (Pair<Integer, CoverLoadResult>)msg.obj;
            // Without a listener the result is dropped.
            if (owner.listener != null) {
                owner.listener.onCoverLoadResult(result.second);
            }
        }
    }
}
