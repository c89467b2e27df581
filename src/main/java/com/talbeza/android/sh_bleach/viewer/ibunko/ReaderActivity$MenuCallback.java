/*
 * Menu hook for the reader that hides the page-list item each time the menu is prepared. A null
 * menu, or a menu without that item, is left unchanged.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.view.Menu;
import android.view.MenuItem;

import com.talbeza.android.sh_bleach.R;

class ReaderActivity$MenuCallback implements ReaderMenuGenerator$ReaderMenuListener {
    final ReaderActivity    activity;

    ReaderActivity$MenuCallback(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override
    public final void onPrepareMenu(Menu menu) {
        if (menu != null) {
            MenuItem notDisplayPageList = menu.findItem(R.id.menu_page_list);
            if (notDisplayPageList != null) {
                notDisplayPageList.setVisible(false);
            }
        }
    }

}
