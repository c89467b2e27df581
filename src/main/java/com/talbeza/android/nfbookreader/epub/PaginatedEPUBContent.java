/*
 * Keeps a book's paginated chapters in reading order and feeds their pages into a SheetList, which
 * groups them into sheets up to a sheet limit, and reports sheet, chapter, title and custom-view
 * changes to the content listener. Chapters arrive through addChapter or prependChapter; each call
 * appends the chapter's pages, refreshes the rendering hints around the current chapter, and
 * retries queued page-number requests. Requests kept in pendingBrokers carry either a URI,
 * possibly with a CFI fragment, or a chapter index, and each is answered with a page index or
 * Integer.MIN_VALUE. A request that cannot be settled yet stays queued until the sheet list has
 * both ends finalized, which refreshSheets brings about.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.ResultCallback;
import com.talbeza.android.nfbookreader.SearchManager;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.rendering.CustomViewListener$CustomViewContainer;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent$ContentListener;
import com.talbeza.android.nfbookreader.rendering.Sheet;
import com.talbeza.android.nfbookreader.rendering.SheetFactory$StandardSheetFactory;
import com.talbeza.android.nfbookreader.rendering.SheetList;
import com.talbeza.android.nfbookreader.rendering.SheetList$NewSheetListener;
import com.talbeza.util.epub.cfi.CFIParser;
import com.talbeza.util.epub.cfi.CFISyntaxException;
import com.talbeza.util.epub.cfi.Step;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Maintains a list of the chapters and sheets of a paginated EPUB book.
 */
