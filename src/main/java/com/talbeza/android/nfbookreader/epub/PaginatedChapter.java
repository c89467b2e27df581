/*
 * Holds the pages of one laid-out chapter and ties them to the renderer. The constructor builds
 * the immutable page list around one shared PaginatedChapter$PageCallback and registers the
 * chapter as a renderability listener. The chapter states handed to the pages share a single
 * renderer state, tracked through rendererStateFuturePair, pendingCount and the rendering flag.
 * When renderability changes for this chapter's path, rendering restarts if a pair exists and no
 * render is running. Fragment resolution and search run as renderer tasks and answer through
 * callbacks.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.ResultCallback;
import com.talbeza.android.nfbookreader.ResultHandler;

import android.graphics.Rect;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/*package*/ final class PaginatedChapter implements RenderingController$HintedRenderingParameter, RenderingController$RenderabilityListener {
    /**
     * Matches strings such as -acs-position-120-8, with the offset in group 1 and the length in
     * group 2. Only digits are allowed, so a sign makes the match fail.
     */
    static final Pattern POSITION_PATTERN = Pattern.compile("^-acs-position-(\\d+)-(\\d+)$");

    /**
     * Unmodifiable, in the order of the builder's rects.
     */
    final List<EPUBPage> pages;
    final PaginatedChapter$Callback callback;
    final RenderingController renderingController;

    final ChapterLayout chapterLayout;
    final int backgroundColor;

    // Number of chapter states sharing rendererStateFuturePair.
    int pendingCount;
    PaginatedChapter$RendererStateFuturePair rendererStateFuturePair;
    /**
     * True from startRenderer until PaginatedChapter$3 sees the render finish, which keeps
     * onRenderabilityChanged from starting a second render.
     */
    boolean rendering;

    /**
     * Volatile because it is read on several threads, for example by page threads in
     * getBackgroundColor and getPaginationType.
     */
    volatile Renderer$RenderingSummary renderingSummary;
    /**
     * Passed to every draw by PaginatedChapter$ChapterState$3.
     */
    Renderer$SearchState searchState;

    private PaginatedChapter(PaginatedChapter$Builder builder) {
        this.callback = builder.content;
        this.renderingController = builder.renderingController;
        this.chapterLayout = builder.chapterLayout;
        // -1 (no colour) until a rendering summary gives the document's background.
        this.backgroundColor = builder.summary != null ? builder.summary.backgroundColor : -1;
        this.renderingSummary = builder.summary;
        // The pages get a callback that already refers to this chapter, so the callback exists
        // before the constructor finishes.
        this.pages = createPages(builder, new PaginatedChapter$PageCallback(this, (byte) 0));

        // This makes the chapter reachable from the controller before the constructor returns, and
        // the pages are built by then.
        this.renderingController.renderabilityListeners.put(this, null);
    }

    PaginatedChapter(PaginatedChapter$Builder builder, byte unused) {
        this(builder);
    }

    // Returns the last page containing the point, or null if there is none.
    EPUBPage pageAt(int x, int y) {
        // The search runs from the end, so where pages overlap the later page wins.
        for (int i = pages.size() - 1; i >= 0; --i) {
            EPUBPage page = pages.get(i);
            if (page.containsPoint(x, y)) {
                return page;
            }
        }
        return null;
    }

    ListenableFuture<RenderingController$RendererState> startRenderer(final SettableFuture<RenderingController$RendererState> future) {
        // The flag is set before the controller is asked to render. PaginatedChapter$3, on the
        // direct executor, then sets the given future and clears the flag on the completing
        // thread. The controller's own future is what gets returned.
        rendering = true;
        ListenableFuture<RenderingController$RendererState> rendererState =
                renderingController.render(chapterLayout.renderingParameter, getPaginationType());
        Futures.addCallback(rendererState, new PaginatedChapter$3(this, future), MoreExecutors.directExecutor());

        return rendererState;
    }

    public void resolveFragment(String path, String fallbackPath, final ResultCallback<EPUBPage> callback) {
        // A chapter with zero or one page needs no lookup, and getFirstPage gives null or that
        // single page.
        if (pages.size() <= 1) {
            callback.onResult(getFirstPage());
        } else if ((path == null || path.length() == 0) &&
                (fallbackPath == null || fallbackPath.length() == 0)) {
            // Both paths null or empty also mean the first page. An empty path with a usable
            // fallback still goes to the resolver.
            callback.onResult(getFirstPage());
        } else {
            new PaginatedChapter$FragmentResolver(this, path, fallbackPath, callback);
        }
    }

    /**
     * Finds the matches of the query in the chapter and gives the callback, on the calling thread,
     * the index of the page of each match (see PaginatedChapter$1).
     */
    public void findAll(String query, String options, ResultCallback<int[]> callback) {
        ResultHandler<Rect[]> handler = new ResultHandler<Rect[]>(new PaginatedChapter$1(this, callback));
        // PaginatedChapter$5 gets the query and options unchanged, and the rectangles it finds go
        // through the handler to PaginatedChapter$1.
        renderingController.runTask(chapterLayout.renderingParameter, getPaginationType(),
                new PaginatedChapter$5(handler, query, options));
    }

    @Override
    public PaginationType getPaginationType() {
        // Not paginated until a rendering summary is available.
        Renderer$RenderingSummary summary = this.renderingSummary;
        return summary == null ? PaginationType.NONE : summary.paginationType;
    }

    @Override
    public RenderingParameter getRenderingParameter() {
        return chapterLayout.renderingParameter;
    }

    @Override
    public void onRenderabilityChanged(String url) {
        // Only changes for this chapter's path matter; any other URL returns without notifying the
        // owner.
        if (!url.contentEquals(chapterLayout.renderingParameter.path)) {
            return;
        }

        // No pair means no chapter state holds the renderer, and a true rendering flag means a
        // render is already running. Otherwise a new render is started into the existing
        // stateFuture.
        if (rendererStateFuturePair != null && !rendering) {
            startRenderer(rendererStateFuturePair.stateFuture);
        }
        // The owner is told about every change to this path, whether or not a render was started.
        callback.notifyChapterChanged(this);
    }

    public URI getUri() {
        return chapterLayout.chapter.rawUri;
    }

    public EPUBPage getFirstPage() {
        // Null for a chapter with no pages, and getLastPage behaves the same way.
        return pages.isEmpty() ? null : pages.get(0);
    }

    public EPUBPage getLastPage() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    /**
     * Pages are numbered from neighborIndex, and sides must be at least as long as rects. With no
     * rects the list is empty.
     */
    private static List<EPUBPage> createPages(
            PaginatedChapter$Builder builder, EPUBPage.Callback callback) {
        final int pageCount = builder.rects.length;
        List<EPUBPage> pages = new ArrayList<>(pageCount);
        // One builder is reused for all pages, and only pageIndex and physicalSide change between
        // them.
        EPUBPage.Builder pageBuilder = new EPUBPage.Builder();
        pageBuilder.callback = callback;
        pageBuilder.direction = builder.progressionDirection;
        pageBuilder.chapterLayout = builder.chapterLayout;
        pageBuilder.loadingImageBuilder = builder.loadingImageBuilder;
        pageBuilder.dropShadows = builder.dropShadows;
        for (int i = 0; i < pageCount; ++i) {
            // For example, neighborIndex 10 with 3 rects gives page indices 10, 11 and 12.
            pageBuilder.pageIndex = builder.neighborIndex + i;
            pageBuilder.physicalSide = builder.sides[i];
            // A null side stops construction with NullPointerException before that page is built.
            if (pageBuilder.physicalSide == null) {
                throw new NullPointerException();
            }

            EPUBPage page = new EPUBPage(pageBuilder);
            page.initLayout(builder.rects[i]);
            pages.add(page);
        }

        return Collections.unmodifiableList(pages);
    }

    /*package*/ LinkTarget createLinkTarget(String url) {
        // Returns null for a null url. An unparsable url, or one the converter maps to null, is
        // kept as the raw string. Otherwise the url is resolved against the chapter's contentUri,
        // converted to an external URI and stored as its ASCII string; a relative note.xhtml#n1,
        // for example, is resolved before conversion.
        LinkTarget linkTarget = null;
        if (url != null) {
            URI uri = null;
            try {
                uri = new URI(url);
            } catch (URISyntaxException e) {
                // Handled below as an unparsable URL.
            }

            if (uri == null) {
                linkTarget = new LinkTarget(url);
            } else {
                // resolve makes a relative link absolute against the content URI, and toExternal
                // may return null, which is handled just below.
                uri = chapterLayout.chapter.converter.toExternal(chapterLayout.chapter.contentUri.resolve(uri));
                if (uri == null) {
                    linkTarget = new LinkTarget(url);
                } else {
                    linkTarget = new LinkTarget((Serializable) uri.toASCIIString());
                }
            }
        }
        return linkTarget;
    }
}
