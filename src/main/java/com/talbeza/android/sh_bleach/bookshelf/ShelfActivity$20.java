/*
 * Menu action that saves slideLayout's position as the scroll position before it toggles the view
 * mode, then returns to shelf mode 0.
 */
package com.talbeza.android.sh_bleach.bookshelf;

class ShelfActivity$20 implements MenuData$OnActionListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$20(ShelfActivity shelfActivity) {
        this.shelfActivity = shelfActivity;
    }

    @Override
    public final boolean perform() {
        this.shelfActivity.setScrollPosition(this.shelfActivity.slideLayout.getPosition());
        this.shelfActivity.toggleViewMode();
        this.shelfActivity.setShelfMode(0);
        return true;
    }
}
