package com.talbeza.android.sh_bleach.viewer.ibunko;

class ReaderActivity$15$1
    implements Runnable
{

    final ReaderActivity$15 observer;

    ReaderActivity$15$1(ReaderActivity$15 observer)
    {
        this.observer = observer;
    }

    @Override
    public void run()
    {
        // Visibility 8 is View.GONE; this runs on uiHandler's thread.
        observer.activity.downloadProgressBar.setVisibility(8);
    }
}
