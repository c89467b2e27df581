/*
 * Refreshes the activity's download button. The purchase observer posts it to the UI handler after
 * a finished contents list arrives.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

class ReaderActivity$PurchaseObserver$1
    implements Runnable
{

    final ReaderActivity$PurchaseObserver observer;

    ReaderActivity$PurchaseObserver$1(ReaderActivity$PurchaseObserver observer)
    {
        this.observer = observer;
    }

    @Override
    public void run()
    {
        // Runs on uiHandler's thread.
        observer.activity.setupDownloadButton();
    }
}
