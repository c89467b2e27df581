package com.talbeza.android.sh_bleach.viewer.ibunko;

class ReaderActivity$17$1
    implements Runnable
{

    final ReaderActivity$17 observer;

    ReaderActivity$17$1(ReaderActivity$17 observer)
    {
        this.observer = observer;
    }

    @Override
    public void run()
    {
        // Runs on uiHandler's thread; the list is refreshed before access$2600 runs.
        observer.activity.refreshContentsList();
        ReaderActivity.access$2600(observer.activity);
    }
}
