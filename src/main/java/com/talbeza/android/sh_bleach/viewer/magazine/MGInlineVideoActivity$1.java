/*
 * Content-check listener for MGInlineVideoActivity. When the check calls onFinished, it ends the
 * activity with EXIT_BY_BAD_PURCHASE through finishWithResult, which first stops the player and
 * removes the file.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import com.talbeza.android.sh_bleach.viewer.common.ContentCheckUtil$ContentCheckUtilForViewer$ContentCheckUtilListener;

class MGInlineVideoActivity$1 implements ContentCheckUtil$ContentCheckUtilForViewer$ContentCheckUtilListener {
    final MGInlineVideoActivity activity;

    MGInlineVideoActivity$1(MGInlineVideoActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * コンテンツチェックの結果、再生不可となった場合に呼ばれる
     */
    @Override
    public final void onFinished() {
        activity.finishWithResult(MGInlineVideoActivity.EXIT_BY_BAD_PURCHASE);
    }
}
