package com.talbeza.android.sh_bleach.viewer.ibunko;

class ReaderActivity$LookInsideObserver$1
    implements Runnable
{

    final ReaderActivity$LookInsideObserver observer;

    ReaderActivity$LookInsideObserver$1(ReaderActivity$LookInsideObserver observer)
    {
        this.observer = observer;
    }

    @Override
    public void run()
    {
        // Runs on uiHandler's thread once the contents list has arrived.
        observer.activity.setupDownloadButton();
    }
}
