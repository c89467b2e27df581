package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Message;

import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.rendering.ContentChangedListener;
import com.talbeza.android.nfbookreader.rendering.CustomViewListener;
import com.talbeza.android.nfbookreader.rendering.DrawResult;
import com.talbeza.android.nfbookreader.rendering.HighlightChangeListener;
import com.talbeza.android.nfbookreader.rendering.HighlightGestureListener;
import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;
import com.talbeza.android.nfbookreader.rendering.SelectionListener;
import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nfbookreader.rendering.VideoSettingCallback;
import com.talbeza.android.nflifebrowser.webkit.WebView$BookmarkData;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import com.talbeza.android.nfbookreader.PageView$ScrollState;

/**
 * Renders one document ({@link #parameter}) on the rendering thread. A renderer is loaded once its
 * first rendering has given a {@link Renderer$RenderingSummary}; listeners added before then are
 * told at that moment, later ones at once. Every method is called on the rendering thread.
 */
public abstract class Renderer {
    public final RenderingParameter parameter;

    /** Set with the rendering summary. */
    volatile boolean loaded = false;
    /** Set when the first rendering gave no summary. */
    volatile boolean failed = false;
    /** Set when destroy() starts; a destroyed renderer takes no more work. */
    volatile boolean destroyed = false;
    /** Set when destroy() has freed the renderer's resources. */
    volatile boolean closed = false;
    Renderer$RenderingSummary renderingSummary;

    HighlightChangeListener highlightChangeListener;
    SelectionListener selectionListener;
    VideoSettingCallback videoSettingCallback;
    CustomViewListener customViewListener;
    /** Created on first use by the chapter states that listen. */
    List<ContentChangedListener> contentChangedListeners;

    private final List<Renderer$RenderingListener> renderingListeners = new ArrayList<Renderer$RenderingListener>();

    protected Renderer(RenderingParameter parameter) {
        if (parameter == null) {
            throw new NullPointerException();
        }
        this.parameter = parameter;
    }

    /** Throws IllegalStateException once the renderer is destroyed. */
    protected final void checkActive() {
        if (destroyed) {
            throw new IllegalStateException("renderer destroyed");
        }
    }

    public final void addRenderingListener(Renderer$RenderingListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        if (loaded || failed) {
            listener.onRenderingFinished(this);
        } else {
            renderingListeners.add(listener);
        }
    }

    /**
     * Records the result of the first rendering and tells the waiting listeners. A null summary
     * marks the renderer as failed. Ignored after destroy.
     */
    protected final void setRenderingSummary(Renderer$RenderingSummary summary) {
        if (destroyed) {
            return;
        }
        renderingSummary = summary;
        if (summary == null) {
            failed = true;
        } else {
            loaded = true;
        }
        List<Renderer$RenderingListener> listeners = new ArrayList<Renderer$RenderingListener>(renderingListeners);
        renderingListeners.clear();
        for (Renderer$RenderingListener listener : listeners) {
            listener.onRenderingFinished(this);
        }
    }

    /**
     * Stops the renderer and frees what it holds; later calls do nothing. Listeners still waiting
     * for the first rendering are dropped.
     */
    public final void destroy() {
        if (!destroyed) {
            destroyed = true;
            renderingListeners.clear();
            onDestroy();
        }
        if (!closed) {
            closed = true;
            close();
        }
    }

    /** Stops the renderer's work; called once by destroy(). */
    protected abstract void onDestroy();

    /** Frees the renderer's resources after onDestroy(); nothing by default. */
    protected void close() {
    }

    /** Ends a selection in progress: the selection listener is dropped and the selection ended. */
    public void clearSelection() {
        if (selectionListener != null) {
            selectionListener = null;
            if (!destroyed) {
                endSelection();
            }
        }
    }

    /** Forgets the search drawn last; a renderer that keeps no search state has nothing to do. */
    public void clearSearchState() {
    }

    public void setVideoSettingCallback(VideoSettingCallback callback) {
        videoSettingCallback = callback;
    }

    /** Selects the font set of the renderer's text; renderers that draw no text ignore it. */
    public void setFontSet(String fontSet) {
    }

    /** Whether touches go to the document's scripts; renderers without scripts ignore it. */
    public void setTouchEventsEnabled(boolean enabled) {
    }

    /** Renderers without text selection ignore it. */
    public void setSelectionHighlightColor(int color) {
    }

    /** Starts selecting the word at the point; false when the renderer cannot select text. */
    public boolean startWordSelection(Rect bounds, PointF point) {
        return false;
    }

    /** Ends text selection; renderers without text selection have nothing to end. */
    public void endSelection() {
    }

    /** Removes the extra highlights; renderers that show none have nothing to remove. */
    public void clearExtraHighlights() {
    }

    /** Shows the position of a CFI of the document; renderers without CFI support ignore it. */
    public void showCfiPosition(String cfi, int fallback, String basePath) {
    }

    /** The text at the point; null for a renderer that cannot tell. */
    public ListenableFuture<String> getTextAt(PointF point) {
        return Futures.immediateFuture((String) null);
    }

    /** The source of the image at the point; null for a renderer that cannot tell. */
    public ListenableFuture<String> getImageSource(PointF point) {
        return Futures.immediateFuture((String) null);
    }

    /**
     * The area of the range between two CFIs of the document; null for a renderer that cannot
     * measure ranges, as all of them here do.
     */
    public Rect getRangeRect(String startCfi, String endCfi) {
        return null;
    }

    public abstract DrawResult draw(Canvas canvas, float scale, Renderer$SearchState searchState);

    public abstract PaginationType getPaginationType();

    public abstract String getTitle();

    public abstract void setContentMessageListener(ContentMessage.ContentMessageListener listener);

    public abstract void postContentMessage(ContentMessage message);

    public abstract void addExtraHighlight(ExtraHighlight highlight);

    /** Gives the highlights of the document, as JSON objects. */
    public abstract void setHighlights(JSONArray highlights);

    public abstract void setUserEventListener(UserEventListener listener);

    public abstract void setHighlightGestureListener(HighlightGestureListener listener);

    public abstract void setScrollState(PageView$ScrollState scrollState);

    public abstract void dispatchMotionEvent(RelocatedMotionEvent event);

    public abstract void dispatchSelectionEvent(SelectionMotionEvent event);

    /** The bookmark point at (x, y). */
    public abstract ListenableFuture<Point> getBookmarkPoint(int x, int y);

    /** The bookmark of the content inside the bounds. */
    public abstract ListenableFuture<WebView$BookmarkData> getBookmarkData(Rect bounds);

    /** The href of the link at the point, or null. */
    public abstract ListenableFuture<String> getAnchorHref(PointF point);

    /** The outline of the link at the point, or null. */
    public abstract ListenableFuture<Path> getAnchorPath(PointF point);

    /** The class of the span at the point (how notes are marked), or null. */
    public abstract ListenableFuture<String> getSpanClass(PointF point);

    /** The area of the element with the id, or null. */
    public abstract ListenableFuture<Rect> getElementRect(String id);

    /** Sends the position (a Rect, or null) of the fragment in the message. */
    public abstract void getFragmentPosition(String fragmentId, Message message);

    /** The text inside the area; the whole text for a null area. */
    public abstract String getAllText(Rect rect);

    public abstract Rect[] findMatchRects(String query, String options);

    /** Null until loaded; then the paths of the resources that could not be loaded. */
    public abstract Set<String> getFailedPaths();
}
