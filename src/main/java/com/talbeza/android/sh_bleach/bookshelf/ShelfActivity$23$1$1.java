/*
 * Runs after the function test. It disables sync on the activity and, unless the activity is
 * finishing, shows a notice and starts a full doSync on the same BookShelfSync.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.widget.Toast;

class ShelfActivity$23$1$1 implements Runnable {
    final ShelfActivity$23$1 testListener;

    ShelfActivity$23$1$1(ShelfActivity$23$1 testListener) {
        this.testListener = testListener;
    }

    @Override
    public void run() {
        // This runs even while the activity is finishing, and nothing in this chain turns sync
        // back on.
        this.testListener.menuAction.shelfActivity.setSyncEnabled(false);
        if (!this.testListener.menuAction.shelfActivity.isFinishing()) {
            Toast.makeText(this.testListener.menuAction.shelfActivity, "ファンクションテストが完了しました。\n総合テストを開始します。pushおよびpullを実行します。", Toast.LENGTH_LONG).show();
            this.testListener.sync.doSync(new ShelfActivity$23$1$1$1(this));
        }
    }
}
