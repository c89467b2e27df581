/*
 * Lays out the chapters of an EPUB one at a time, building a PaginatedEPUBContent outward from a
 * start chapter. paginate() starts the loop. updateChapterLayout() widens the
 * ScatteringListIterator by one chapter, builds a ChapterLayout and posts a message; the handler
 * then calls layOutChapter() on the rendering looper. A non-reflowable chapter becomes a single
 * page at once and loops straight back. A reflowable chapter is rendered asynchronously and
 * returns through RenderCallback to addRenderedChapter() and then updateChapterLayout(). firstPage
 * and lastPage mark both ends of the content, so each new chapter gets neighbouring page indexes
 * and alternating page sides.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.ResultCallback;
import com.talbeza.android.nfbookreader.rendering.LogicalPageSide;
import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;

import java.net.URI;

/**
 * Generate {@link PaginatedChapter} by paginating {@link Chapter}.
 */
class StandardPaginator extends Paginator {
    /**
     * The message carries nothing; it only moves the layOutChapter() call onto the rendering
     * looper's thread.
     */
    private final Handler handler = new Handler(RenderingController.getRenderingLooper()) {
        @Override
        public void handleMessage(Message msg) {
            layOutChapter();
        }
    };
    /**
     * One callback instance serves every asynchronous render and passes each result back into this
     * paginator.
     */
    final ResultCallback<Renderer$RenderingSummary> renderCallback = new RenderCallback(this);

    /**
     * Begins as an empty range at the start chapter, so the first moveNext() in
     * updateChapterLayout() makes the start chapter the first one laid out.
     */
    private final ScatteringListIterator<Chapter> chapterIterator;

    /**
     * The current page-progression direction.
     *
     * @see #paginationType
     */
    PageProgressionDirection currentProgressionDirection;

    /**
     * The layout currently being rendered.
     */
    ChapterLayout chapterLayout;

    /**
     * Progression of internally rendered pages.
     */
    PaginationType paginationType;

    /**
     * Created lazily by ensureContent(); on every path that creates it, initDirection() has
     * already run, so it receives the settled direction.
     */
    PaginatedEPUBContent content;

    /**
     * The first page of the front chapter and the last page of the back chapter; both stay null
     * until the first chapter is added.
     */
    private EPUBPage firstPage, lastPage;

    protected StandardPaginator(Paginator$Starter starter) {
        super(starter);
        int start = 0;
        // The start chapter comes from starter.extra only when no positive page offset is given.
        // The fragment is stripped because chapter URIs are compared whole; with no match, start
        // stays at chapter 0.
        if (starter.pageOffset <= 0) {
            URI uri = Utils.toUri(starter.extra);
            if (uri != null) {
                uri = Utils.stripFragment(uri);
                int index = Utils.indexOfUri(uri, starter.chapters);
                if (index >= 0) start = index;
            }
        }
        this.chapterIterator = new ScatteringListIterator<>(chapters, start);
        // Only the two horizontal directions are fixed here. Any other value leaves
        // currentProgressionDirection null, and the first laid-out chapter decides it through
        // initDirection().
        com.talbeza.util.epub.PageProgressionDirection direction = progressionDirection;
        if (direction != null) {
            switch (direction) {
                default:
                    break;
                case LEFT_TO_RIGHT:
                    currentProgressionDirection = PageProgressionDirection.LEFT_TO_RIGHT;
                    paginationType = PaginationType.TOP_TO_BOTTOM;
                    break;
                case RIGHT_TO_LEFT:
                    currentProgressionDirection = PageProgressionDirection.RIGHT_TO_LEFT;
                    paginationType = PaginationType.RIGHT_TO_LEFT;
                    break;
            }
        }
    }

    /**
     * When appending, the chapter's first page follows lastPage. When prepending, its pages end
     * just before firstPage: with firstPage at index 0 and 3 pages, it returns -3, giving indexes
     * -3 to -1. Before any chapter exists, it returns 0.
     */
    private int computeNeighborIndex(int numPages) {
        if (chapterIterator.forward) {
            if (lastPage != null) {
                return lastPage.pageIndex + 1;
            }
        } else {
            if (firstPage != null) return firstPage.pageIndex - numPages;
        }
        return 0;
    }


    /**
     * Gives the physical side of the page next to the given one; lastPage says whether the
     * neighbour comes after it.
     */
    private PhysicalPageSide obtainPhysicalSide(EPUBPage page, boolean lastPage) {
        LogicalPageSide side = page.logicalSide;

        // The neighbouring page takes the opposite side.
        if (side == LogicalPageSide.SPREAD) {
            // A spread has no single side, so the page after it is treated as VERSO and the page
            // before it as RECTO.
            side = lastPage ? LogicalPageSide.VERSO : LogicalPageSide.RECTO;
        } else {
            switch (side) {
                case RECTO:
                    side = LogicalPageSide.VERSO;
                    break;
                case VERSO:
                    side = LogicalPageSide.RECTO;
                    break;
                case SPREAD:
                    side = LogicalPageSide.SPREAD;
                    break;
                default:
                    throw new AssertionError();
            }
        }

        return PhysicalPageSide.fromLogical(side, currentProgressionDirection);
    }

