/*
 * Posted by ShelfActivity$38 to make the access$3400 call with CONTENT_UPDATA, the counterpart of
 * the start call.
 */
package com.talbeza.android.sh_bleach.bookshelf;

class ShelfActivity$38$2 implements Runnable {
    final ShelfActivity$38 parent;


    ShelfActivity$38$2(ShelfActivity$38 outer) {
        this.parent = outer;
    }

    @Override
    public void run() {
        ShelfActivity.access$3400(this.parent.shelfActivity, ShelfActivity$ProgressType.CONTENT_UPDATA);
    }
}
