/*
 * Finds the page of a chapter that holds a fragment and gives it to the callback; the constructor
 * itself starts the lookup. resolve runs RenderingController$8 with the current path, and onResult
 * receives the rectangle found for it. A non-null rectangle selects the page at its top-left
 * corner, and a null one retries once with the fallback path. After that, the primary path is
 * parsed as an -acs-position- offset and length or else looked up as an id. Those answers are
 * handled on the main thread by PaginatedChapter$FragmentResolver$1 or $2.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Point;
import android.graphics.Rect;

import com.talbeza.android.nfbookreader.ResultCallback;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;

import java.util.regex.Matcher;

final class PaginatedChapter$FragmentResolver implements ResultCallback {
    final PaginatedChapter chapter;
    /**
     * Set once the fallback has been tried, so a second null rectangle goes on to the position or
     * id lookup instead of retrying again.
     */
    private boolean fragmentFallbackUsed;
    private final String path;
    private final String fallbackPath;
    final ResultCallback<EPUBPage> callback;

    public PaginatedChapter$FragmentResolver(PaginatedChapter chapter, String path, String fallbackPath, ResultCallback callback) {
        this.chapter = chapter;
        this.fragmentFallbackUsed = false;
        if (fallbackPath != null && fallbackPath.contentEquals(path)) {
            // A fallback equal to the path would only repeat the same lookup.
            fallbackPath = null;
        }
        this.path = path;
        this.fallbackPath = fallbackPath;
        this.callback = callback;

        // The lookup starts here, so creating the object is enough, and resolveFragment keeps no
        // reference to it.
        resolve();
    }

    private void resolve() {
        // Before the retry this is the primary path, and after it the fallback path.
        String path = fragmentFallbackUsed ? fallbackPath : this.path;
        RenderingController renderingController = chapter.renderingController;
        RenderingParameter renderingParameter = chapter.chapterLayout.renderingParameter;
        PaginationType type = chapter.getPaginationType();
        renderingController.runTask(renderingParameter, type, new RenderingController$8(renderingController, this, path));
    }

    final void deliverPageAt(int x, int y) {
        // Passes the last page containing the point, or the first page if none does.
        EPUBPage targetPage = null;
        for (int i = chapter.pages.size() - 1; i >= 0; --i) {
            EPUBPage page = chapter.pages.get(i);
            if (page.containsPoint(x, y)) {
                targetPage = page;
                break;
            }
        }

        // When no page holds the point, the first page is used; getFirstPage gives null for a
        // chapter without pages.
        if (targetPage == null) {
            targetPage = chapter.getFirstPage();
        }
        callback.onResult(targetPage);
    }

    @Override
    public final void onResult(Object object) {
        Rect rect = (Rect) object;
        if (rect != null) {
            deliverPageAt(rect.left, rect.top);
            return;
        }

        // There is only one retry. With path p1 and fallback p2 both unresolved, the order is p1,
        // then p2, then the position or id lookup for p1.
        if (!fragmentFallbackUsed && fallbackPath != null) {
            fragmentFallbackUsed = true;
            resolve();
            return;
        }

        // For example, -acs-position-120-8 matches POSITION_PATTERN and gives offset 120 and
        // length 8.
        if (path.startsWith("-acs-position-")) {
            String target = path;
            Matcher matcher = PaginatedChapter.POSITION_PATTERN.matcher(target);
            // A path that starts with the prefix but does not match, such as -acs-position-12,
            // resolves to the first page.
            if (!matcher.matches()) {
                callback.onResult(chapter.getFirstPage());
                return;
            }
            int offset, length;
            try {
                offset = Integer.parseInt(matcher.group(1));
                length = Integer.parseInt(matcher.group(2));
            } catch (NumberFormatException e) {
                callback.onResult(chapter.getFirstPage());
                return;
            }

            RenderingController renderingController = chapter.renderingController;
            RenderingParameter renderingParameter = chapter.chapterLayout.renderingParameter;
            PaginationType type = chapter.getPaginationType();
            SettableFuture<Point> nextFuture = SettableFuture.create();
            renderingController.runTask(renderingParameter, type,
                    new RenderingController$10(renderingController, nextFuture, offset, length));
            // The Point answer is handled on the main thread by
            // PaginatedChapter$FragmentResolver$1.
            Futures.addCallback(nextFuture, new PaginatedChapter$FragmentResolver$1(this), LooperExecutor.mainThread());
        } else {
            RenderingController renderingController = chapter.renderingController;
            RenderingParameter renderingParameter = chapter.chapterLayout.renderingParameter;
            PaginationType type = chapter.getPaginationType();
            // Any other path is looked up as an element id through RenderingController$11, and its
            // Rect answer goes to PaginatedChapter$FragmentResolver$2 on the main thread.
            String id = path;
            SettableFuture<Rect> nextFuture = SettableFuture.create();
            renderingController.runTask(renderingParameter, type,
                    new RenderingController$11(renderingController, nextFuture, id));
            Futures.addCallback(nextFuture, new PaginatedChapter$FragmentResolver$2(this), LooperExecutor.mainThread());
        }
    }
}
