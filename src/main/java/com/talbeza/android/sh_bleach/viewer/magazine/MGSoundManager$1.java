/*
 * Finishes the viewer activity when the content checker reports it has finished; MGSoundManager
 * installs this as the listener of the checker it passes to encrypted-file preparation.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import com.talbeza.android.sh_bleach.viewer.common.ContentCheckUtil$ContentCheckUtilForViewer$ContentCheckUtilListener;

class MGSoundManager$1 implements ContentCheckUtil$ContentCheckUtilForViewer$ContentCheckUtilListener {
    final MGSoundManager manager;

    MGSoundManager$1(MGSoundManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onFinished() {
        this.manager.activity.finish();
    }
}
