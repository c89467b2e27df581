/*
 * Hides the download progress bar. ContentsObserver posts it once this book is purchased and
 * downloaded and no download of it is still requested.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.view.View;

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
        // This runs on uiHandler's thread.
        observer.activity.downloadProgress.setVisibility(View.GONE);
    }
}
