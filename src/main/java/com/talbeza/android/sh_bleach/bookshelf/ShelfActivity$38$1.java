/*
 * Posted by ShelfActivity$38 when a contents list transfer starts; calls access$3000 with
 * CONTENT_UPDATA through the handler.
 */
package com.talbeza.android.sh_bleach.bookshelf;

class ShelfActivity$38$1 implements Runnable {
    final ShelfActivity$38 parent;


    ShelfActivity$38$1(ShelfActivity$38 outer) {
        this.parent = outer;
    }

    @Override
    public void run() {
        ShelfActivity.access$3000(this.parent.shelfActivity, ShelfActivity$ProgressType.CONTENT_UPDATA);
    }
}
