package com.talbeza.android.sh_bleach.viewer.ibunko.epub;

/**
 * Ends the settling period after a selection change.
 */
class EpubPageSwitcherDialog$2 implements Runnable {
    final EpubPageSwitcherDialog dialog;

    EpubPageSwitcherDialog$2(EpubPageSwitcherDialog dialog) {
        super();
        this.dialog = dialog;
    }
    
    @Override
    public void run() {
        // Runs 450 ms after the last selection change; from then on clicks are accepted again.
        dialog.selectionPending = false;
    }
}
