package com.talbeza.android.nfbookreader;

/**
 * What a progress dialog is shown for.
 */
public enum ProgressDialogManager$Situation {
    BOOK_CREATION,
    DRAWING_CURRENT;
}