    /**
     * head and tail tell refreshSheets whether any chapters remain before or after the laid-out
     * range. Appending moves lastPage, and prepending moves firstPage; the other end is set only
     * by the first chapter.
     */
    private void addChapter(PaginatedChapter chapter) {
        boolean head = !chapterIterator.hasPrevious();
        boolean tail = !chapterIterator.hasNext();
        if (chapterIterator.forward) {
            content.addChapter(chapter);
            content.refreshSheets(head, tail);
            lastPage = chapter.getLastPage();
            if (firstPage == null) {
                firstPage = chapter.getFirstPage();
            }
        } else {
            content.prependChapter(chapter);
            content.refreshSheets(head, tail);
            firstPage = chapter.getFirstPage();
            if (lastPage == null) {
                lastPage = chapter.getLastPage();
            }
        }
    }

    /**
     * Adds the current chapter as a single page if it is not reflowable,
     * or else has it rendered and paginated.
     */
    private void layOutChapter() {
        // A non-reflowable chapter skips rendering: it gets one page with a null rect, and
        // initDirection(true) defaults the direction to left-to-right if it is still unset.
        if (!chapterLayout.reflowable) {
            initDirection(true);
            ensureContent();
            PaginatedChapter$Builder builder = new PaginatedChapter$Builder();
            builder.content = content;
            builder.renderingController = renderingController;
            builder.chapterLayout = chapterLayout;
            builder.summary = null;
            builder.neighborIndex = computeNeighborIndex(1);
            builder.rects = new Rect[]{null};
            builder.sides = obtainSides(1);
            builder.progressionDirection = currentProgressionDirection;
            builder.priority = priority == 0 ? -1 : priority;
            builder.loadingImageBuilder = loadingImageBuilder;
            builder.dropShadows = dropShadows;
            addChapter(builder.build());
            requestContentProxy(false);
            // Called directly because no render callback follows; the next chapter is still posted
            // through the handler, so consecutive single-page chapters do not nest calls.
            updateChapterLayout();
        } else {
            RenderingParameter renderingParameter = chapterLayout.renderingParameter;
            // Within this branch the chapter is reflowable, so the type is paginationType, or
            // RIGHT_TO_LEFT while the direction is still unset.
            PaginationType type = !chapterLayout.reflowable ? PaginationType.NONE
                    : paginationType != null ? paginationType : PaginationType.RIGHT_TO_LEFT;
            renderingController.renderAsync(renderingParameter, type, renderCallback);
        }
    }

    /**
     * Called from RenderCallback after initDirection(). Each rect from computeRects is one page,
     * so rects.length drives both the neighbour index and the sides.
     */
    void addRenderedChapter(Renderer$RenderingSummary summary) {
        ensureContent();

        /* Compute rects using ChapterLayout. */
        Rect[] rects = chapterLayout.computeRects(summary);

        int numPages = rects.length;
        PaginatedChapter$Builder builder = new PaginatedChapter$Builder();
        builder.content = content;
        builder.renderingController = renderingController;
        builder.chapterLayout = chapterLayout;
        builder.summary = summary;
        builder.neighborIndex = computeNeighborIndex(numPages);
        builder.rects = rects;
        builder.sides = obtainSides(numPages);
        builder.progressionDirection = currentProgressionDirection;
        builder.priority = priority;
        builder.loadingImageBuilder = loadingImageBuilder;
        builder.dropShadows = dropShadows;
        PaginatedChapter chapter = builder.build();

        addChapter(chapter);
        requestContentProxy(false);
    }

    /**
     * Only the first call, or the constructor, decides the direction; later calls do nothing.
     * Left-to-right pairs with TOP_TO_BOTTOM pagination, and right-to-left pairs with
     * RIGHT_TO_LEFT.
     */
    void initDirection(boolean isLeftToRight) {
        if (currentProgressionDirection == null) {
            if (isLeftToRight) {
                currentProgressionDirection = PageProgressionDirection.LEFT_TO_RIGHT;
                paginationType = PaginationType.TOP_TO_BOTTOM;
            } else {
                currentProgressionDirection = PageProgressionDirection.RIGHT_TO_LEFT;
                paginationType = PaginationType.RIGHT_TO_LEFT;
            }
        }
    }

    /**
     * Alternates sides from top: for top S and 3 pages it gives S, opposite of S, S. Zero pages
     * give an empty array.
     */
    private static PhysicalPageSide[] fillSides(PhysicalPageSide top, int numPages) {
        PhysicalPageSide[] array = new PhysicalPageSide[numPages];
        PhysicalPageSide side = top;
        for (int i = 0; i < array.length; ++i) {
            array[i] = side;
            side = side.opposite();
        }
        return array;
    }

