/*
 * Main-thread front end for a ContentOperator that runs behind a SuspendableHandler. Public calls
 * become numbered messages to operatorHandler, and replies return through ContentOperatorHandler,
 * which updates the shared fields here. It keeps a ring of three sheets (previous, current and
 * next around currentIndex), each with a pending flag, plus an optional overlay sheet. It requests
 * one sheet render at a time: current first, then next, then previous. Seeking is a state machine:
 * seek goes from IDLE to REQUESTING_REFERENCE, paginate to PAGINATING, resolveReference to
 * RESOLVING_REFERENCE, and resetSeek back to IDLE, with only one pendingTask alive at a time.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.CancellableThread;
import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.PageView$AnalysisListener;
import com.talbeza.android.nfbookreader.PageView$ScrollState;
import com.talbeza.android.nfbookreader.SearchManager;
import com.talbeza.android.nfbookreader.SearchManager$ResultReceiver;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.SuspendableHandler;
import com.talbeza.android.nfbookreader.TaskBroker;

import java.io.Serializable;

public final class ContentOperatorProxy {
    /**
     * When false, paginate only queues a bare message 12 and skips the start callback and task.
     */
    public boolean ready;
    public SeekState seekState = SeekState.IDLE;
    /**
     * The one seek task whose reply the handler accepts; replacing or clearing it makes older
     * replies fail the handler's identity check.
     */
    TaskBroker<?, ?> pendingTask = null;
    public Serializable reference = null;
    public Book book = null;
    public Size2D sheetSize = new Size2D(0, 0);
    public boolean loopEnabled = true;
    public String text = null;
    public Drawable placeholder = null;
    public int lastPage = 0;
    public int defaultPage = ContentOperator.HIGHLIGHT_COLOR;
    public PageView$AnalysisListener analysisListener = null;
    public CancellableThread analysisThread = null;
    SearchManager$ResultReceiver resultReceiver = null;
    public VideoSettingCallback videoSettings = null;
    public PageProgressionDirection progressionDirection = PageProgressionDirection.LEFT_TO_RIGHT;

    /**
     * Ring indexed by wrapSheetIndex, so currentIndex plus or minus one always names the neighbour
     * slots.
     */
    public final RenderedSheet[] sheets = new RenderedSheet[3];
    /**
     * Marks a slot whose contents must be re-rendered even though it is not null; cleared when the
     * render is requested.
     */
    private final boolean[] sheetPending = new boolean[3];
    public RenderedSheet overlaySheet = null;

    public int currentIndex = 0;
    /**
     * Integer.MIN_VALUE means no target page; isPageInRange rejects it.
     */
    public int targetPage = Integer.MIN_VALUE;

    public float scale = 1;
    public RectF viewport = null;
    private final Handler handler;
    public final SuspendableHandler operatorHandler;
    public final PageNoManager pageNoManager;
    public final ScaledSheetTiler tiler;
    private final SearchManager searchManager;
    /**
     * Largest display dimension, shared by the operator and BitmapAllocator as a bitmap size
     * limit.
     */
    private final int allocation;

    final ContentOperatorProxy$Callback callback;

    public ContentOperatorProxy(Context context, ContentOperatorProxy$Callback callback) {
        // A null context fails at once, before any handler or thread is created.
        if (context == null) {
            throw new NullPointerException();
        }

        this.handler = new ContentOperatorHandler(this);
        this.tiler = new ScaledSheetTiler(new TilerCallback(this));
        this.searchManager = new ProxySearchManager(this);
        this.callback = callback;

        this.allocation = BitmapAllocator.getMaxDisplayDimension(context);
        // The operator replies through this proxy's handler. Its thread starts only after every
        // field it may read is set.
        ContentOperator operator = new ContentOperator(this.handler, this.allocation);
        this.operatorHandler = new SuspendableHandler(operator, "ContentOperator");
        this.pageNoManager = operator.pageNoManager;
        this.operatorHandler.start();
    }

    /**
     * Flags every slot that is empty or whose page range overlaps [minIndex, maxIndex]. For
     * example, a sheet on pages 5-6 is flagged for range 6-8. A render is requested only if
     * recreate is set and some slot was flagged.
     */
    final void markRangeDirty(int minIndex, int maxIndex, boolean recreate) {
        boolean lastPending = false;
        for (int i = 0; i < this.sheets.length; ++i) {
            RenderedSheet sheet = this.sheets[i];
            // && binds tighter than ||, so empty slots are flagged whatever the range.
            if (sheet == null || sheet.minIndex <= maxIndex && sheet.maxIndex >= minIndex) {
                this.sheetPending[i] = true;
                lastPending = true;
            }
        }

        if (recreate && lastPending) {
            this.requestNextSheet();
        }
    }

    /**
     * Lists every page from pageFrom to pageTo inclusive, e.g. 3 and 5 give [3, 4, 5]. pageTo
     * equal to pageFrom - 1 gives an empty array, and anything lower throws
     * NegativeArraySizeException.
     */
    public static int[] pageRange(int pageFrom, int pageTo) {
        int[] packed = new int[pageTo - pageFrom + 1];
        for (int i = 0; i < packed.length; ++i) {
            packed[i] = pageFrom + i;
        }
        return packed;
    }

    /**
     * Besides answering, this recycles a slot that is empty or lacks targetIndex, so the slot must
     * be rendered again. A matching slot is ready only if it is not pending.
     */
    private boolean isSheetReady(int sheetIndex, int targetIndex) {
        sheetIndex = wrapSheetIndex(sheetIndex);

        RenderedSheet sheet = this.sheets[sheetIndex];
        if (sheet == null || !sheet.containsIndex(targetIndex)) {
            recycleSheet(sheetIndex);
            return false;
        }

        return !this.sheetPending[sheetIndex];
    }

    /**
     * Floor modulo by 3 for any int. Since ~i equals -i-1, -1 gives 2, -2 gives 1, -3 gives 0 and
     * -4 gives 2 again.
     */
    static int wrapSheetIndex(int i) {
        return i >= 0 ? i % 3 : 2 - (~i % 3);
    }

    final void recycleSheet(int sheetIndex) {
        Bitmap oldImage = null;

        RenderedSheet oldSheet = this.sheets[sheetIndex];
        if (oldSheet != null) {
            oldImage = oldSheet.image.takeBitmap();
            this.sheets[sheetIndex] = null;
        }

        recycleBitmap(oldImage);
    }

    /**
     * Only cancels and forgets the task; any reply already queued is dropped by the handler's
     * pendingTask check.
     */
    private void cancelPendingTask() {
        if (this.pendingTask != null) {
            this.pendingTask.cancel(false);
            this.pendingTask = null;
        }
    }

    /**
     * Detaches the overlay and hands its bitmap to the caller, who then owns it.
     */
    private Bitmap takeOverlayBitmap() {
        Bitmap overlayImage = null;

        if (this.overlaySheet != null) {
            overlayImage = this.overlaySheet.image.takeBitmap();
            this.overlaySheet = null;
        }

        return overlayImage;
    }

    final void recycleOverlay() {
        recycleBitmap(takeOverlayBitmap());
    }

    /**
     * Keeps at most one render request (message 2, page and slot) outstanding and none during a
     * seek. Before the operator handler exists, its pre-start queue is scanned instead. Each
     * request clears its slot's pending flag, so the reply or a later markRangeDirty decides what
     * comes next.
     */
    private void requestNextSheet() {
        // A render request (message 2) is already waiting, either queued before start or in the handler
        SuspendableHandler operatorHandler = this.operatorHandler;
        boolean hasRenderRequest = false;
        if (operatorHandler.handler == null) {
            for (Object queued : operatorHandler.pendingMessages) {
                if (queued instanceof Message && ((Message) queued).what == 2) {
                    hasRenderRequest = true;
                    break;
                }
            }
        } else {
            hasRenderRequest = operatorHandler.handler.hasMessages(2);
        }
        if (hasRenderRequest) {
            return;
        }
        if (this.seekState != SeekState.IDLE) {
            return;
        }

        int frontIndex = this.currentIndex;
        RenderedSheet frontSheet = this.sheets[frontIndex];
        if (frontSheet == null || this.sheetPending[frontIndex]) {
            this.sheetPending[frontIndex] = false;
            this.operatorHandler.sendWithArgs(2, this.targetPage, frontIndex);
            return;
        }

        int nextIndex = wrapSheetIndex(this.currentIndex + 1);
        if (this.sheets[nextIndex] == null || this.sheetPending[nextIndex]) {
            this.sheetPending[nextIndex] = false;
            // The next slot starts one page past the front sheet, and the previous slot below ends
            // one page before it.
            this.operatorHandler.sendWithArgs(2, frontSheet.maxIndex + 1, nextIndex);
            return;
        }

        int previousIndex = wrapSheetIndex(this.currentIndex - 1);
        if (this.sheets[previousIndex] == null || this.sheetPending[previousIndex]) {
            this.sheetPending[previousIndex] = false;
            this.operatorHandler.sendWithArgs(2, frontSheet.minIndex - 1, previousIndex);
            return;
        }
    }

    /**
     * Returns null without a front sheet, false when the adjacent page is outside the book,
     * otherwise true. Only when autoTrigger is set does it move. Example: front pages 10-11 moving
     * FORWARD targets page 12 in slot wrapSheetIndex(currentIndex + 1). The switch to the new slot
     * happens at once; isCurrentReady then recycles slots that no longer fit and requests what is
     * missing.
     */
    public final Boolean movePage(LogicalDirection direction, boolean autoTrigger) {
        RenderedSheet frontSheet = this.sheets[this.currentIndex];
        if (frontSheet == null) {
            // No current sheet yet
            return null;
        }

        int destPage;
        int destIndex;
        switch (direction) {
        case FORWARD:
            destPage = frontSheet.maxIndex + 1;
            destIndex = this.currentIndex + 1;
            break;
        case BACKWARD:
            destPage = frontSheet.minIndex - 1;
            destIndex = this.currentIndex - 1;
            break;
        default:
            throw new AssertionError();
        }

        if (!isPageInRange(destPage)) {
            return false;
        }

        destIndex = wrapSheetIndex(destIndex);

        if (!autoTrigger) {
            return true;
        }

        this.targetPage = destPage;
        this.currentIndex = destIndex;

        this.operatorHandler.sendWithArgs(1, destPage, 0);

        // Request the sheets around the new page that are not ready
        isCurrentReady();

        tiler.setCurrentIndex(destPage);

        return true;
    }

    /**
     * Called again from the handler when a sheet arrives after the operator has stopped; message
     * 31 goes only while the operator is started.
     */
    public final void release() {
        clearSheets();

        if (this.operatorHandler.isStarted()) {
            this.operatorHandler.send(31);
        }
    }

    /**
     * Ownership of a live bitmap passes to the operator thread through message 30; null and
     * already recycled bitmaps are ignored.
     */
    public final void recycleBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        this.operatorHandler.sendObject(30, bitmap);
    }

    public final void setScrollState(PageView$ScrollState scrollState) {
        this.operatorHandler.sendObject(48, scrollState);
    }

    /**
     * Starts pagination and cancels any older task. If not ready, it only queues a null request
     * and keeps the PAGINATING state. Otherwise it sends the sheet size and a new task whose reply
     * is message 7. Queued 5 and 12 messages are cancelled first, so only the latest request
     * survives.
     */
    public final void paginate(Serializable reference) {
        cancelPendingTask();
        this.seekState = SeekState.PAGINATING;
        this.reference = reference;

        if (!this.ready) {
            this.operatorHandler.cancelMessages(12);
            this.operatorHandler.sendObject(12, null);
            return;
        }

        this.callback.onPaginationStarted();

        this.operatorHandler.cancelMessages(5);
        this.operatorHandler.sendObject(5, this.sheetSize);

        this.pendingTask = new TaskBroker<>(reference);
        this.pendingTask.sendOnComplete(this.handler.obtainMessage(7, this.pendingTask));

        this.operatorHandler.cancelMessages(12);
        this.operatorHandler.sendObject(12, this.pendingTask);
    }

    public final void markAllDirty(boolean recreate) {
        markRangeDirty(Integer.MIN_VALUE, Integer.MAX_VALUE, recreate);
    }

    /**
     * Integer.MIN_VALUE, the unset target page, is never in range.
     */
    public final boolean isPageInRange(int pageNo) {
        if (pageNo == Integer.MIN_VALUE) {
            return false;
        }

        // Don't step out contents range.
        final int minPage = this.pageNoManager.getFirstPageNo();
        final int maxPage = this.pageNoManager.getLastPageNo();
        return minPage <= pageNo && pageNo <= maxPage;
    }

    /**
     * Always drops every rendered sheet first. A pagination or resolution in progress restarts
     * pagination with the saved reference. From IDLE it asks for a fresh reference (reply 10). A
     * reference request already running is left alone.
     */
    public final void seek() {
        clearSheets();

        switch (this.seekState) {
        case RESOLVING_REFERENCE:
        case PAGINATING:
            paginate(this.reference);
            return;

        case IDLE:
            cancelPendingTask();
            this.seekState = SeekState.REQUESTING_REFERENCE;
            this.reference = null;

            this.pendingTask = new TaskBroker<>(null);
            this.pendingTask.sendOnComplete(this.handler.obtainMessage(10, this.pendingTask));
            this.operatorHandler.sendObject(18, this.pendingTask);
            return;

        case REQUESTING_REFERENCE:
            return;
        }
    }

    /**
     * The reply (message 11) carries the page number, which the handler clamps before ending the
     * seek.
     */
    public final void resolveReference(Serializable reference) {
        cancelPendingTask();
        this.seekState = SeekState.RESOLVING_REFERENCE;
        this.reference = reference;

        this.pendingTask = new TaskBroker<>(reference);
        this.pendingTask.sendOnComplete(this.handler.obtainMessage(11, this.pendingTask));
        this.operatorHandler.sendObject(19, this.pendingTask);
    }

    public final void resetSeek() {
        cancelPendingTask();
        this.seekState = SeekState.IDLE;
        this.reference = null;
        this.pendingTask = null;
    }

    /**
     * Ready only if the front slot holds the target page and both neighbours hold the adjacent
     * pages. &= does not short-circuit, so all three checks run and each can recycle a mismatched
     * slot. Any shortfall triggers one render request.
     */
    public final boolean isCurrentReady() {
        int targetIndex = this.targetPage;

        int frontPage = this.currentIndex;
        boolean ready = isSheetReady(frontPage, targetIndex);

        RenderedSheet frontSheet = this.sheets[frontPage];
        if (frontSheet != null) {
            ready &= isSheetReady(frontPage + 1, frontSheet.maxIndex + 1);
            ready &= isSheetReady(frontPage - 1, frontSheet.minIndex - 1);
        }

        if (!ready) {
            requestNextSheet();
        }

        return ready;
    }

    /**
     * Clears all three ring slots, the overlay and every tile, and recycles their bitmaps.
     */
    public final void clearSheets() {
        for (int i = 0; i < this.sheets.length; ++i) {
            recycleSheet(i);
        }

        recycleOverlay();

        for (ScaledSheetTiler$Tile tile : this.tiler.prioritizedTiles) {
            tile.clearSheet();
        }
        this.tiler.tiles.clear();
        this.tiler.prioritizedTiles.clear();
        this.tiler.pendingTile = null;
    }

    /**
     * Drops any queued viewport update so only the newest is processed. It sends one only when
     * idle, with a viewport, and with a PLAIN-scaled front sheet. The scale travels in the message
     * bundle under "scale".
     */
    public final void updateViewport() {
        this.operatorHandler.cancelMessages(3);

        if (this.seekState != SeekState.IDLE) {
            return;
        }

        if (this.viewport == null) {
            return;
        }

        RenderedSheet frontSheet = getCurrentSheet();
        if (frontSheet == null) {
            return;
        }
        if (frontSheet.image.drawResult.scalingMethod != ScalingMethod.PLAIN) {
            return;
        }

        Message message = Message.obtain();
        message.what = 3;
        message.obj = this.viewport;
        message.getData().putFloat("scale", this.scale);
        this.operatorHandler.enqueue(message);
    }

    public final boolean hasEmptySheet() {
        for (int i = 0; i < this.sheets.length; ++i) {
            if (this.sheets[i] == null) {
                return true;
            }
        }

        return false;
    }

    public final RenderedSheet getPreviousSheet() {
        return this.sheets[wrapSheetIndex(this.currentIndex - 1)];
    }

    public final RenderedSheet getCurrentSheet() {
        return this.sheets[this.currentIndex];
    }

    public final RenderedSheet getNextSheet() {
        return this.sheets[wrapSheetIndex(this.currentIndex + 1)];
    }

    /**
     * Allocates a sheet-sized bitmap, offering the overlay's bitmap for reuse, so the overlay is
     * always detached. On OutOfMemoryError it falls back to that bitmap if still usable; otherwise
     * it returns null.
     */
    public final Bitmap renderSheetBitmap() {
        Bitmap reuse = takeOverlayBitmap();
        Bitmap bitmap = null;

        try {
            bitmap = BitmapAllocator.reuseOrCreateBitmap(this.sheetSize, this.allocation, reuse);
        } catch (OutOfMemoryError e) {
            // Fall back to the overlay bitmap if it is still usable
            if (reuse != null && !reuse.isRecycled()) {
                bitmap = reuse;
            }
        }

        return bitmap;
    }
}
