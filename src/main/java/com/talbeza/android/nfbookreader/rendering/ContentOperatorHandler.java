/*
 * Applies the content operator's replies to the proxy's state on the thread whose looper created
 * this handler, then notifies the proxy callback. Rendered sheets (message 3) are checked against
 * the proxy's current slot, target page and page adjacency before they are installed. Rejected
 * bitmaps are handed back through recycleBitmap. Replies carrying a TaskBroker (7, 10, 11) are
 * dropped unless that task is still the proxy's pendingTask, so a newer seek step silently
 * supersedes older ones. Together they drive the seek chain: 10 calls paginate, 7 calls
 * resolveReference, and 11 ends with resetSeek and onSeekComplete.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.os.Handler;
import android.os.Message;

import com.talbeza.android.nfbookreader.BookContentMotionEvent;
import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.SearchManager$Result;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;

import java.util.Iterator;
import java.util.concurrent.ExecutionException;

class ContentOperatorHandler extends Handler {
    final ContentOperatorProxy proxy;

    ContentOperatorHandler(ContentOperatorProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Frees whatever sheet holds the slot and stores the new one. It registers an image callback
     * that marks the sheet's page range dirty and asks for a re-render. It always returns true, so
     * callers can assign the result straight to accept.
     */
    private boolean install(final int index, final RenderedSheet sheet) {
        proxy.recycleSheet(index);
        proxy.sheets[index] = sheet;

        sheet.image.addCallback(new Runnable() {
            @Override
            public void run() {
                // The callback outlives the slot, so it acts only while this exact sheet is still
                // installed; a replaced sheet's late callback does nothing.
                if (sheet != proxy.sheets[index]) {
                    return;
                }
                proxy.markRangeDirty(sheet.minIndex, sheet.maxIndex, true);
            }
        }, LooperExecutor.current());
        return true;
    }

    @Override
    public void handleMessage(Message msg) {
        boolean accept;
        Object obj = msg.obj;

        switch (msg.what) {
        case 1:
            // The scale value itself is not passed on
            ((Float) obj).floatValue();
            proxy.callback.onScaleChanged();
            break;
        case 2:
            proxy.callback.onOutOfMemory((OutOfMemoryError) obj);
            break;

        case 3: {
            // Values 0 to 2 are ring slots, 4 is ignored, and any other value is treated as the
            // overlay sheet.
            final int sheetIndex = msg.arg1;
            final RenderedSheet sheet = (RenderedSheet) obj;
            if (!proxy.operatorHandler.isStarted()) {
                // Re-enter #release().
                proxy.release();
                break;
            }
            // In this case nothing is installed and no callback or recycle happens.
            if (sheetIndex == 4 || sheet == null) {
                break;
            }

            accept = true;
            // While any seek step is running, every arriving sheet is rejected and its bitmap
            // recycled below.
            if (proxy.seekState != SeekState.IDLE) {
                accept = false;

            } else if (sheetIndex < 3) {
                if (sheetIndex == proxy.currentIndex) {
                    accept = sheet.containsIndex(proxy.targetPage);
                    if (accept) {
                        accept = install(sheetIndex, sheet);
                    }

                } else {
                    // Neighbour slots are only accepted relative to an installed front sheet;
                    // without one, adjacency cannot be checked.
                    RenderedSheet frontSheet = proxy.sheets[proxy.currentIndex];
                    if (frontSheet == null) {
                        accept = false;

                    } else if (sheetIndex == ContentOperatorProxy.wrapSheetIndex(proxy.currentIndex + 1)) {
                        // The next sheet must start right after the front sheet, e.g. front pages
                        // 10-11 means next must have minIndex 12.
                        accept = sheet.minIndex == frontSheet.maxIndex + 1;
                        if (accept) {
                            accept = install(sheetIndex, sheet);
                        }

                    } else if (sheetIndex == ContentOperatorProxy.wrapSheetIndex(proxy.currentIndex - 1)) {
                        // The previous sheet must end right before the front sheet, e.g. front
                        // pages 10-11 means previous must have maxIndex 9.
                        accept = sheet.maxIndex == frontSheet.minIndex - 1;
                        if (accept) {
                            accept = install(sheetIndex, sheet);
                        }

                    } else {
                        accept = false;
                    }
                }

            } else {
                // The overlay replaces any older overlay, and its image callback refreshes the
                // viewport only while it is still the overlay.
                accept = sheet.containsIndex(proxy.targetPage);
                if (accept) {
                    proxy.recycleOverlay();
                    proxy.overlaySheet = sheet;

                    sheet.image.addCallback(new Runnable() {
                        @Override
                        public void run() {
                            if (sheet != proxy.overlaySheet) {
                                return;
                            }
                            proxy.updateViewport();
                        }
                    }, LooperExecutor.current());
                }
            }

            // Called for its side effect: slots that no longer match are recycled and the next
            // missing or pending sheet is requested.
            proxy.isCurrentReady();

            if (!accept) {
                // takeBitmap detaches the bitmap from the sheet so the operator can reuse or free
                // it.
                proxy.recycleBitmap(sheet.image.takeBitmap());
                break;
            }

            // A new front sheet resets scaling state: non-PLAIN scaling drops the overlay, the
            // tiler runs only for TILED sheets, and stale tiles are reconciled.
            if (sheetIndex == proxy.currentIndex) {
                ScalingMethod method = sheet.image.drawResult.scalingMethod;
                if (method != ScalingMethod.PLAIN) {
                    proxy.recycleOverlay();
                }

                proxy.tiler.setEnabled(method == ScalingMethod.TILED);
                proxy.updateViewport();

                ScaledSheetTiler tiler = proxy.tiler;
                int targetPage = proxy.targetPage;

                Iterator<ScaledSheetTiler$Tile> it = tiler.prioritizedTiles.iterator();
                while (it.hasNext()) {
                    ScaledSheetTiler$Tile tile = it.next();
                    // Integer.MIN_VALUE means no target page, so every tile is checked. Same-scale
                    // tiles stay but stop counting as rendering, and tiles of another scale are
                    // cleared and removed before refreshTiles.
                    if (targetPage == Integer.MIN_VALUE || tile.isRenderedAt(targetPage)) {
                        if (tile.scale == tiler.scale) {
                            tile.rendering = false;
                        } else {
                            tile.clearSheet();
                            it.remove();
                        }
                    }
                }

                tiler.refreshTiles();
            }

            // Ring slots report a ready sheet; an overlay only reports an update.
            if (sheetIndex < 3) {
                proxy.callback.onSheetReady(sheet);
            } else {
                proxy.callback.onSheetUpdated();
            }
            break;
        }

        // The book could not be opened (4), the page size was refused (5) or no content was
        // created (6).
        case 4:
        case 5:
        case 6:
            proxy.callback.onBadContent();
            break;

        // Pagination reply: a null direction means failure, so readiness is reported as false and
        // the seek state is left untouched. On success a saved reference is resolved next;
        // otherwise the seek ends at the first page.
        case 7: {
            TaskBroker<?, ?> task = (TaskBroker<?, ?>) obj;
            if (task != proxy.pendingTask) {
                break;
            }

            accept = true;
            PageProgressionDirection direction = null;
            try {
                direction = (PageProgressionDirection) task.getUninterruptibly();
            } catch (ExecutionException e) {
                // An ExecutionException is treated as impossible here; the cause is not kept,
                // unlike in cases 10 and 11.
                throw new AssertionError();
            }

            if (direction == null) {
                accept = false;
            }

            if (accept) {
                proxy.progressionDirection = direction;
            }

            proxy.callback.onReadyChanged(accept);

            if (accept) {
                if (proxy.reference != null) {
                    proxy.resolveReference(proxy.reference);
                } else {
                    proxy.resetSeek();
                    proxy.callback.onSeekComplete(proxy.pageNoManager.getFirstPageNo());
                }
            }

            break;
        }

        // arg1 and arg2 carry the first and last page to mark dirty, and slots overlapping them
        // are re-requested.
        case 8:
        case 9: {
            proxy.markRangeDirty(msg.arg1, msg.arg2, true);
            break;
        }

        // Reference request reply: the next step is always pagination, with the index's reference
        // or with null when no index came back.
        case 10: {
            TaskBroker<?, ?> task = (TaskBroker<?, ?>) obj;
            if (task != proxy.pendingTask) {
                break;
            }

            Index index = null;
            try {
                index = (Index) task.getUninterruptibly();
            } catch (ExecutionException e) {
                throw new AssertionError(e);
            }

            if (index != null) {
                proxy.paginate(index.reference);
            } else {
                proxy.paginate(null);
            }
            break;
        }

        case 11: {
            TaskBroker<?, ?> task = (TaskBroker<?, ?>) obj;
            if (task != proxy.pendingTask) {
                break;
            }

            int pageNo = 0;
            try {
                pageNo = (Integer) task.getUninterruptibly();
            } catch (ExecutionException e) {
                throw new AssertionError(e);
            }

            // Don't step out contents range.
            final int minPage = proxy.pageNoManager.getFirstPageNo();
            final int maxPage = proxy.pageNoManager.getLastPageNo();
            pageNo = Math.min(Math.max(pageNo, minPage), maxPage);

            proxy.resetSeek();
            proxy.callback.onSeekComplete(pageNo);
            break;
        }

        // arg1 is the total result count. Results are dropped while no receiver is set.
        case 12: {
            SearchManager$Result result = (SearchManager$Result) obj;
            int numTotalResult = msg.arg1;

            if (proxy.resultReceiver != null) {
                proxy.resultReceiver.onResult(result, numTotalResult);
            }
            break;
        }

        // Repaints the sheet holding the selection's leading page so its changed selection is
        // drawn.
        case 13: {
            int leadingPage = msg.arg1;
            proxy.callback.onTextSelected((String) obj);
            proxy.markRangeDirty(leadingPage, leadingPage, true);
            break;
        }

        case 14: {
            int leadingPage = msg.arg1;
            SelectionListener$SelectionState selection = (SelectionListener$SelectionState) obj;
            proxy.callback.onSelectionChanged(selection);
            proxy.markRangeDirty(leadingPage, leadingPage, true);
            break;
        }

        case 15:
            proxy.callback.onTitleChanged((String) obj);
            break;

        case 16:
            proxy.callback.onWordLookup((String) obj);
            break;

        case 17:
            proxy.callback.onUrlClicked((String) obj);
            break;

        case 18:
            proxy.callback.onCustomViewUpdated((CustomViewListener$CustomViewContainer) obj);
            break;

        case 19:
            proxy.callback.onPaginationFinished();
            break;

        case 22: {
            proxy.callback.onMotionEvent(((BookContentMotionEvent) msg.obj));
            break;
        }

        case 23: {
            proxy.callback.onMessage(((ContentMessage) obj));
            break;
        }
        }
    }

}
