/*
 * Menu action that switches the activity to shelf mode 2 and reports the action as handled.
 */
package com.talbeza.android.sh_bleach.bookshelf;

class ShelfActivity$19 implements MenuData$OnActionListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$19(ShelfActivity shelfActivity) {
        this.shelfActivity = shelfActivity;
    }

    @Override
    public final boolean perform() {
        this.shelfActivity.setShelfMode(2);
        return true;
    }
}
