/*
 * Shelf generation task whose view update runs the base updateShelfView first and then calls
 * access$4800 on the activity.
 */
package com.talbeza.android.sh_bleach.bookshelf;

class ShelfActivity$6 extends ShelfActivity$GenerateShelfTask {
    final ShelfActivity shelfActivity;


    ShelfActivity$6(ShelfActivity activity) {
        super(activity, (byte) 0);
        this.shelfActivity = activity;
    }

    @Override
    protected final void updateShelfView(Void result) {
        super.updateShelfView(result);
        ShelfActivity.access$4800(this.shelfActivity);
    }
}
