/*
 * Passes a click in the other-menu view to its handleItemClick. Only when that returns true is the
 * current shelf generated again and shelfView shown.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.view.View;
import android.widget.AdapterView;

class ShelfActivity$16 implements AdapterView.OnItemClickListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$16(ShelfActivity shelfActivity) {
        this.shelfActivity = shelfActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        if (this.shelfActivity.otherMenuView.handleItemClick(i)) {
            this.shelfActivity.generateShelf(ShelfUtils.getCurrentShelfId());
            this.shelfActivity.setContentView(this.shelfActivity.shelfView);
        }
    }
}
