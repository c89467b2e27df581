package com.talbeza.android.sh_bleach.viewer.ibunko.epub;

import android.view.View;
import android.widget.AdapterView;

/**
 * Jumps to the clicked page and closes the dialog.
 */
class EpubPageSwitcherDialog$1 implements AdapterView.OnItemClickListener {
    final EpubPageSwitcherDialog dialog;

    EpubPageSwitcherDialog$1(EpubPageSwitcherDialog dialog) {
        super();
        this.dialog = dialog;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // ignore clicks after an orientation change, while the page view is busy or while the selection settles
        boolean b = dialog.orientationMode == (dialog.isPortrait()? 0 : 1);
        if (!b || dialog.pageView.isBusy() || dialog.selectionPending) {
            return;
        }

        // The position becomes a 1-based page number, clamped to 1..count before it is turned into
        // an absolute page index.
        int pageNumber = dialog.adapter.toPageNumber(pos, dialog.bookInfo.pageDirection);
        int count = dialog.adapter.getCount();
        if (count >= pageNumber) {
            pageNumber = pageNumber <= 0? 1 : pageNumber;
        } else {
            pageNumber = count;
        }

        synchronized (dialog) {
            int pageIndex = pageNumber + dialog.pageView.contentOperator.pageNoManager.getFirstPageNo() - 1;
            dialog.pageView.moveToPage(pageIndex);
        }
        dialog.dismiss();
    }
}
