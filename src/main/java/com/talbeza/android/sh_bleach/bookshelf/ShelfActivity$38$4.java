/*
 * Held as the single update runnable of ShelfActivity$38; stops scrolling, then calls access$3100
 * with true.
 */
package com.talbeza.android.sh_bleach.bookshelf;

class ShelfActivity$38$4 implements Runnable {
    final ShelfActivity$38 parent;


    ShelfActivity$38$4(ShelfActivity$38 outer) {
        this.parent = outer;
    }

    @Override
    public void run() {
        this.parent.shelfActivity.stopScrolling();
        ShelfActivity.access$3100(this.parent.shelfActivity, true);
    }
}
