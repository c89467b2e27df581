package com.talbeza.android.sh_bleach.viewer.ibunko;

class ReaderActivity$16$1
    implements Runnable
{

    final ReaderActivity$16 observer;

    ReaderActivity$16$1(ReaderActivity$16 observer)
    {
        this.observer = observer;
    }

    @Override
    public void run()
    {
        // Visibility 8 is View.GONE; this runs on uiHandler's thread.
        observer.activity.loadingView.setVisibility(8);
    }
}
