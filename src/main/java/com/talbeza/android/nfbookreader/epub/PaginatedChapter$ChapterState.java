/*
 * Gives each page a handle on the chapter's shared renderer;
 * PaginatedChapter$PageCallback.getChapterState creates these handles. Most operations first check
 * that the token is not released and then hand a task to RenderingController. Drawing, hit
 * testing, cancel and resume run on the sync executor, and draw and hitTest wait for the value.
 * Motion, selection, page loading and scroll state go to the async executor and return at once.
 * The tasks read rendererState and skip their work while it is null. The listeners are kept here
 * so they can be taken off the renderer again, and release removes them before giving up the
 * chapter's shared state.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.PageView$ScrollState;
import com.talbeza.android.nfbookreader.concurrent.AbstractLockToken;
import com.talbeza.android.nfbookreader.concurrent.ThreadUtils;
import com.talbeza.android.nfbookreader.rendering.ContentChangedListener;
import com.talbeza.android.nfbookreader.rendering.CustomViewListener;
import com.talbeza.android.nfbookreader.rendering.DrawResult;
import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;
import com.talbeza.android.nfbookreader.rendering.SelectionListener;
import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;

final class PaginatedChapter$ChapterState extends AbstractLockToken implements EPUBPage.ChapterState {
    /**
     * Read by every task here, on the renderer executors, and always checked for null first.
     */
    RenderingController$RendererState rendererState;
    SelectionListener selectionListener;
    /**
     * The exact listener this state added to the renderer's list, so clearContentListener removes
     * that one and no other.
     */
    ContentChangedListener contentListener;
    /**
     * Non-null only while this state holds one step of the renderer state's customViewDepth.
     */
    CustomViewListener customViewListener;
    UserEventListener userEventListener;
    final PaginatedChapter chapter;

    /**
     * future is the chapter's shared renderer state future. PaginatedChapter$ChapterState$1 is
     * attached with the direct executor, so it runs on the thread that completes the future, or at
     * once if the future is already done.
     */
    public PaginatedChapter$ChapterState(PaginatedChapter chapter, ListenableFuture future) {
        super();
        this.chapter = chapter;
        Futures.addCallback(future, new PaginatedChapter$ChapterState$1(this, chapter), MoreExecutors.directExecutor());
    }

    @Override
    public final DrawResult draw(Canvas canvas, boolean robot) {
        checkNotReleased();
        checkNotReleased();
        // callOn returns the callable's value, so the caller blocks until the sync executor has
        // drawn. The result is null when there is no renderer state.
        return ThreadUtils.callOn(new PaginatedChapter$ChapterState$3(this, canvas, robot), RenderingController.syncExecutor());
    }

    @Override
    public final boolean hitTest(Rect rect, PointF point) {
        checkNotReleased();

        // A new SelectionHandler is made for every hit test and becomes the renderer state's
        // selectionListener inside PaginatedChapter$ChapterState$8.
        PaginatedChapter$ChapterState$SelectionHandler handler = new PaginatedChapter$ChapterState$SelectionHandler(this, (byte) 0);
        return ThreadUtils.callOn(new PaginatedChapter$ChapterState$8(this, handler, rect, point), RenderingController.syncExecutor()).booleanValue();
    }

    @Override
    public final void dispatchMotionEvent(RelocatedMotionEvent relocatedMotionEvent) {
        checkNotReleased();

        // Returns before the event is handled, so callers must not expect the renderer to have
        // seen it on return.
        RenderingController.asyncExecutor().execute(new PaginatedChapter$ChapterState$11(this, relocatedMotionEvent));
    }

    @Override
    public final void dispatchSelection(SelectionMotionEvent selectionMotionEvent) {
        checkNotReleased();
        RenderingController.asyncExecutor().execute(new PaginatedChapter$ChapterState$12(this, selectionMotionEvent));
    }

    @Override
    public final void setSelectionListener(SelectionListener selectionListener) {
        // Only stores the listener; nothing is checked or passed to the renderer here.
        this.selectionListener = selectionListener;
    }

    @Override
    public final void setUserEventListener(UserEventListener userEventListener) {
        this.userEventListener = userEventListener;
    }

    @Override
    public final void loadPage(String path, int fallback) {
        checkNotReleased();
        // path and fallback reach the renderer's showCfiPosition unchanged, together with this
        // chapter's CFI base path.
        RenderingController.asyncExecutor().execute(new PaginatedChapter$ChapterState$13(this, path, fallback));
    }

    @Override
    public void setScrollState(PageView$ScrollState scrollState) {
        RenderingController.asyncExecutor().execute(new PaginatedChapter$ChapterState$14(this, scrollState));
    }

    @Override
    public final void cancel() {
        checkNotReleased();
        // Clears the renderer's selection, whereas resume below ends it through endSelection.
        ThreadUtils.runOn(new PaginatedChapter$ChapterState$9(this), RenderingController.syncExecutor());
    }

    @Override
    public final void resume() {
        checkNotReleased();
        ThreadUtils.runOn(new PaginatedChapter$ChapterState$10(this), RenderingController.syncExecutor());
    }

    @Override
    public final void release() {
        // The listeners are cleared before pendingCount is lowered. This way both are off the
        // renderer before PaginatedChapter$4 may release the shared renderer state, and the three
        // tasks run in this order on the sync executor.
        super.release();
        ThreadUtils.runOn(new PaginatedChapter$ChapterState$4(this), RenderingController.syncExecutor());
        ThreadUtils.runOn(new PaginatedChapter$ChapterState$6(this), RenderingController.syncExecutor());
        ThreadUtils.runOn(new PaginatedChapter$ChapterState$2(this), RenderingController.syncExecutor());
    }

    /**
     * Returns null for a null link target, and also when url is null and data is not a String. For
     * example, a target with no url and data 12 gives null.
     */
    public static String parseTarget(LinkTarget linkTarget) {
        String target = null;

        if (linkTarget != null) {
            // Prefer the URL string over the stored value.
            if (linkTarget.url != null) {
                target = linkTarget.url;
            } else if (linkTarget.data instanceof String) {
                target = (String) linkTarget.data;
            }
        }

        return target;
    }

    static void setContentListener(PaginatedChapter$ChapterState state, ContentChangedListener listener) {
        // Any earlier listener is removed from the renderer first, so a state holds at most one. A
        // null listener therefore only clears.
        state.clearContentListener();
        if (listener != null) {
            state.contentListener = listener;
            // Without a renderer state, the listener is only stored and is not added to any
            // renderer.
            if (state.rendererState != null) {
                Renderer renderer = state.rendererState.renderer;
                // A destroyed renderer is not given the listener, but the state still keeps it,
                // and clearContentListener later removes it from the list if the list exists.
                if (listener != null && !renderer.destroyed) {
                    // The renderer's listener list is created on first use.
                    if (renderer.contentChangedListeners == null) {
                        renderer.contentChangedListeners = new ArrayList<>();
                    }
                    renderer.contentChangedListeners.add(listener);
                }
            }
        }
    }

    static void setCustomViewListener(PaginatedChapter$ChapterState state, CustomViewListener listener) {
        // customViewDepth counts the chapter states of one renderer state that hold a custom view
        // listener. With two states, the first sets the renderer's listener and the second only
        // raises the depth to 2.
        state.clearCustomViewListener();
        if (listener != null) {
            state.customViewListener = listener;
            if (state.rendererState != null) {
                RenderingController$RendererState rendererState = state.rendererState;
                // Only the first user installs the listener on the renderer.
                if (rendererState.customViewDepth == 0) {
                    Renderer renderer = rendererState.renderer;
                    if (listener != null && !renderer.destroyed) {
                        renderer.customViewListener = listener;
                    }
                }
                // The depth is raised even when the renderer is destroyed, so it stays matched
                // with the decrement in clearCustomViewListener.
                rendererState.customViewDepth++;
            }
        }
    }

    final void clearContentListener() {
        // Does nothing if no listener was set. Without a renderer state, it only forgets the
        // listener.
        if (contentListener != null) {
            if (rendererState != null) {
                RenderingController$RendererState rendererState = this.rendererState;
                ContentChangedListener contentChangedListener = contentListener;
                Renderer renderer = rendererState.renderer;
                if (renderer.contentChangedListeners != null) {
                    renderer.contentChangedListeners.remove(contentChangedListener);
                }
            }
            contentListener = null;
        }
    }

    final void clearCustomViewListener() {
        // Each state that holds a listener lowers the depth once. Going from 2 to 1 leaves the
        // renderer's listener in place; only reaching 0 detaches it.
        if (customViewListener != null) {
            if (rendererState != null) {
                RenderingController$RendererState rendererState = this.rendererState;
                --rendererState.customViewDepth;
                if (rendererState.customViewDepth == 0) {
                    rendererState.renderer.customViewListener = null;
                }
            }
            customViewListener = null;
        }
    }

}
