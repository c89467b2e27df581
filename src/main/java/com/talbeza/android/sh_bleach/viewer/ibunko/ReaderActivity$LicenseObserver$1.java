/*
 * Hides the activity's license progress view. The license observer posts it to the UI handler
 * after the complete contents list arrives.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.view.View;

class ReaderActivity$LicenseObserver$1
    implements Runnable
{

    final ReaderActivity$LicenseObserver observer;

    ReaderActivity$LicenseObserver$1(ReaderActivity$LicenseObserver observer)
    {
        this.observer = observer;
    }

    @Override
    public void run()
    {
        // This runs on uiHandler's thread.
        observer.activity.licenseProgress.setVisibility(View.GONE);
    }
}
