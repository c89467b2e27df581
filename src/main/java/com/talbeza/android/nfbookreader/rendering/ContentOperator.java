/*
 * Runs a book's paginated content on the thread that calls handleMessage, which dispatches integer
 * message codes. These codes load a book, record page size and display settings, create content,
 * switch the current page, render sheets to bitmaps, answer hit tests and searches, and drive text
 * selection. Results and events are posted to handler under their own codes. The sheet holding
 * currentPage keeps one acquired Sheet$State in sheetState; rendering any other sheet acquires a
 * temporary state and releases it afterwards. Settings messages must arrive before message 12,
 * because message 12 copies the stored font, background, margin and highlight values into the book
 * just before it creates content.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.BookContentMotionEvent;
import com.talbeza.android.nfbookreader.CancellableThread;
import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.PageBitmap;
import com.talbeza.android.nfbookreader.PageNoManager$MirroringPageNoManager;
import com.talbeza.android.nfbookreader.PageView$AnalysisListener;
import com.talbeza.android.nfbookreader.PageView$AudioPlayingType;
import com.talbeza.android.nfbookreader.PageView$ScrollState;
import com.talbeza.android.nfbookreader.SearchManager;
import com.talbeza.android.nfbookreader.SearchManager$Result;
import com.talbeza.android.nfbookreader.SearchManager$ResultReceiver;
import com.talbeza.android.nfbookreader.SearchParameter;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.google.common.util.concurrent.SettableFuture;

import java.io.Serializable;
import java.util.Collections;

final class ContentOperator
        implements Handler.Callback, ContentMessage.ContentMessageListener,
                   SearchManager$ResultReceiver,
                   HighlightChangeListener,
                   PaginatedContent$ContentListener, VideoSettingCallback {

    // Highlight color.
    public final static int HIGHLIGHT_COLOR = Color.argb(0x80, 0x07, 0x81, 0xAA);

    /**
     * Receives every outgoing message: rendered sheets, render errors, page-range invalidations,
     * selection, search and content events.
     */
    final Handler handler;
    private Book book = null;

    private Size2D pageSize = new Size2D(0, 0);
    private boolean highQuality = true;
    private String fontName = null;
    private Drawable backgroundDrawable = null;
    private int marginSize = 0;
    private int highlightColor = HIGHLIGHT_COLOR;
    private PageView$AnalysisListener analysisListener = null;
    private CancellableThread renderThread = null;
    /**
     * Index of the page being shown. resetContent sets it to Integer.MIN_VALUE, and it stays there
     * until message 1 sets a page.
     */
    int currentPage;
    private SearchParameter searchParameter = null;
    /**
     * Used as the allocation limit for unclipped renders only; clipped renders keep the builder's
     * own offset.
     */
    private final int maxBitmapSize;

    private PaginatedContent content = null;
    /**
     * State of the sheet that contains currentPage. Render paths compare their state with it to
     * decide whether they must release what they acquired.
     */
    private Sheet$State sheetState = null;
    /**
     * True from a tap that sheetState accepts (message 32) until clearSelection or
     * cancelSelection. While it is true, motion events go to onSelectionMotion rather than
     * onMotionEvent.
     */
    private boolean selecting = false;
    private SearchManager searchManager = null;

    final PageNoManager$MirroringPageNoManager pageNoManager =
            new PageNoManager$MirroringPageNoManager();

    /**
     * Holds at most one spare bitmap, supplied by message 30; buildRenderedSheet takes it out and
     * offers it to BitmapAllocator for reuse.
     */
    private final BitmapCache bitmapCache = new BitmapCache();
    private VideoSettingCallback videoSettingCallback = null;
    private boolean autoScroll = false;
    private PageView$AudioPlayingType audioPlayingType = PageView$AudioPlayingType.PAUSE_ON_PAGE_CHANGE;

    public ContentOperator(Handler handler, int maxBitmapSize) {
        this.handler = handler;
        this.maxBitmapSize = maxBitmapSize;
    }

    /**
     * Serves message 43 by drawing the sheet at centerIndex into a bitmap of the requested size.
     * It returns null when there is no content, no sheet or no state.
     */
    private Bitmap renderSheetBitmap(int centerIndex, Size2D size) {
        Bitmap bitmap = null;
        Sheet sheet = getSheet(centerIndex);

        if (sheet != null) {
            Sheet$State state;

            if (sheet.containsIndex(currentPage)) {
                state = sheetState;
            } else {
                state = sheet.acquireState();
            }

            if (state != null) {
                try {
                    bitmap = state.renderBitmap(centerIndex, size);
                } finally {
                    // Only a temporary state is released, and the finally block does so even if
                    // renderBitmap throws. sheetState stays held until the page changes or the
                    // content is reset.
                    if (state != sheetState) {
                        state.release();
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * Renders the sheet containing the specified index and posts the result to the handler.
     * Requests of type 3 and 4 render a clipped area of the scaled content.
     */
    final RenderedSheet renderSheet(
            int index, int message, float scale, RectF areaInScaledContent) {
        final boolean scaleClipping;
        RenderedSheet renderedSheet;

        scaleClipping = message == 3
                || message == 4;

        // A clipped request (type 3 or 4) cannot proceed without its area, so it returns null and
        // posts nothing, as it also does when no content is loaded.
        if (content == null || (scaleClipping && areaInScaledContent == null)) {
            renderedSheet = null;
        } else {
            Sheet sheet = content.getSheet(index);
            Sheet$State state;
            SheetImageBuilder builder;

            renderedSheet = null;

            // An index with no sheet is drawn as a DummySheet of the current page size, so the
            // render still produces an image.
            if (sheet == null) {
                sheet = new DummySheet(index, pageSize);
            }

            if (sheet.containsIndex(currentPage)) {
                state = sheetState;
            } else {
                state = sheet.acquireState();
            }

            if (state == null) {
                renderedSheet = null;
            } else {
                builder = new SheetImageBuilder(sheet, state);
                builder.scale = scale;
                builder.clipRect = areaInScaledContent;
                // Only unclipped renders pass maxBitmapSize, which lets BitmapAllocator hand out
                // its large square bitmap.
                if (!scaleClipping) {
                    builder.offset = maxBitmapSize;
                }
                builder.cache = bitmapCache;
                builder.built = highQuality;
                renderedSheet = ContentOperator.this.buildRenderedSheet(builder);

                if (state != sheetState) {
                    state.release();
                }

                // A successful render is posted as message 3 with the request type in arg1, so the
                // receiver can tell full renders from clipped ones. A null result posts nothing
                // here, because buildRenderedSheet has already posted message 2 for the
                // OutOfMemoryError.
                if (renderedSheet != null) {
                    handler.obtainMessage(3, message, 0, renderedSheet)
                            .sendToTarget();
                }
            }
        }

        return renderedSheet;
    }

    /**
     * Gets a bitmap, works out how much the content must shrink to fit it, draws the state through
     * a transformed Canvas and wraps the result with the sheet's index range and layout. On
     * OutOfMemoryError it posts message 2 with the error and returns null. When the image had to
     * shrink, it posts message 1 with the ratio.
     */
    private RenderedSheet buildRenderedSheet(SheetImageBuilder builder) {
        SheetImage image;

        try {
            // An unclipped render always draws the whole sheet bounds at scale 1, whatever scale
            // the caller passed.
            if (builder.clipRect == null) {
                builder.scale = 1.0f;
            }

            // The pixel size comes from the clip rect, already in scaled coordinates, or from the
            // sheet bounds; both are truncated to int.
            RectF area = builder.clipRect != null ? builder.clipRect : builder.sheet.getBounds();
            builder.size = new Size2D((int) area.width(), (int) area.height());
            // Obtain a bitmap, taking the cached one for reuse.
            BitmapCache cache = builder.cache;
            Bitmap cachedBitmap = cache.bitmap;
            // Emptying the cache slot before allocating means the same bitmap is never both cached
            // and drawn into. If the allocator rejects it, the allocator recycles it.
            cache.bitmap = null;
            builder.bitmap = BitmapAllocator.reuseOrCreateBitmap(
                    builder.size, builder.offset,
                    cachedBitmap);

            int width = builder.size.width;
            int height = builder.size.height;

            // Compute the ratio (of shrinking) for the Canvas.
            builder.ratio = Math.min(1.0f, Math.min(
                    (float) builder.bitmap.getWidth() / width,
                    (float) builder.bitmap.getHeight() / height));

            // Math.min with 1.0 means content is only ever shrunk, never enlarged, when the bitmap
            // is larger than needed. If the allocator fell back to 866x692 for a 1000x800 request,
            // the ratio is min(0.866, 0.865), which is 0.865.
            assert 0.0f < builder.ratio && builder.ratio <= 1.0f;
            // bitmapRect is the part of the bitmap actually drawn: the requested size scaled by
            // the ratio.
            builder.bitmapRect = builder.size.toRect();
            GraphicsUtils.scaleRect(builder.bitmapRect, builder.ratio);

            if (builder.clipRect == null) {
                builder.rect = builder.sheet.getBounds();
            } else {
                // Dividing the clip rect by scale gives the same area in unscaled sheet
                // coordinates. For example, a clip from 200 to 600 at scale 2 covers 100 to 300.
                builder.rect = new RectF(builder.clipRect);
                builder.rect.left /= builder.scale;
                builder.rect.right /= builder.scale;
                builder.rect.top /= builder.scale;
                builder.rect.bottom /= builder.scale;
            }

            PageBitmap pageBitmap = new PageBitmap(
                    builder.bitmap, builder.size.width, builder.size.height, builder.ratio);

            builder.renderingParameter =
                    new RenderingParameter(pageBitmap, builder.scale, builder.clipRect);

            // Construct a Canvas.
            Canvas canvas = new Canvas(builder.bitmap);
            // Fill the bitmap with white.
            canvas.drawColor(0xFFFFFFFF);
            // The order matters: clip to the used area, then shrink by the ratio, then move the
            // area's top-left corner to the origin. For clipped renders the translation happens
            // before scaling, so the clip offsets stay in scaled units: a sheet point p lands at
            // (p * scale - clip.left) * ratio.
            canvas.clipRect(builder.bitmapRect);
            canvas.scale(builder.ratio, builder.ratio);

            if (builder.clipRect == null) {
                canvas.translate(-builder.rect.left, -builder.rect.top);
            } else {
                canvas.translate(-builder.clipRect.left, -builder.clipRect.top);
                canvas.scale(builder.scale, builder.scale);
            }

            // Draw the content.
            DrawResult drawResult =
                    builder.state.draw(canvas, builder.built, builder.renderingParameter);

            // Build the SheetImage.
            image = new SheetImage(
                    builder.bitmap, builder.bitmapRect, builder.rect,
                    builder.sheet.getSize(), builder.sheet.getRegions(),
                    builder.sheet.countPages(true), builder.sheet.countPages(false), drawResult);

            // The builder's reference is dropped once the SheetImage holds the bitmap.
            builder.bitmap = null;
        } catch (OutOfMemoryError e) {
            handler.obtainMessage(2, e).sendToTarget();
            return null;
        }

        float ratio = builder.ratio;
        // Message 1 reports that the sheet was drawn below full resolution.
        if (ratio < 1.0f) {
            handler.obtainMessage(1, Float.valueOf(ratio)).sendToTarget();
        }

        RenderedSheet$Builder sheetBuilder = new RenderedSheet$Builder();
        Sheet sheet = builder.sheet;
        sheetBuilder.image = image;
        sheetBuilder.minIndex = sheet.getMinIndex();
        sheetBuilder.maxIndex = sheet.getMaxIndex();
        sheetBuilder.layoutType = sheet.getLayoutType();
        sheetBuilder.spreadSide = sheet.getSpreadSide();
        sheetBuilder.viewport = sheet.getViewport();
        return new RenderedSheet(sheetBuilder, (byte) 0);
    }

    private Sheet getSheet(int index) {
        return content == null ? null : content.getSheet(index);
    }

    private Sheet getCurrentSheet() {
        return getSheet(currentPage);
    }

    /**
     * Discards the current content and everything tied to it: the content listener, the current
     * page, selection, sheetState, the search manager, the search parameter and the page numbers.
     * Before that it calls book.onResume. clearSelection and pauseSheet run before sheetState is
     * released because both of them use it.
     */
    private void resetContent() {
        if (book != null) {
            book.onResume();
        }

        if (content != null) {
            // The listener is detached and the reference dropped; the listener callbacks also
            // check identity against this.content, so events from this content are ignored after a
            // reset.
            content.listener = null;
            content.onChanged();
            content = null;
        }

        currentPage = Integer.MIN_VALUE;
        clearSelection();
        pauseSheet();

        if (sheetState != null) {
            sheetState.release();
            sheetState = null;
        }

        if (searchManager != null) {
            searchManager.setResultReceiver(null);
            searchManager = null;
        }

        searchParameter = null;

        pageNoManager.clear();
    }

    private void notifyAnalysisIfNeeded() {
        if (!pageNoManager.isEnabled() || analysisListener != null) {
        }
    }

    private void clearSelection() {
        // This calls dispose on sheetState without a null check. Message 32 sets selecting only
        // after a non-null sheetState has accepted the tap, which keeps that call from seeing
        // null.
        if (selecting) {
            selecting = false;
            sheetState.dispose();
        }
    }

    private void pauseSheet() {
        if (sheetState != null) {
            sheetState.reset();
        }
    }

    private void refreshPageNo() {
        // The enabled flag is read before setSource, so notifyAnalysisIfNeeded runs only when the
        // manager was disabled beforehand. Callers must ensure content is not null.
        boolean needsNotify = !pageNoManager.isEnabled();
        pageNoManager.setSource(content.getPageNoManager());

        if (needsNotify) {
            notifyAnalysisIfNeeded();
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Every branch ends by returning false, so the Handler still passes each message to its
        // own handleMessage.
        switch (msg.what) {
            case 1: {
                // The new page index arrives in arg1. Per-sheet work runs only when the new page
                // lies on a sheet that did not contain the old page.
                int newPage = msg.arg1;

                if (content != null) {
                    int oldPage = currentPage;

                    currentPage = newPage;

                    Sheet sheet = content.getSheet(newPage);

                    // Ignore page changes within a sheet.
                    if (sheet != null && !sheet.containsIndex(oldPage)) {
                        clearSelection();

                        // Audio is paused only under the PAUSE_ON_PAGE_CHANGE policy set by
                        // message 50.
                        if (audioPlayingType == PageView$AudioPlayingType.PAUSE_ON_PAGE_CHANGE)
                            pauseSheet();

                        sheet.release();

                        // The new state is acquired, and given a listener that posts user events
                        // as message 22, before the old state is released.
                        Sheet$State oldState = sheetState;

                        sheetState = sheet.acquireState();
                        if (sheetState != null) {
                            sheetState.setUserEventListener(new UserEventListener() {
                                @Override
                                public void onEvent(BookContentMotionEvent event) {
                                    handler.obtainMessage(22, event)
                                            .sendToTarget();
                                }
                            });
                        }

                        if (oldState != null) {
                            oldState.release();
                        }
                    }
                }

                break;
            }

            case 2: {
                // Full-sheet render request: the sheet index is in arg1, and the request type in
                // arg2 is echoed back in the reply as message 3.
                renderSheet(msg.arg1, msg.arg2, 1.0f, null);
                break;
            }

            case 3: {
                Bundle bundle = msg.getData();
                // Clipped render of the current page; the scale is read from the "scale" key of
                // the bundle and the area comes from obj.
                float scale = bundle.getFloat("scale");
                RectF areaInScaledContent = (RectF) msg.obj;

                renderSheet(currentPage, 3, scale, areaInScaledContent);
                break;
            }

            case 4: {
                Book newBook = (Book) msg.obj;

                // The old content is discarded before the book is swapped. The old book's
                // listeners are cleared and the new book's listeners are set, and a null book is
                // accepted.
                resetContent();

                if (book != null) {
                    book.setHighlightChangeListener(null);
                    book.setVideoSettingCallback(null);
                    book.addMessageListener(null);
                }

                book = newBook;

                if (book != null) {
                    book.setHighlightChangeListener(this);
                    book.setVideoSettingCallback(this);
                    book.addMessageListener(this);
                }

                break;
            }

            case 6: {
                highQuality = (Boolean) msg.obj;
                break;
            }

            case 5: {
                Size2D newPageSize = (Size2D) msg.obj;

                // The content is reset only when the size really changes, so repeating the same
                // size keeps the paginated content.
                if (!newPageSize.sameSize(pageSize)) {
                    resetContent();
                    pageSize = newPageSize;
                }
                break;
            }

            case 10: {
                PageView$AnalysisListener listener = (PageView$AnalysisListener) msg.obj;
                analysisListener = listener;
                break;
            }

            case 8: {
                backgroundDrawable = (Drawable) msg.obj;
                break;
            }

            case 7: {
                fontName = (String) msg.obj;
                break;
            }

            case 9: {
                marginSize = msg.arg1;
                break;
            }

            // Messages 13 and 15 both start the book.
            case 13: // sent by the viewer's onStart
            case 15: {
                if (book != null) {
                    book.onStart();
                }
                break;
            }

            case 39: {
                videoSettingCallback = (VideoSettingCallback) msg.obj;
                break;
            }

            case 46: {
                if (book != null) {
                    book.onStop();
                }
                break;
            }

            case 49: {
                autoScroll = (Boolean) msg.obj;
                if (book != null) {
                    book.setLoaded(autoScroll);
                }
                break;
            }

            case 17: {
                if (book != null) {
                    book.onResume();
                }
                break;
            }

            case 45: {
                ExtraHighlight highlight = (ExtraHighlight) msg.obj;
                if (book != null) {
                    book.addHighlight(highlight);
                }
                break;
            }

            case 16: {
                if (book != null) {
                    book.onPause();
                }
                break;
            }

            case 47: {
                ContentMessage message = (ContentMessage) msg.obj;
                if (book != null) {
                    book.postMessage(message);
                }
                break;
            }

            case 38: {
                String option = (String) msg.obj;
                if (book != null) {
                    book.setOption(option);
                }
                break;
            }

            case 18: {
                TaskBroker storage = (TaskBroker) msg.obj;
                PointF param = (PointF) storage.payload;
                Sheet sheet = getCurrentSheet();

                // With no current sheet, the reply is an Index built from currentPage with null
                // for its other parts.
                storage.setResult(sheet == null ? new Index(currentPage, null, null) : sheet.indexAt(param));
                break;
            }

            case 11: {
                renderThread = (CancellableThread) msg.obj;
                break;
            }

            // Builds content for the current book. Any render thread is first flagged cancelled
            // and joined, so it is not drawing while the content is replaced; an interrupted join
            // becomes an AssertionError. A null broker only resets the content. Failures are
            // posted as 4 (book not open), 5 (page size rejected) and 6 (createContent returned
            // null).
            case 12: {
                TaskBroker broker = (TaskBroker) msg.obj;
                if (renderThread != null) {
                    renderThread.cancelled = true;

                    try {
                        renderThread.join();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }

                    renderThread = null;
                }

                if (broker == null) {
                    resetContent();
                } else {
                    resetContent();

                    if (book != null) {
                        // Apply the settings to the book before creating the content.
                        book.setPath(fontName);
                        book.setCoverDrawable(backgroundDrawable);
                        book.setPageSpacing(marginSize);
                        book.setPageMode(highlightColor);

                        if (!book.isOpen()) {
                            handler.sendEmptyMessage(4);
                        } else if (!book.isPageValid(pageSize.width, pageSize.height)) {
                            handler.sendEmptyMessage(5);
                        } else {
                            content = book.createContent(broker);
                            if (content == null) {
                                handler.sendEmptyMessage(6);
                            } else {
                                content.listener = this;
                                searchManager = content.getSearchManager();
                                if (searchManager != null) {
                                    searchManager.setResultReceiver(this);
                                }
                                pageNoManager.setSource(content.getPageNoManager());
                            }
                        }
                    }

                    // succeeded is also false when no book is loaded. The broker receives the
                    // progression direction, or null on failure.
                    boolean succeeded = content != null;
                    broker.setResult(succeeded ? content.getProgressionDirection() : null);

                    // The analysis listener hears about the result only when the broker was not
                    // cancelled.
                    if (!broker.isCancelled()) {
                        if (analysisListener != null) {
                            analysisListener.onAnalysisFinished(succeeded);
                        }

                        notifyAnalysisIfNeeded();
                    }
                }

                break;
            }

            case 50: {
                audioPlayingType = (PageView$AudioPlayingType) msg.obj;
                break;
            }

            case 20: {
                TaskBroker broker = (TaskBroker) msg.obj;
                PointF point = (PointF) broker.payload;
                Sheet sheet = getCurrentSheet();

                broker.setResult(sheet == null ? null : sheet.linkAt(point));
                break;
            }

            case 21: {
                TaskBroker broker = (TaskBroker) msg.obj;
                PointF point = (PointF) broker.payload;
                Sheet sheet = getCurrentSheet();

                broker.setResult(sheet == null ? null : sheet.imageAt(point));
                break;
            }

            case 19: {
                TaskBroker broker = (TaskBroker) msg.obj;
                Serializable index = (Serializable) broker.payload;
                // The result is Integer.MIN_VALUE when no content is loaded.
                int sheetIndex =
                        content == null ? Integer.MIN_VALUE : content.indexOf(index);

                if (content != null) {
                    refreshPageNo();
                }

                broker.setResult(Integer.valueOf(sheetIndex));
                break;
            }

            case 41: {
                TaskBroker broker = (TaskBroker) msg.obj;
                PointF point = (PointF) broker.payload;
                Sheet sheet = getCurrentSheet();

                broker.setResult(sheet == null ? null : sheet.imageLinkAt(point));
                break;
            }

            case 22: {
                TaskBroker broker = (TaskBroker) msg.obj;
                PointF point = (PointF) broker.payload;
                Sheet sheet = getCurrentSheet();

                broker.setResult(sheet == null ? null : sheet.textAt(point));
                break;
            }

            case 23: {
                TaskBroker broker = (TaskBroker) msg.obj;
                PointF point = (PointF) broker.payload;
                Sheet sheet = getCurrentSheet();

                broker.setResult(sheet == null ? null : sheet.getCharOffsets(point));
                break;
            }

            case 44: {
                TaskBroker broker = (TaskBroker) msg.obj;
                PointF point = (PointF) broker.payload;
                Sheet sheet = getCurrentSheet();

                broker.setResult(sheet == null ? null : sheet.elementAt(point));
                break;
            }

            case 24: {
                TaskBroker broker = (TaskBroker) msg.obj;

                broker.setResult(content == null ? null : content.getIndices());
                break;
            }

            case 25: {
                TaskBroker broker = (TaskBroker) msg.obj;
                Integer argument = (Integer) broker.payload;
                int sheetIndex = argument.intValue();
                Sheet sheet = getSheet(sheetIndex);

                // A missing sheet yields an empty label rather than null.
                broker.setResult(sheet == null ? "" : sheet.getLabel(sheetIndex));
                break;
            }

            case 42: {
                SettableFuture future = (SettableFuture) msg.obj;
                Sheet sheet = getCurrentSheet();

                // This case completes a SettableFuture directly instead of a TaskBroker, replying
                // with an empty list when there is no current sheet.
                future.set(sheet == null ? Collections.emptyList() : sheet.getItems());
                break;
            }

            case 43: {
                int width = msg.arg1;
                int height = msg.arg2;
                TaskBroker broker = (TaskBroker) msg.obj;

                // The payload is the center sheet index, and arg1 and arg2 give the target bitmap
                // size.
                broker.setResult(renderSheetBitmap(((Integer) broker.payload).intValue(),
                        new Size2D(width, height)));
                break;
            }

            case 34: {
                SelectionMotionEvent event = (SelectionMotionEvent) msg.obj;

                // Selection motion is forwarded only while a selection is active; message 36
                // handles the opposite case.
                if (selecting) {
                    sheetState.onSelectionMotion(event);
                }
                break;
            }

            case 36: {
                RelocatedMotionEvent event = (RelocatedMotionEvent) msg.obj;

                if (!selecting && sheetState != null) {
                    sheetState.onMotionEvent(event);
                }

                break;
            }

            case 48: {
                PageView$ScrollState scrollState = (PageView$ScrollState) msg.obj;

                if (sheetState != null) {
                    sheetState.setScrollState(scrollState);
                }
                break;
            }

            case 26: {
                SearchParameter param = (SearchParameter) msg.obj;

                // Storing the parameter is what lets messages 27 and 28 proceed. Without a search
                // manager, an error result is posted instead.
                searchParameter = param;
                if (searchManager == null) {
                    postSearchError();
                } else {
                    searchManager.search(param.query, param.startPosition, param.options);
                }

                break;
            }

            case 27: {
                if (searchManager == null || searchParameter == null) {
                    postSearchError();
                } else {
                    searchManager.cancel();
                }
                break;
            }

            case 28: {
                if (searchManager == null || searchParameter == null) {
                    postSearchError();
                } else {
                    searchManager.findNext();
                }
                break;
            }

            case 29: {
                // Unlike 27 and 28, this case does not require a stored search parameter, and it
                // posts nothing when there is no search manager.
                if (searchManager != null) {
                    searchManager.findPrevious();
                }

                break;
            }

            case 32: {
                PointF point = (PointF) msg.obj;

                if (!selecting) {
                    // The page is captured at tap time, so the selection callbacks report the
                    // tapped page even after currentPage moves.
                    final int page = currentPage;
                    if (sheetState == null) {
                        cancelSelection(page, null);
                        break;
                    }

                    // Selection state changes are posted as message 14. Finished text ends the
                    // selection through cancelSelection, which posts message 13 with that text.
                    sheetState.setSelectionListener(new SelectionListener() {

                        @Override
                        public void onSelectionChanged(SelectionListener$SelectionState state) {
                            handler.obtainMessage(14, page, 0, state)
                                    .sendToTarget();
                        }

                        @Override
                        public void onTextSelected(String text) {
                            cancelSelection(page, text);
                        }
                    });

                    // A tap the state does not accept posts message 13 with null text and leaves
                    // selection off.
                    if (!sheetState.handleTap(point)) {
                        cancelSelection(page, null);
                    } else {
                        selecting = true;
                    }
                }

                break;
            }

            case 33: {
                clearSelection();
                break;
            }

            case 30: {
                Bitmap bitmap = (Bitmap) msg.obj;
                // A bitmap offered for reuse replaces the cached spare, which is recycled first;
                // null or recycled bitmaps are ignored.
                if (bitmap != null && !bitmap.isRecycled()) {
                    if (bitmapCache.bitmap != null) {
                        bitmapCache.bitmap.recycle();
                    }
                    bitmapCache.bitmap = bitmap;
                }
                break;
            }

            case 31: {
                if (bitmapCache.bitmap != null) {
                    bitmapCache.bitmap.recycle();
                    bitmapCache.bitmap = null;
                }
                break;
            }

            case 37: {
                String indexes = (String) msg.obj;
                int argument = msg.arg1;

                if (sheetState != null) {
                    sheetState.setSearchHighlight(indexes, argument);
                }
                break;
            }

            case 35: {
                // The new color takes effect only at the next content creation, when message 12
                // passes it to setPageMode.
                highlightColor = msg.arg1;
                break;
            }

            case 40: {
                ContentOperator$ScaledSheetRenderingTask task =
                        (ContentOperator$ScaledSheetRenderingTask) msg.obj;

                task.render(this);

                break;
            }

            default:
                return false;
        }

        return false;
    }

    @Override
    public final void onTitleChanged(String title) {
        // Book events are forwarded as outgoing codes: title 15, word lookup 16, URL 17, custom
        // view 18 and pagination finished 19.
        handler.obtainMessage(15, title).sendToTarget();
    }

    public final void onWordLookup(String word) {
        handler.obtainMessage(16, word).sendToTarget();
    }

    @Override
    public final void onPaginationFinished() {
        handler.obtainMessage(19).sendToTarget();
    }

    public final void onUrlClicked(String url) {
        handler.obtainMessage(17, url).sendToTarget();
    }

    @Override
    public final void onCustomViewUpdated(CustomViewListener$CustomViewContainer container) {
        handler.obtainMessage(18, container).sendToTarget();
    }

    /**
     * A changed highlight is shown by rendering the current page again.
     */
    @Override
    public final void onHighlightChanged(String json) {
        // Message 8 with currentPage as both bounds asks for the current page range to be drawn
        // again; onSheetAdded uses the same code with a sheet's index range.
        handler.obtainMessage(8, currentPage, currentPage).sendToTarget();
    }

    @Override
    public final void onHighlightRemoved(String json) {
        handler.obtainMessage(8, currentPage, currentPage).sendToTarget();
    }

    @Override
    public final void onContentChanged(PaginatedContent content) {
        // Callbacks from any content other than the current one, such as content replaced by a
        // reset, are ignored.
        if (content == this.content) {
            refreshPageNo();
        }
    }

    @Override
    public final void onSheetAdded(PaginatedContent content, Sheet sheet) {
        if (content == this.content) {
            refreshPageNo();
            int minIndex = sheet.getMinIndex();
            int maxIndex = sheet.getMaxIndex();
            // A new sheet's index range is posted as message 8, and a removed sheet's range is
            // posted as message 9.
            handler.obtainMessage(8, minIndex, maxIndex).sendToTarget();
        }
    }

    @Override
    public final void onSheetRemoved(PaginatedContent content, Sheet sheet) {
        if (content == this.content) {
            int minIndex = sheet.getMinIndex();
            int maxIndex = sheet.getMaxIndex();
            handler.obtainMessage(9, minIndex, maxIndex).sendToTarget();
        }
    }

    /**
     * Forwards a search result to the handler.
     */
    @Override
    public final void onResult(SearchManager$Result result, int hitIndex) {
        postSearchResult(result, hitIndex);
    }

    @Override
    public final void onMessage(ContentMessage message) {
        // Content messages from the book are posted as message 23.
        handler.obtainMessage(23, message).sendToTarget();
    }

    /**
     * Ends a selection without disposing sheetState, unlike clearSelection. It posts message 13
     * with the page and the selected text, or null when no text was chosen.
     */
    private void cancelSelection(int page, final String text) {
        selecting = false;

        if (sheetState != null) {
            sheetState.setSelectionListener(null);
        }

        handler.obtainMessage(13, page, 0, text).sendToTarget();
    }

    private void postSearchResult(SearchManager$Result result, int hitIndex) {
        // A search result is posted as message 12, with the result in obj and the hit index in
        // arg1.
        Message message = handler.obtainMessage();
        message.what = 12;
        message.obj = result;
        message.arg1 = hitIndex;
        message.sendToTarget();
    }

    private void postSearchError() {
        // Errors use Integer.MIN_VALUE as the hit index.
        postSearchResult(SearchManager$Result.ERROR, Integer.MIN_VALUE);
    }

    @Override
    public final View getVideoView() { return videoSettingCallback.getVideoView(); }

    @Override
    public final Bitmap getVideoFrame() {
        return videoSettingCallback.getVideoFrame();
    }

}
