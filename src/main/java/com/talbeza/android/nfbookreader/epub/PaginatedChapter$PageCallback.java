/*
 * Serves as the page callback that every EPUBPage of one chapter shares, and is also an Android
 * Handler bound to the looper of the thread that built the chapter. Most page queries wrap their
 * argument in a TaskBroker, post a message whose what code selects the query, and block on the
 * broker. handleMessage, on the looper thread, starts the matching task on the chapter's
 * RenderingController. The answer reaches the broker through one of the
 * PaginatedChapter$PageCallback$N callbacks or through ThreadUtils.bindBroker. getChapterState
 * works through the sync executor instead, and drawPage waits on a HeaderDrawer.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.talbeza.android.nfbookreader.concurrent.ThreadUtils;
import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class PaginatedChapter$PageCallback extends Handler implements EPUBPage.Callback {
    final PaginatedChapter chapter;

    private PaginatedChapter$PageCallback(PaginatedChapter chapter) {
        super();
        this.chapter = chapter;
    }

    PaginatedChapter$PageCallback(PaginatedChapter chapter, byte unused) {
        this(chapter);
    }

    // Blocks until the handler has answered the renderability request.
    private boolean awaitReady() {
        // Message 2 makes handleMessage run PaginatedChapter$PageCallback$4 with this broker,
        // which has no payload. A caller on the handler's own thread would wait for a message that
        // the same thread has to handle.
        TaskBroker broker = new TaskBroker<>(null);
        obtainMessage(2, broker).sendToTarget();
        try {
            // A failed task becomes an AssertionError instead of a false answer.
            return (Boolean) broker.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public final EPUBPage.ChapterState getChapterState() {
        // The pair is obtained, and pendingCount raised, on the sync executor. The caller then
        // blocks until pair.pendingFuture completes, and a failed future makes getUnchecked throw
        // instead of returning a chapter state. Only after that is the chapter state built and
        // given PaginatedChapter$PageCallback$2 and $3 through PaginatedChapter$ChapterState$5 and
        // $7.
        PaginatedChapter$RendererStateFuturePair pair = ThreadUtils.callOn(new PaginatedChapter$PageCallback$1(this), RenderingController.syncExecutor());
        Futures.getUnchecked(pair.pendingFuture);

        PaginatedChapter$ChapterState chapterState = new PaginatedChapter$ChapterState(chapter, pair.stateFuture);
        PaginatedChapter$PageCallback$2 callback = new PaginatedChapter$PageCallback$2(this);
        ThreadUtils.runOn(new PaginatedChapter$ChapterState$5(chapterState, callback), RenderingController.syncExecutor());
        PaginatedChapter$PageCallback$3 customViewListener = new PaginatedChapter$PageCallback$3(this);
        ThreadUtils.runOn(new PaginatedChapter$ChapterState$7(chapterState, customViewListener), RenderingController.syncExecutor());
        return chapterState;
    }

    @Override
    public final void drawPage(Canvas canvas, final int pageNumber, final PhysicalPageSide pageSide) {
        // A layout without padding draws no header and does not wait.
        if (chapter.chapterLayout.hasPadding) {
            HeaderDrawer headerDrawer = new HeaderDrawer();
            headerDrawer.canvas = canvas;
            headerDrawer.pageNumber = pageNumber;
            headerDrawer.pageSide = pageSide;
            // The background color is read on this thread before posting, because
            // getBackgroundColor may itself wait on the handler.
            headerDrawer.backgroundColor = getBackgroundColor();

            obtainMessage(3, headerDrawer).sendToTarget();
            try {
                // The caller blocks until the handler thread has drawn the header onto its canvas.
                headerDrawer.awaitFinished();
            } catch (InterruptedException e1) {
                throw new AssertionError(e1);
            }
        }
    }

    @Override
    public final Index findIndex(Rect canvasCoordinate) {
        // Message 4. A null Rect skips the first-page test in handleMessage.
        TaskBroker broker = new TaskBroker<>(canvasCoordinate);
        obtainMessage(4, broker).sendToTarget();
        try {
            return (Index) broker.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public final LinkTarget getLinkAt(PointF canvasCoordinate) {
        // Message 5, answered through RenderingController$12 and PaginatedChapter$PageCallback$7.
        TaskBroker broker = new TaskBroker<>(canvasCoordinate);
        obtainMessage(5, broker).sendToTarget();
        try {
            return (LinkTarget) broker.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public final String getTextIn(Rect canvasCoordinate) {
        // Message 8, answered through RenderingController$16 with the result callback
        // PaginatedChapter$PageCallback$10.
        TaskBroker broker = new TaskBroker<>(canvasCoordinate);
        obtainMessage(8, broker).sendToTarget();
        try {
            return (String) broker.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public final LinkTarget getNoteAt(PointF canvasCoordinate) {
        // Message 9, answered through RenderingController$13 and the same
        // PaginatedChapter$PageCallback$7 that getLinkAt uses.
        TaskBroker broker = new TaskBroker<>(canvasCoordinate);
        obtainMessage(9, broker).sendToTarget();
        try {
            return (LinkTarget) broker.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public final String getTextAt(PointF canvasCoordinate) {
        // Message 10, answered through RenderingController$14 and PaginatedChapter$PageCallback$9.
        TaskBroker broker = new TaskBroker<>(canvasCoordinate);
        obtainMessage(10, broker).sendToTarget();
        try {
            return (String) broker.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public final int getBackgroundColor() {
        int color;
        // An opaque chapter color wins. For example, 0xFF102030 has alpha 255 and is returned as
        // is, while 0x80102030 has alpha 128, so the summary's color is used instead.
        if (Color.alpha(chapter.backgroundColor) == 255) {
            color = chapter.backgroundColor;
        } else {
            Renderer$RenderingSummary summary = chapter.renderingSummary;
            if (summary != null) {
                color = summary.backgroundColor;
            } else {
                // Wait for the chapter to become renderable before reading its summary.
                color = !awaitReady() ? 0 : chapter.renderingSummary.backgroundColor;
            }
        }
        return color;
    }

    @Override
    public final Path getPathAt(PointF canvasCoordinate) {
        TaskBroker broker = new TaskBroker<>(canvasCoordinate);
        obtainMessage(6, broker).sendToTarget();
        Path outlinePath = null;
        try {
            // If the broker is not answered within 150 ms, null is returned; interruption and
            // failure become AssertionErrors.
            outlinePath = (Path) broker.get(150L, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // No outline if the renderer does not answer in time.
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return outlinePath;
    }

    @Override
    public final void prepare() {
        // Returns at once. Message 7 later tells the owner, on the handler thread, that the
        // chapter changed.
        sendEmptyMessage(7);
    }

    @Override
    public final boolean isReady() {
        // Blocks like the other broker queries, so it must not be called on the handler's thread.
        return awaitReady();
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
        case 2: {
            TaskBroker broker = (TaskBroker) message.obj;
            RenderingParameter renderingParameter = chapter.chapterLayout.renderingParameter;
            PaginationType type = chapter.getPaginationType();
            chapter.renderingController.runTask(renderingParameter, type,
                new PaginatedChapter$PageCallback$4(this, broker)
            );
            break;
        }

        case 7:
            chapter.callback.notifyChapterChanged(chapter);
            break;

        case 3: {
            HeaderDrawer headerDrawer = (HeaderDrawer) message.obj;
            int blankPageCount = chapter.callback.getPageCount();
            // Integer.MIN_VALUE is passed on unchanged instead of being used in the subtraction.
            if (blankPageCount == Integer.MIN_VALUE) {
                headerDrawer.pageNumber = Integer.MIN_VALUE;
            } else {
                // For example, a page count of 3 and page number 10 give 10 - (3 - 1) = 8.
                headerDrawer.pageNumber -= blankPageCount - 1;
            }

            headerDrawer.renderingController = chapter.renderingController;
            headerDrawer.chapterLayout = chapter.chapterLayout;
            headerDrawer.paginationType = chapter.getPaginationType();
            headerDrawer.draw();
            break;
        }

        case 4: {
            TaskBroker broker = (TaskBroker) message.obj;
            // Captured now and passed to both answer callbacks below.
            String chapterUri = chapter.getUri().toASCIIString();
            Rect canvasCoordinate = (Rect) broker.payload;
            RenderingParameter renderingParameter = chapter.chapterLayout.renderingParameter;

            PaginationType type = chapter.getPaginationType();

            // A null rectangle, a missing first page, or a center on the first page all go to
            // renderAsync with PaginatedChapter$PageCallback$5. Otherwise RenderingController$9
            // runs, and $6 handles its answer on the main thread.
            if (canvasCoordinate != null) {
                EPUBPage firstPage = chapter.getFirstPage();
                if (firstPage != null && !firstPage.containsPoint(canvasCoordinate.centerX(), canvasCoordinate.centerY())) {
                    // The rectangle's center lies outside the first page.
                    RenderingController controller = chapter.renderingController;
                    SettableFuture future = SettableFuture.create();
                    controller.runTask(renderingParameter, type, new RenderingController$9(controller, future, canvasCoordinate));
                    Futures.addCallback(future, new PaginatedChapter$PageCallback$6(this, broker, chapterUri), LooperExecutor.mainThread());
                    break;
                }
            }

            chapter.renderingController.renderAsync(renderingParameter, type,
                    new PaginatedChapter$PageCallback$5(this, broker, chapterUri));
            break;
        }

        case 8: {
            TaskBroker broker = (TaskBroker) message.obj;
            Rect canvasCoordinate = (Rect) broker.payload;
            RenderingParameter renderingParameter = chapter.chapterLayout.renderingParameter;

            PaginationType type = chapter.getPaginationType();
            RenderingController controller = chapter.renderingController;
            // Unlike the other lookups, this one passes a result callback to the task instead of a
            // future.
            PaginatedChapter$PageCallback$10 resultCallback = new PaginatedChapter$PageCallback$10(this, broker);
            controller.runTask(renderingParameter, type,
                    new RenderingController$16(controller, resultCallback, canvasCoordinate));
            break;
        }

        case 9: {
            TaskBroker broker = (TaskBroker) message.obj;
            PointF canvasCoordinate = (PointF) broker.payload;
            RenderingParameter renderingParameter = chapter.chapterLayout.renderingParameter;

            PaginationType type = chapter.getPaginationType();
            RenderingController controller = chapter.renderingController;
            SettableFuture future = SettableFuture.create();
            controller.runTask(renderingParameter, type,
                    new RenderingController$13(controller, future, canvasCoordinate));
            Futures.addCallback(future, new PaginatedChapter$PageCallback$7(this, broker), LooperExecutor.mainThread());
            break;
        }

        case 5: {
            TaskBroker broker = (TaskBroker) message.obj;
            PointF canvasCoordinate = (PointF) broker.payload;
            RenderingParameter renderingParameter = chapter.chapterLayout.renderingParameter;

            PaginationType type = chapter.getPaginationType();
            RenderingController controller = chapter.renderingController;
            SettableFuture future = SettableFuture.create();
            controller.runTask(renderingParameter, type,
                    new RenderingController$12(controller, future, canvasCoordinate));
            Futures.addCallback(future, new PaginatedChapter$PageCallback$7(this, broker), LooperExecutor.mainThread());
            break;
        }

        case 10: {
            TaskBroker broker = (TaskBroker) message.obj;
            PointF canvasCoordinate = (PointF) broker.payload;
            RenderingParameter renderingParameter = chapter.chapterLayout.renderingParameter;

            PaginationType type = chapter.getPaginationType();
            RenderingController controller = chapter.renderingController;
            SettableFuture future = SettableFuture.create();
            controller.runTask(renderingParameter, type,
                    new RenderingController$14(controller, future, canvasCoordinate));
            Futures.addCallback(future, new PaginatedChapter$PageCallback$9(this, broker), LooperExecutor.mainThread());
            break;
        }

        case 6: {
            TaskBroker broker = (TaskBroker) message.obj;
            PointF canvasCoordinate = (PointF) broker.payload;
            RenderingParameter renderingParameter = chapter.chapterLayout.renderingParameter;
            PaginationType type = chapter.getPaginationType();
            RenderingController controller = chapter.renderingController;
            SettableFuture future = SettableFuture.create();
            controller.runTask(renderingParameter, type,
                    new RenderingController$15(controller, future, canvasCoordinate));
            // The future is bound to the broker directly instead of through a
            // PaginatedChapter$PageCallback callback.
            ThreadUtils.bindBroker(future, broker);
            break;
        }

        default:
            break;
        }  // switch
    }
}