/* package */final class PaginatedEPUBContent extends PaginatedContent implements EPUBSearchManager.ChapterManager, PaginatedChapter$Callback {
    /**
     * Fixed at construction; it also set the sheet factory's left-to-right flag.
     */
    final PageProgressionDirection progressionDirection;

    /**
     * Receives every page and doubles as the PageNoManager; whether its head and tail are
     * finalized decides when page counts and queued requests can be resolved.
     */
    final SheetList<EPUBPage> sheets;
    /**
     * Always positive: a non-positive constructor value becomes Integer.MAX_VALUE, meaning no
     * limit.
     */
    private final int maxSheetCount;
    /**
     * Only the chapters added so far, in reading order; a prepend shifts every existing index up
     * by one.
     */
    final List<PaginatedChapter> paginatedChapters;
    /**
     * Requests that processBroker could not settle yet; each is retried by processPendingBrokers
     * and removed once consumed.
     */
    final List<TaskBroker<Serializable, Integer>> pendingBrokers = new ArrayList<>();

    final EPUBSearchManager searchManager;

    /**
     * The full chapter list given at construction; it validates URIs and supplies spine indices
     * for CFI lookups even before a chapter is paginated.
     */
    private final List<Chapter> chapters;
    private final RenderingController renderingController;
    /**
     * Null or not in paginatedChapters means updateRenderingWindow sends no hints.
     */
    private PaginatedChapter currentChapter;

    /* package */ boolean complete;

    public PaginatedEPUBContent(PageProgressionDirection progressionDirection, List<Chapter> chapters, int maxSheetCount, RenderingController controller,
                                boolean manualAdjust) {
        // Example: passing 0 or -1 stores Integer.MAX_VALUE, so appendPages never stops on the
        // sheet limit.
        maxSheetCount = maxSheetCount > 0 ? maxSheetCount : Integer.MAX_VALUE;
        this.progressionDirection = progressionDirection;
        final boolean leftToRight;
        // TOP_TO_BOTTOM counts as left-to-right for sheet building, and any other direction throws
        // AssertionError.
        switch (progressionDirection) {
            case LEFT_TO_RIGHT:
            case TOP_TO_BOTTOM:
                leftToRight = true;
                break;
            case RIGHT_TO_LEFT:
                leftToRight = false;
                break;
            default:
                throw new AssertionError();
        }
        EPUBSheetFactory sheetFactory = new EPUBSheetFactory(new SheetFactory$StandardSheetFactory(leftToRight, manualAdjust));
        this.sheets = new SheetList<>(sheetFactory);
        this.chapters = chapters;
        this.paginatedChapters = new ArrayList<>(chapters.size());
        this.maxSheetCount = maxSheetCount;
        this.renderingController = controller;
        this.searchManager = new EPUBSearchManager(this);
        // The listener field is read on each new sheet, so a listener attached after construction
        // still hears about sheets added later.
        this.sheets.newSheetListener = new SheetList$NewSheetListener<EPUBPage>() {
            @Override
            public final void onNewSheet(Sheet sheet) {
                PaginatedContent$ContentListener listener = PaginatedEPUBContent.this.listener;
                if (listener != null) {
                    listener.onSheetAdded(PaginatedEPUBContent.this, sheet);
                }
            }
        };

        // With no chapters, finalizing both ends at once makes getPageCount return a real count
        // instead of Integer.MIN_VALUE.
        if (chapters.isEmpty()) {
            // Finalize empty content.
            refreshSheets(true, true);
        }
    }

    /**
     * Reads the second parsed step's index as a spine index and returns the first chapter with
     * that spineIndex. Example: step indices 6 and 4 look for spineIndex 4. Fewer than two steps,
     * no match, or a syntax error all give null.
     */
    private Chapter findChapterByCfi(String cfi) {
        Chapter chapter = null;
        try {
            List<Step> steps = CFIParser.parse(cfi).steps;
            if (steps.size() > 1) {
                int index = steps.get(1).index;
                for (Chapter ch : chapters) {
                    if (ch.spineIndex == index) {
                        chapter = ch;
                        break;
                    }
                }
            }
        } catch (CFISyntaxException e) {
            // Not a valid CFI: no chapter.
        }
        return chapter;
    }

    @Override
    public final List<Index> getIndices() {
        // Shall not reach here.
        throw new UnsupportedOperationException();
    }

    @Override
    public final int indexOf(Serializable payload) {
        // Shall not reach here.
        throw new UnsupportedOperationException();
    }

    @Override
    public final PaginatedChapter findChapter(PaginatedChapter context, LogicalDirection searchState, boolean infinite) {
        // Example with three chapters: a context at index 2 moving FORWARD reaches 3, which wraps
        // to 0 when infinite and gives null otherwise; any direction other than FORWARD or
        // BACKWARD returns the context itself.
        int index = this.paginatedChapters.indexOf(context);
        if (index < 0) {
            return null;
        }
        switch (searchState) {
            case FORWARD:
                ++index;
                break;
            case BACKWARD:
                --index;
                break;
        }
        if (index < 0) {
            if (!infinite) {
                return null;
            }
            index = this.paginatedChapters.size() - 1;
        } else if (index >= this.paginatedChapters.size()) {
            if (!infinite) {
                return null;
            }
            index = 0;
        }
        return this.paginatedChapters.get(index);
    }

    @Override
    public final void notifyChapterChanged(PaginatedChapter chapter) {
        PaginatedContent$ContentListener listener = this.listener;
        if (listener != null) {
            // Nothing is sent when there is no listener.
            int firstIndex = chapter.getFirstPage().pageIndex;
            int lastIndex = chapter.getLastPage().pageIndex;
            // Notify every sheet that overlaps the chapter's pages.
            for (Sheet sheet : this.sheets) {
                // This is an overlap test on closed ranges. Example: chapter pages 10 to 14 match
                // a sheet spanning 14 to 15 but not one spanning 15 to 16.
                if (sheet.getMinIndex() <= lastIndex && sheet.getMaxIndex() >= firstIndex) {
                    listener.onSheetRemoved(this, sheet);
                }
            }
        }
    }

    @Override
    public final void notifyCustomView(CustomViewListener$CustomViewContainer view) {
        PaginatedContent$ContentListener listener = this.listener;
        if (listener != null) {
            listener.onCustomViewUpdated(view);
        }
    }

    @Override
    public final PageProgressionDirection getProgressionDirection() {
        return this.progressionDirection;
    }

    @Override
    public final PaginatedChapter getChapter(int pageIndex) {
        // Linear scan in reading order; chapters whose first or last page is still null are
        // skipped, and a page no chapter covers gives null.
        for (PaginatedChapter chapter : this.paginatedChapters) {
            EPUBPage first = chapter.getFirstPage();
            EPUBPage last = chapter.getLastPage();
            if (first != null && last != null && first.pageIndex <= pageIndex && last.pageIndex >= pageIndex) {
                return chapter;
            }
        }
        return null;
    }

    @Override
    public final void setCurrentChapter(PaginatedChapter chapter) {
        // Changing the current chapter immediately re-sends the rendering hints.
        this.currentChapter = chapter;
        updateRenderingWindow();
    }

    @Override
    public final PageNoManager getPageNoManager() {
        // The sheet list itself answers page-number queries.
        return sheets;
    }

    @Override
    public final void notifyMessage(String msg) {
        PaginatedContent$ContentListener listener = this.listener;
        if (listener != null) {
            listener.onTitleChanged(msg);
        }
    }

    @Override
    public final Sheet getSheet(int index) {
        return this.sheets.findSheet(index);
    }

    @Override
    public final SearchManager getSearchManager() {
        return this.searchManager;
    }

    @Override
    public final void onSearchEnd() {
        // Clears the per-chapter search state left by the search that just ended.
        for (PaginatedChapter chapter : this.paginatedChapters) {
            chapter.searchState = null;
        }
    }

    @Override
    public final int getPageCount() {
        // Integer.MIN_VALUE signals the total is unknown until the head of the sheet list has been
        // finalized.
        return this.sheets.headFinalized ? this.sheets.getPageCount() : Integer.MIN_VALUE;
    }

    @Override
    public final void onChanged() {
        // complete is set only here and is never cleared in this class.
        this.complete = true;
    }

    @Override
    public final void notifyContentChanged() {
        PaginatedContent$ContentListener listener = this.listener;
        if (listener != null) {
            // The listener hears this as the end of pagination.
            listener.onPaginationFinished();
        }
    }

    /**
     * Wraps a TaskBroker as a ResultCallback.
     * Puts the received EPUBPage's page index, or {@link Integer#MIN_VALUE} for no page, into the TaskBroker.
     */
    /* package */ static final class PageNoForwarder implements ResultCallback {
        /**
         * Receives exactly one result per forwarded callback.
         */
        private final TaskBroker<?, Integer> broker;

        private PageNoForwarder(TaskBroker<?, Integer> broker) {
            this.broker = broker;
        }

        @Override
        public final void onResult(Object object) {
            // A non-null result must be an EPUBPage; null becomes Integer.MIN_VALUE.
            this.broker.setResult(object != null ? Integer.valueOf(((EPUBPage)object).pageIndex) : Integer.valueOf(Integer.MIN_VALUE));
        }
    }

    //--------------------------------------------------------------------------------
    // Manages internal state

    public final void addChapter(PaginatedChapter chapter) {
        // The chapter is listed before its pages are appended and before queued requests are
        // retried, so those requests can find it in paginatedChapters.
        this.paginatedChapters.add(chapter);
        appendPages(chapter.pages.iterator());
        updateRenderingWindow();
        processPendingBrokers();
    }

    /** Puts the chapter before the others, its pages in from the last one. */
    public final void prependChapter(PaginatedChapter chapter) {
        // Inserting at index 0 shifts every other chapter's position, which changes what an
        // Integer request index points to.
        this.paginatedChapters.add(0, chapter);
        appendPages(Lists.reverse(chapter.pages).iterator());
        updateRenderingWindow();
        processPendingBrokers();
    }

    /**
     * Stops early once the sheet limit is reached; any pages left in the iterator are never added.
     */
    final void appendPages(Iterator<EPUBPage> pages) {
        while (pages.hasNext()) {
            SheetList<EPUBPage> sheetList = this.sheets;
            int count = sheetList.getSheetCount();
            // Include pending sheets in the count.
            if (sheetList.pendingHead != null) {
                // Pending head and tail sheets count toward the limit. Example: 8 built sheets
                // plus both pending sheets give 10, which reaches a limit of 10 before the next
                // page is taken.
                ++count;
            }
            if (sheetList.pendingTail != null) {
                ++count;
            }
            if (count >= this.maxSheetCount) {
                // Sheet limit reached: finalize the list.
                refreshSheets(true, true);
                break;
            }
            EPUBPage page = pages.next();
            this.sheets.addPage(page, page.logicalSide);
        }
    }

    /**
     * Finalizes the sheet list and notifies the change.
     */
    public final void refreshSheets(boolean head, boolean tail) {
        // Each flag is lowered when that end was already finalized, so only ends finalized by this
        // call count as a change. Example: calling with true, true after the head is done
        // finalizes just the tail, reports onContentChanged, and skips the sheet-removal loop.
        if (head) {
            if (this.sheets.headFinalized) {
                head = false;
            } else {
                this.sheets.finalizeHead();
            }
        }
        if (tail) {
            if (this.sheets.tailFinalized) {
                tail = false;
            } else {
                this.sheets.finalizeTail();
            }
        }
        if (head || tail) {
            // Resolve pending jumps once the sheets are ready.
            if (this.sheets.isAllFinalized()) {
                processPendingBrokers();
            }
            PaginatedContent$ContentListener listener = this.listener;
            if (listener != null) {
                listener.onContentChanged(this);
                if (head) {
                    // Newly finalizing the head reports every current sheet as removed.
                    for (Sheet sheet : this.sheets) {
                        listener.onSheetRemoved(this, sheet);
                    }
                }
            }
        }
    }

    /**
     * Delivers a page number to the specified TaskBroker.
     * @return true if the broker is done. false if the page cannot be determined yet, and the same broker should be processed again later.
     */
    public final boolean processBroker(TaskBroker<Serializable, Integer> broker) {
        // Resolve CFI first.
        boolean consumed;
        if (broker.payload instanceof URI) {
            URI open = Utils.toUri(broker.payload);
            URI openWithoutFragment = Utils.stripFragment(open);
            // The raw fragment keeps its percent-encoding, while slug is decoded; both go to the
            // chapter's resolver.
            String noPageSlug = open.getRawFragment();
            String slug = open.getFragment();
            // A CFI fragment swaps the target for the URI of the chapter whose spine index it
            // names; if no chapter matches, the original URI is used.
            if (slug != null && slug.startsWith("epubcfi")) {
                Chapter chapter = findChapterByCfi(slug);
                if (chapter != null) {
                    openWithoutFragment = chapter.rawUri;
                }
            }
            // Find the chapter that matches the given URI.
            int chapterIndex = Utils.indexOfUri(openWithoutFragment, this.chapters);
            if (chapterIndex < 0) {
                broker.setResult(Integer.MIN_VALUE);
                consumed = true;
            } else {
                // Find the paginated chapter for the URI.
                chapterIndex = Utils.indexOfChapter(openWithoutFragment, this.paginatedChapters);
                if (chapterIndex < 0) {
                    // The chapter is not paginated yet. Retry when the sheets become ready.
                    consumed = this.sheets.isAllFinalized();
                    if (consumed) {
                        broker.setResult(Integer.MIN_VALUE);
                    }
                } else {
                    // Resolve the page within the chapter.
                    PaginatedChapter chapter = this.paginatedChapters.get(chapterIndex);
                    ResultCallback callback = new PageNoForwarder(broker);
                    // The request counts as consumed now, even though the page index reaches the
                    // broker later through PageNoForwarder.
                    consumed = true;
                    chapter.resolveFragment(noPageSlug, slug, callback);
                }
            }
        } else if (broker.payload instanceof Integer) {
            // The payload is a chapter index.
            if (!this.sheets.isAllFinalized()) {
                // Retry when the sheets become ready.
                consumed = false;
            } else {
                // The index refers to paginatedChapters and not to the full chapter list, and
                // resolving with no fragment asks for the chapter's own position.
                int index = (Integer)broker.payload;
                if (index < 0 || index >= this.paginatedChapters.size()) {
                    broker.setResult(Integer.MIN_VALUE);
                    consumed = true;
                } else {
                    PaginatedChapter chapter = this.paginatedChapters.get(index);
                    ResultCallback callback = new PageNoForwarder(broker);
                    consumed = true;
                    chapter.resolveFragment(null, null, callback);
                }
            }
        } else {
            // Any other payload type gets Integer.MIN_VALUE immediately.
            broker.setResult(Integer.MIN_VALUE);
            consumed = true;
        }
        return consumed;
    }

    public final void processPendingBrokers() {
        if (!this.pendingBrokers.isEmpty()) {
            // Removing through the iterator drops consumed requests during the loop and keeps
            // unresolved ones in their original order.
            Iterator<TaskBroker<Serializable, Integer>> it = this.pendingBrokers.iterator();
            while (it.hasNext()) {
                if (processBroker(it.next())) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Passes the current chapter and its neighbouring chapters to the rendering controller as hints.
     */
    /* package */ final void updateRenderingWindow() {
        // Example: with the current chapter at index 0 the hint list is built from indices 0, 1,
        // -1 and 2, in that order.
        int currentIndex = this.paginatedChapters.indexOf(this.currentChapter);
        if (currentIndex >= 0) {
            List<PaginatedChapter> hintChapters = new ArrayList<>(4);
            Utils.copyElement(this.paginatedChapters, currentIndex, hintChapters);
            Utils.copyElement(this.paginatedChapters, currentIndex + 1, hintChapters);
            Utils.copyElement(this.paginatedChapters, currentIndex - 1, hintChapters);
            Utils.copyElement(this.paginatedChapters, currentIndex + 2, hintChapters);
            this.renderingController.setHintedParameters(hintChapters);
        }
    }
}