    /**
     * Returns at once once the broker is done. Unless anyway is set, it also waits until at least
     * one sheet exists. paginate() passes true for a book with no chapters.
     */
    private void requestContentProxy(boolean anyway) {
        if (contentBroker.isDone()) return;
        if (!anyway) {
            if (content.sheets.getSheetCount() == 0) return;
        }
        PaginatedEPUBContentProxy proxy;
        proxy = new PaginatedEPUBContentProxy(content, publication, looper,
                RenderingController.getRenderingLooper());
        contentBroker.setResult(proxy);
    }

    /**
     * Chooses sides in this order: a side fixed by the layout; continuing from lastPage when
     * appending; ending next to firstPage when prepending; or, for the first chapter, the side
     * cached for this chapter index.
     */
    private PhysicalPageSide[] obtainSides(int numPages) {
        PhysicalPageSide[] sides;
        if (chapterLayout.physicalSide != null) {
            sides = fillSides(chapterLayout.physicalSide, numPages);
        } else if (chapterIterator.forward && lastPage != null) {
            sides = fillSides(obtainPhysicalSide(lastPage, true), numPages);
        } else if (!chapterIterator.forward && firstPage != null) {
            PhysicalPageSide next = obtainPhysicalSide(firstPage, false);
            sides = new PhysicalPageSide[numPages];
            PhysicalPageSide side = next;
            // Filled from the end, so the chapter's last page takes the side that adjoins
            // firstPage.
            for (int i = sides.length; --i >= 0; ) {
                sides[i] = side;
                side = side.opposite();
            }
        } else {
            PaginationParameter param = parameter;
            Cache cache = this.cache;
            int currentIndex = chapterIterator.currentIndex();
            LogicalPageSide logicalTop = cache.getPageSide(param, currentIndex);
            // VERSO is used when the cache holds no side for this chapter.
            if (logicalTop == null) logicalTop = LogicalPageSide.VERSO;
            PhysicalPageSide top = PhysicalPageSide.fromLogical(logicalTop, currentProgressionDirection);
            sides = fillSides(top, numPages);
        }
        assert (sides.length == numPages);

        // Records the logical side of the chapter's first page in the cache, keyed by parameter
        // and chapter index, so a later first layout of this chapter can start on the same side.
        if (numPages > 0) {
            PhysicalPageSide side = sides[0];
            LogicalPageSide logical = side.toLogical(currentProgressionDirection);
            PaginationParameter param = parameter;
            cache.setPageSide(param, chapterIterator.currentIndex(), logical);
        }

        return sides;
    }

    /**
     * Attempt to prepare for next pagination, or finalize, if it can.
     */
    final void updateChapterLayout() {
        // isCancelled() is also true once the content is complete, which ends the loop here.
        if (isCancelled()) {
            cancelRendering();
            return;
        }
        boolean moved;

        ScatteringListIterator<Chapter> iterator = chapterIterator;
        // Alternates ends and falls back to the other end when one is exhausted. Starting at
        // chapter 2 of 5, the order is 2, 1, 3, 0, 4; then both moves fail.
        if (iterator.forward) {
            moved = iterator.movePrevious() || iterator.moveNext();
        } else {
            moved = iterator.moveNext() || iterator.movePrevious();
        }

        // Every chapter is laid out: the pagination has finished.
        if (!moved) {
            content.notifyContentChanged();
            return;
        }

        // After a successful move, currentIndex() is the chapter just added to the range.
        Chapter chapter = chapterIterator.items.get(chapterIterator.currentIndex());
        this.chapterLayout = new ChapterLayout(parameter, chapter, null);
        handler.sendEmptyMessage(0);
    }

    final void ensureContent() {
        if (content == null) {
            content = new PaginatedEPUBContent(currentProgressionDirection, chapters, pageOffset,
                    renderingController, parameter.pageViewType != null);
        }
    }

    /**
     * Cancels the broker without interrupting it, then refreshes the sheets as if both ends had
     * been reached.
     */
    final void cancelRendering() {
        contentBroker.cancel(false);
        PaginatedEPUBContent content = this.content;
        if (content != null) {
            content.refreshSheets(true, true);
        }
    }

    @Override
    protected final void paginate() {
        // An empty book gets a left-to-right default, an empty content and a proxy published at
        // once.
        if (chapters.isEmpty()) {
            initDirection(true);
            ensureContent();
            requestContentProxy(true);
        } else {
            // The cache is sized to the chapter count before obtainSides() reads or writes sides
            // by chapter index.
            cache.ensureSides(parameter, chapters.size());
            updateChapterLayout();
        }
    }

    @Override
    public final boolean isCancelled() {
        return super.isCancelled() || (content != null && content.complete);
    }
}
