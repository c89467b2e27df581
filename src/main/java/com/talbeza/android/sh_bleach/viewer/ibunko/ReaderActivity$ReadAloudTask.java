/*
 * Fetches read-aloud text for the given page positions from readAloudTextManager. It then hands
 * the text to ReaderActivity$ReadAloudTask$1 through runOnUiThread, where the text is spoken. If
 * the activity is finishing or reading aloud is off, nothing is fetched.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

class ReaderActivity$ReadAloudTask implements Runnable {
    final ReaderActivity activity;
    final int[] positions;
    final boolean flag;

    ReaderActivity$ReadAloudTask(ReaderActivity readerActivity, int[] positions, boolean flag) {
        this.activity = readerActivity;
        this.positions = positions;
        this.flag = flag;
    }

    @Override
    public void run() {
        if ((!this.activity.isFinishing()) && (this.activity.readAloudActive)) {
            // The runnable reads indexes 0 and 1, so getText must return at least two entries.
            final String[] texts = this.activity.readAloudTextManager.getText(this.positions, this.flag);
            this.activity.runOnUiThread(new ReaderActivity$ReadAloudTask$1(this, texts));
        }
    }
}
