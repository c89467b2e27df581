package com.talbeza.android.sh_bleach.bookshelf;

class ShelfActivity$5 extends ShelfActivity$GenerateShelfTask {
    final ShelfActivity shelfActivity;


    ShelfActivity$5(ShelfActivity activity) {
        super(activity, (byte) 0);
        this.shelfActivity = activity;
    }

    @Override
    protected final void updateShelfView(Void result) {
        // Runs the base update first, then posts refreshRunnable to handler before the extra
        // call.
        super.updateShelfView(result);
        this.shelfActivity.handler.post(this.shelfActivity.refreshRunnable);
        ShelfActivity.access$4700(this.shelfActivity);
    }
}
