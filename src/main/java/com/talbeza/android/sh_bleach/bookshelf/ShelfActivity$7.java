/*
 * Sort menu click: performs the menu action at the clicked position, calls access$3100 with false,
 * swaps the content view back to shelfView and then calls access$5000, in that order.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.view.View;
import android.widget.AdapterView;

class ShelfActivity$7 implements AdapterView.OnItemClickListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$7(ShelfActivity activity) {
        this.shelfActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.shelfActivity.sortMenuView.performAction(position);
        ShelfActivity.access$3100(this.shelfActivity, false);
        this.shelfActivity.setContentView(this.shelfActivity.shelfView);
        ShelfActivity.access$5000(this.shelfActivity);
    }
}
