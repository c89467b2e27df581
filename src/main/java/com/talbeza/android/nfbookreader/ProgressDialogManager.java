package com.talbeza.android.nfbookreader;

/**
 * Shows and dismisses the progress dialog of the Activity holding a PageView.
 */
public interface ProgressDialogManager {
    void show();

    void dismiss(ProgressDialogManager$Situation situation);
}
