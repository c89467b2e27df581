package com.talbeza.android.sh_bleach.viewer.ibunko;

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
        // Visibility 8 is View.GONE; this runs on uiHandler's thread.
        observer.activity.licenseProgress.setVisibility(8);
    }
}
