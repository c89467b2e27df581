/*
 * Runs on its own thread after the reader gets a result intent. It turns the position in that
 * intent into resume data for the current book. Each book kind takes its own branch: EPUB uses a
 * page reference, PDF uses a page position, and other books use line, word and image-page counts.
 * The branch also sets the activity's pending page where the format needs it. A missing BookInfo
 * or missing extras end the thread early, with nothing saved and no message sent.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.content.Intent;
import android.util.Log;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.nfbookreader.aozora.BookAozora;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager$ResumePageData;
import com.talbeza.android.sh_bleach.viewer.common.ViewerUtil;

class ReaderActivity$ActivityResultThread extends Thread {
    final ReaderActivity activity;
    final Intent intent;

    ReaderActivity$ActivityResultThread(ReaderActivity readerActivity, Intent intent) {
        super();
        this.activity = readerActivity;
        this.intent = intent;
    }

    @Override
    public void run() {
        String refName = intent.getStringExtra("PageReference");
        // -2 marks an absent extra; only the text branch checks these three values.
        int word = intent.getIntExtra("StartWord", -2);
        int line = intent.getIntExtra("StartLine", -2);
        int nextImagePageCount = intent.getIntExtra("NextImagePageCount", -2);
        // BookInfo is read from the shared Config store, not from the intent, so it must already
        // be set by the reader.
        final BookInfo bookInfo = ((BookInfo) Config.getInstance().getObject("BookInfo", (Object) null));
        if (bookInfo == null) {
            Log.e("PUBLIS", "ReaderActivity:onActivityResult bookInfo is null");
            return;
        }
        MGDatabaseManager$ResumePageData rpd = null;
        if (bookInfo.isEpub()) {
            // 固定レイアウトの場合 (and any EPUB: its places are page references)
            if (refName == null) {
                return;
            }
            // EPUB resume data carries no chapter, so -1 is stored and the page reference alone
            // locates the place.
            int currentChapter = -1;
            rpd = new MGDatabaseManager$ResumePageData(currentChapter, line, word, nextImagePageCount, refName);
            this.activity.pageView.setPageReference(refName);
        } else if (ViewerUtil.isPdf()) {
            // PagePos (1-based) is read into line as the 0-based page. Integer.MIN_VALUE means
            // absent and returns. The same value is stored as both chapter and line.
            line = intent.getIntExtra("PagePos", Integer.MIN_VALUE);
            if (line == Integer.MIN_VALUE) {
                return;
            }
            line--;
            // ここでUIスレッドに現在のページをmPendingStateに設定する
            refName = "";
            rpd = new MGDatabaseManager$ResumePageData(line, line, word, nextImagePageCount, refName);
            this.activity.setPendingState(line);
        } else {
            // A missing word, line or image-page count leaves the text book position unknown, so
            // nothing is saved.
            if (word == -2 || line == -2 || nextImagePageCount == -2) {
                return;
            }
            refName = "";
            this.activity.pageView.setPageReference(refName);
            // Maps the line, word and image-page count to a page position in the rendered text.
            int progress = ((BookAozora) this.activity.pageView.contentOperator.book).renderer.findPosition(line, word, nextImagePageCount);
            // A negative findPosition result sets page 1 as pending, but the negative value itself is
            // saved in the resume data.
            if (progress >= 0) {
                // ここでUIスレッドに現在のページをmPendingStateに設定する
                this.activity.setPendingState(progress);
            } else {
                // ここでUIスレッドに現在のページをmPendingStateに設定する
                this.activity.setPendingState(1);
            }
            // startPos -1 means no start page was predicted; otherwise a prediction that differs
            // from the operator's targetPage is replaced by targetPage.
            if (this.activity.startPos != -1) {
                if (this.activity.startPos != this.activity.pageView.contentOperator.targetPage) {
                    // 予測とは違うページだったので再設定
                    this.activity.setPendingState(this.activity.pageView.contentOperator.targetPage);
                }
            }
            rpd = new MGDatabaseManager$ResumePageData(progress, line, word, nextImagePageCount, refName);
        }
        MGDatabaseManager$ResumePageData tmp_rpd = rpd;
        ViewerUtil.saveResumePageData(this.activity.databaseManager, this.activity.isLookInside, bookInfo.contentId, tmp_rpd);
        // Message 4 goes to the UI handler only after the resume data is saved, and only when no
        // early return was taken.
        this.activity.uiHandler.sendEmptyMessage(4);
    }
}
