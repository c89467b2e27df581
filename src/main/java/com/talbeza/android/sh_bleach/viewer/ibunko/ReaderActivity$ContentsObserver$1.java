package com.talbeza.android.sh_bleach.viewer.ibunko;

class ReaderActivity$ContentsObserver$1
    implements Runnable
{

    final ReaderActivity$ContentsObserver observer;

    ReaderActivity$ContentsObserver$1(ReaderActivity$ContentsObserver observer)
    {
        this.observer = observer;
    }

    @Override
    public void run()
    {
        // Visibility 8 is View.GONE; this runs on uiHandler's thread.
        observer.activity.downloadProgress.setVisibility(8);
    }
}
