package com.talbeza.android.sh_bleach.viewer.ibunko;

class ReaderActivity$19$1
    implements Runnable
{

    final ReaderActivity$19 observer;

    ReaderActivity$19$1(ReaderActivity$19 observer)
    {
        this.observer = observer;
    }

    @Override
    public void run()
    {
        // Runs on uiHandler's thread.
        observer.activity.updateContentsStatus();
    }
}
