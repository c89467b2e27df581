/*
 * Base type for an opened book. A subclass must create the paginated content, check page positions
 * and report whether the book is open, and it is closed through Closeable. Every other hook here
 * (lifecycle, highlights, messages, video settings and layout options) has an empty body, so a
 * subclass overrides only the ones its format needs.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.drawable.Drawable;

import com.talbeza.android.nfbookreader.rendering.HighlightChangeListener;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.android.nfbookreader.rendering.VideoSettingCallback;

import java.io.Closeable;
import java.io.Serializable;

public abstract class Book implements Closeable {
    /**
     * Public fields with no accessors; nothing in this class assigns them, so they start as null.
     */
    public String filePath;
    public String bookId;
    public String fileName;

    public abstract PaginatedContent createContent(TaskBroker<Serializable,?> taskBroker);
    public abstract boolean isPageValid(int page, int part);
    public abstract boolean isOpen();

    public void setCoverDrawable(Drawable coverDrawable) {
    }

    public void addHighlight(ExtraHighlight newHighlight) {
    }

    public void setHighlightChangeListener(HighlightChangeListener listener) {
    }

    public void addMessageListener(ContentMessage.ContentMessageListener listener) {
    }

    /**
     * メッセージを送信する。
     */
    public void postMessage(ContentMessage message) {
    }

    public void onStart() {
    }

    public void setVideoSettingCallback(VideoSettingCallback videoSettingCallback) {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void setPath(String path) {
    }

    public void setPageMode(int mode){
    }

    public void setLoaded(boolean b) {
    }

    public void setPageSpacing(int viewerPageMarginPixel) {
    }

    public void setTitle(String title) {
    }

    /**
     * Passes a book-specific option string (message 38 of the ContentOperator).
     */
    public void setOption(String option) {
    }
}
