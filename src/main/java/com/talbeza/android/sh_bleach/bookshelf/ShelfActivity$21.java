/*
 * Menu action that toggles the menu view, then returns the activity to shelf mode 0 and always
 * reports success.
 */
package com.talbeza.android.sh_bleach.bookshelf;

class ShelfActivity$21 implements MenuData$OnActionListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$21(ShelfActivity shelfActivity) {
        this.shelfActivity = shelfActivity;
    }

    @Override
    public final boolean perform() {
        this.shelfActivity.toggleMenuView();
        this.shelfActivity.setShelfMode(0);
        return true;
    }
}
