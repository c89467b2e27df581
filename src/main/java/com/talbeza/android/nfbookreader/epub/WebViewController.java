/*
 * Drives a WebView through a message-based loading sequence, then serves as the renderer for
 * drawing pages, searching, selecting text, computing bookmarks and hit-testing the page. The
 * constructor posts the first message to renderingHandler. Its RenderingCallback then steps
 * through these stages: load about:blank, configure the settings, load the book path, run a layout
 * script, possibly reconfigure for a different pagination direction, and publish a rendering
 * summary. The two classes share paginationType, failedUrls, currentSelectionEvent and the
 * inherited destroyed flag, which each handler step checks first. Queries the WebView answers
 * asynchronously return a MessageFuture whose handler message is handed to the WebView, while
 * script queries go through the JavaScriptInjector.
 */
package com.talbeza.android.nfbookreader.epub;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.talbeza.android.nfbookreader.BookContentMotionEvent;
import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.SelectionHandleParameters;
import com.talbeza.android.nfbookreader.SelectionHandleParameters$TextDirection;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.talbeza.android.nfbookreader.concurrent.MessageFuture;
import com.talbeza.android.nfbookreader.concurrent.SuccessCallback;
import com.talbeza.android.nfbookreader.rendering.ContentChangedListener;
import com.talbeza.android.nfbookreader.rendering.CustomViewListener$CustomViewContainer;
import com.talbeza.android.nfbookreader.rendering.DrawResult;
import com.talbeza.android.nfbookreader.rendering.HighlightChangeListener;
import com.talbeza.android.nfbookreader.rendering.HighlightGestureListener;
import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;
import com.talbeza.android.nfbookreader.rendering.SelectionListener;
import com.talbeza.android.nfbookreader.rendering.SelectionListener$SelectionState;
import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;
import com.talbeza.android.nfbookreader.rendering.SingleTapHandler;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nflifebrowser.webkit.JsResult;
import com.talbeza.android.nflifebrowser.webkit.WebChromeClient;
import com.talbeza.android.nflifebrowser.webkit.WebChromeClient$CustomViewCallback;
import com.talbeza.android.nflifebrowser.webkit.WebSettings;
import com.talbeza.android.nflifebrowser.webkit.WebSettings$LayoutAlgorithm;
import com.talbeza.android.nflifebrowser.webkit.WebView;
import com.talbeza.android.nflifebrowser.webkit.WebView$BookmarkData;
import com.talbeza.android.nflifebrowser.webkit.WebView$ExtrasType;
import com.talbeza.android.nflifebrowser.webkit.WebView$FileScrambleListener;
import com.talbeza.android.nflifebrowser.webkit.WebView$PictureListener;
import com.talbeza.android.nflifebrowser.webkit.WebView$SelectionHandlesCallback;
import com.talbeza.android.nflifebrowser.webkit.WebViewClient;
import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import com.talbeza.android.nfbookreader.PageView$ScrollState;

/**
 * Renderer implementation of current WebView.
 */
public final class WebViewController extends Renderer {
    /** Messages handled by {@link RenderingCallback}. */
    private static final int MESSAGE_INIT_WEB_VIEW_CLIENT = 0;
    private static final int MESSAGE_CONFIGURE_WEB_VIEW = 1;
    private static final int MESSAGE_PREPARE_CONTENTS = 2;
    private static final int MESSAGE_RENDERING_READY = 3;
    /**
     * Carries the remaining pending-round count in arg1 and the final target message in obj; see
     * sendAfterPending.
     */
    private static final int MESSAGE_SEND_AFTER_PENDING = 4;
    private static final int MESSAGE_RENDERING_SUMMARY = 5;
    private static final int MESSAGE_RENDERING_COMPLETE = 6;

    /** Used to interact with WebView. */
    final WebView webView;
    /** JPEG scramble key for WebView. */
    final int scrambleKey;
    /** Used to scramble/de-scramble a page file. */
    final WebView$FileScrambleListener fileScrambleListener;
    /**
     * Pagination type in which this renderer is working.
     * Note that it does not necessarily match with one specified by {@link Renderer.RenderingParameter#paged}
     * if it is dynamically changed.
     * */
    PaginationType paginationType;
    /** Decides whether bookmarks are computed by script. */
    private final HighlightManager highlightManager;
    /** Whether touch events will be dispatched to JavaScript. */
    private final boolean touchEventsEnabled;
    /** Used to inject JavaScript code and receive callback from scripts. */
    final JavaScriptInjector injector;
    /** Handler for controlling WebView and the rendering process. */
    final Handler renderingHandler = new Handler(new RenderingCallback(this));
    /** Handles taps outside the document. */
    private final SingleTapHandler tapHandler = new SingleTapHandler();

    /** Paths of resources failed to load by WebView. */
    Set<String> failedUrls = null;
    /** Text selected by user. */
    String selectedText = null;
    /** Selection event used to capture selection start/end handles on the content. */
    SelectionMotionEvent currentSelectionEvent = null;

    /** State of scrolling used to determine when handling {@link UserEventListener} callbacks. */
    PageView$ScrollState scrollState;
    /** Callback for user action on highlight. */
    HighlightGestureListener highlightGestureListener;
    /** Callback for user action on book content. */
    UserEventListener userEventListener;

    // State of the current search.  See draw(...) below.
    private String findQuery;
    /**
     * Together with findQuery, remembers the last arguments to findAll, so an unchanged query
     * skips a new WebView search and reuses matchCount.
     */
    private String findOptions;
    /**
     * Number of matches from the last real search; it is reset to 0 when the search is cleared,
     * and draw uses it to bound searchState.index.
     */
    private int matchCount;

    /**
     * Wires the script runner and highlight callbacks into a new JavaScriptInjector, then posts
     * the first loading message, so loading begins when the handler's looper processes it rather
     * than inside the constructor.
     */
    public WebViewController(WebView webView, RenderingParameter parameter,
                             PaginationType paginationType, HighlightManager highlightManager,
                             int scrambleKey, WebView$FileScrambleListener fileScrambleListener,
                             boolean touchEventsEnabled) {
        super(parameter);

        this.webView = webView;
        this.scrambleKey = scrambleKey;
        this.fileScrambleListener = fileScrambleListener;
        // When the parameters ask for scrolling, the given type is replaced by NONE, so
        // configureWebView sets a zero page size; only a paged type can be changed later in
        // MESSAGE_RENDERING_SUMMARY.
        this.paginationType = parameter.paged ? paginationType : PaginationType.NONE;
        this.highlightManager = highlightManager;
        this.touchEventsEnabled = touchEventsEnabled;
        // runScript queues its script behind a rendering listener, while runScriptWithCallback
        // runs it at once. In both, after destruction the message is still sent with a null obj,
        // so the waiting side still receives a reply.
        final JavaScriptInjector$JavaScriptRunner scriptRunner = new JavaScriptInjector$JavaScriptRunner() {
            @Override
            public void runScript(final String script, final Message message) {
                addRenderingListener(new Renderer$RenderingListener() {
                    @Override
                    public void onRenderingFinished(Renderer renderer) {
                        // destroyed is read when the listener fires, not when the script was
                        // queued, since the renderer can be destroyed in between.
                        if (destroyed) {
                            // runScript accepts a null message for scripts whose reply is not
                            // wanted.
                            if (message != null) {
                                message.obj = null;
                                message.sendToTarget();
                            }
                        } else {
                            webView.runJavaScript(script, message);
                        }
                    }
                });
            }

            @Override
            public void runScriptWithCallback(String script, Message message) {
                if (destroyed) {
                    message.obj = null;
                    message.sendToTarget();
                } else {
                    webView.runJavaScript(script, message);
                }
            }
        };
        injector = new JavaScriptInjector(this.webView.getContext().getAssets(), scriptRunner);
        // Relays highlight changes to the renderer's highlightChangeListener and first ends any
        // text selection while the renderer is alive; removals are only relayed.
        injector.highlightChangeListener = new HighlightChangeListener() {
            @Override
            public void onHighlightChanged(String id) {
                if (!destroyed) {
                    WebViewController.this.endSelection();
                }
                // The outer listener is still notified after destruction; only the selection step
                // is skipped.
                if (highlightChangeListener != null) {
                    highlightChangeListener.onHighlightChanged(id);
                }
            }
            @Override
            public void onHighlightRemoved(String id) {
                if (highlightChangeListener != null) {
                    highlightChangeListener.onHighlightRemoved(id);
                }
            }
        };
        // Only true is forwarded here, so otherwise the injector keeps its own setting until
        // setTouchEventsEnabled is called.
        if (this.touchEventsEnabled) {
            injector.setTouchEventsEnabled(this.touchEventsEnabled);
        }

        // Starts the loading sequence.
        renderingHandler.sendEmptyMessage(MESSAGE_INIT_WEB_VIEW_CLIENT);
    }

    /**
     * Consulted on each bookmark request, so the choice between script-computed and
     * WebView-computed bookmarks can differ from one call to the next.
     */
    public interface HighlightManager {
        boolean useScriptBookmarks(Renderer renderer);
    }

    /**
     * Starts a WebView search only when the query or options differ from the previous call, so
     * repeated draws with the same search reuse matchCount and keep the current match index. A
     * null in either argument clears the find state and returns 0. Example: findAll("a", "x")
     * searches; a second findAll("a", "x") returns the stored count without calling
     * webView.findAll.
     */
    private int findAll(String find, String options) {
        if (find == null || options == null) {
            webView.setFindIsUp(false);
            matchCount = 0;
        } else if (!find.equals(findQuery) || !options.equals(findOptions)) {
            webView.setFindIsUp(true);
            matchCount = webView.findAll(find, options);
        }
        // Stored even when null, so after a clear the next non-null query never equals findQuery
        // and always triggers a fresh search.
        findQuery = find;
        findOptions = options;
        return matchCount;
    }

    /**
     * Reads the selected text and then notifies the selection listener.
     */
    private void updateSelectionText() {
        assert !destroyed;

        // Outside select mode nothing is read and the listener is not notified.
        if (webView.isInSelectMode()) {
            // The callback runs on the current looper through LooperExecutor, and it rechecks
            // destroyed because the renderer may be destroyed before the script returns.
            Futures.addCallback(selectedTextFuture(), new SuccessCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (!destroyed) {
                        // An empty result keeps the previously selected text.
                        if (result != null && result.length() > 0) {
                            selectedText = result;
                        }

                        notifySelectionState();
                    }
                }
            }, LooperExecutor.current());
        }
    }

    /**
     * Notifies the selection listener of the current handle positions and selected text.
     */
    private void notifySelectionState() {
        // Copied to a local so that the null check and the call use the same listener.
        SelectionListener listener = selectionListener;
        if (listener != null) {
            // No notification is sent when the WebView reports no handle positions.
            Pair<Rect, Rect> selection = webView.getSelectionHandlePositions();
            if (selection != null) {
                SelectionHandleParameters$TextDirection textDirection;
                // Handle direction follows the document's writing mode: horizontal documents get
                // LEFT_TO_RIGHT and all others get TOP_TO_BOTTOM.
                if (webView.isHorizontalDocument()) {
                    textDirection = SelectionHandleParameters$TextDirection.LEFT_TO_RIGHT;
                } else {
                    textDirection = SelectionHandleParameters$TextDirection.TOP_TO_BOTTOM;
                }
                SelectionHandleParameters startParams = new SelectionHandleParameters(textDirection, new RectF(selection.first));
                SelectionHandleParameters endParams = new SelectionHandleParameters(textDirection, new RectF(selection.second));
                listener.onSelectionChanged(new SelectionListener$SelectionState(startParams, endParams, selectedText));
            }
        }
    }

    /**
     * Shared by updateSelectionText and onSelectionDone. The future completes with whatever the
     * page script reports, which can be null or empty.
     */
    final ListenableFuture<String> selectedTextFuture() {
        assert !destroyed;
        // (1) Update WebView's selection range.
        // (2) Get selected text using getSelectedText method.
        webView.sendSelectionRange(); // (1)
        return injector.evaluate("_ACS.Selection.getSelectedText()"); // (2)
    }

    @Override
    public DrawResult draw(Canvas canvas, float scale, Renderer$SearchState searchState) {
        checkActive();

        WebView$ExtrasType extras;
        if (searchState != null) {
            // Runs on every draw that has a search state, but findAll only searches again when the
            // query or options changed.
            findAll(searchState.query, searchState.options);

            int index = searchState.index;
            // An index outside 0..matchCount-1 leaves the WebView's current match where it is.
            if (0 <= index && index < matchCount) {
                // Steps the current match one call at a time toward the wanted index, and only one
                // of the two loops runs. Example: current 2 and wanted 5 calls findNext(true)
                // three times; current 5 and wanted 2 calls findNext(false) three times.
                int currentIndex = webView.findIndex();
                for (int i = currentIndex; i < index; i++) {
                    webView.findNext(true);
                }
                for (int i = currentIndex; i > index; i--) {
                    webView.findNext(false);
                }
            }

            extras = WebView$ExtrasType.FIND;
        } else {
            // Clears the search state.
            findAll(null, null);
            // Without a search, the selection overlay is drawn only while the WebView's select
            // dialog is up.
            extras = webView.selectDialogIsUp() ? WebView$ExtrasType.SELECTION : WebView$ExtrasType.NONE;
        }

        // The extras value picks which overlay the WebView paints over the page: find matches, the
        // selection, or none.
        webView.drawPageWithExtras(canvas, scale, true, extras);

        return new DrawResult();
    }

    @Override
    public ListenableFuture<Point> getBookmarkPoint(int x, int y) {
        checkActive();

        // On the script path the injector computes the point from a CFI lookup, and the native
        // WebView request is not made.
        if (highlightManager.useScriptBookmarks(this)) {
            return injector.getCfiAtPoint(x, y);
        }

        // The WebView replies by sending the obtained message to the future's handler, which turns
        // the reply into the future's result.
        MessageFuture<Point> future = new MessageFuture<Point>();
        webView.requestBookmarkPoint(x, y, future.handler.obtainMessage());
        return future;
    }

    @Override
    public ListenableFuture<String> getAnchorHref(PointF point) {
        checkActive();

        MessageFuture<String> future = new MessageFuture<String>();
        // Coordinates are truncated by the int cast, so 10.9 becomes 10.
        webView.requestAnchorHref((int) point.x, (int) point.y, future.handler.obtainMessage());
        return future;
    }

    @Override
    public ListenableFuture<WebView$BookmarkData> getBookmarkData(Rect absoluteBounds) {
        checkActive();

        // The native request is made even on the script path, because its result is one input to
        // the merge below.
        final MessageFuture<WebView$BookmarkData> future = new MessageFuture<WebView$BookmarkData>();
        webView.requestBookmarkData(absoluteBounds, future.handler.obtainMessage());

        if (!highlightManager.useScriptBookmarks(this)) {
            return future;
        }

        // Passed negated to getEPUBCFIBookmark below.
        final boolean textDirection = renderingSummary.isHorizontalWritingMode;
        Rect documentBounds = webView.getDocumentRect();
        float contentScale = webView.getScale();

        // Normalize bounds relative to the document.
        final int offsetX = absoluteBounds.left - documentBounds.left;
        final int offsetY = absoluteBounds.top - documentBounds.top;
        webView.scrollTo((int) (offsetX * contentScale), (int) (offsetY * contentScale));
        // After that scroll the script works in view-relative coordinates, so the bounds are moved
        // to start at (0,0) with their size kept; for example, (300,400,700,900) becomes
        // (0,0,400,500).
        Rect relativeBounds = new Rect(absoluteBounds);
        relativeBounds.offset(-absoluteBounds.left, -absoluteBounds.top);

        // Runs JavaScript code to obtain bookmark data in EPUB CFI format.
        ListenableFuture<WebView$BookmarkData> epubCfiFuture = injector.getEPUBCFIBookmark(relativeBounds, !textDirection);

        // Composites the result of ACSCFI and EPUB CFI bookmark data into single BookmarkData.
        return Futures.transform(Futures.allAsList(future, epubCfiFuture), new Function<List<WebView$BookmarkData>, WebView$BookmarkData>() {
            @Override
            public WebView$BookmarkData apply(List<WebView$BookmarkData> input) {
                int nodeIndex = 0;
                int offset = 0;
                String text = null;
                for (WebView$BookmarkData data : input) {
                    if (data != null) {
                        nodeIndex = data.nodeIndex;
                        offset = data.offset;
                        if (data.caption != null) {
                            text = data.caption;
                        }
                    }
                }
                return new WebView$BookmarkData(nodeIndex, offset, text);
            }
        }, LooperExecutor.current());
    }

    @Override
    protected void onDestroy() {
        // The clients and listeners are detached before about:blank loads, so the blank page does
        // not advance the loading state machine or notify content listeners.
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        webView.setSelectionHandlesCallback(null);
        webView.setPictureListener(null);
        webView.loadUrl("about:blank");
    }

    @Override
    public void setSelectionHighlightColor(int color) {
        webView.setSelectionHighlightColor(color);
    }

    @Override
    public void setContentMessageListener(ContentMessage.ContentMessageListener listener) {
        this.injector.contentMessageListener = listener;
    }

    @Override
    public void postContentMessage(ContentMessage message) {
        injector.postContentMessage(message);
    }

    @Override
    public void addExtraHighlight(ExtraHighlight extraHighlight) {
        injector.addExtraHighlightFromEPUBCFI(extraHighlight);
    }

    @Override
    public void setScrollState(PageView$ScrollState scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void setHighlightGestureListener(HighlightGestureListener listener) {
        this.highlightGestureListener = listener;
    }

    /**
     * The WebView is scrolled so the event point sits navSlop in from the view's top-left, and the
     * event is then moved to (navSlop*scale, navSlop*scale). This way the WebView receives the
     * touch at the intended document position whatever the page offset. Example: point (500,800),
     * document at (100,200), slop 10 and scale 2 give scroll (780,1180) and the event at (20,20).
     */
    @Override
    public void dispatchMotionEvent(RelocatedMotionEvent event) {
        checkActive();

        // Scroll contents so that the event's point is located on top-left corner of the PageView.
        Rect documentRect = webView.getDocumentRect();
        float scale = webView.getScale();
        int navSlop = webView.getNavSlop();
        int scrollX = (int)((event.point.x - documentRect.left - navSlop) * scale);
        int scrollY = (int)((event.point.y - documentRect.top - navSlop) * scale);
        webView.scrollTo(scrollX, scrollY);

        // Convert motion event into absolute coordinates.
        event.motionEvent.setLocation(navSlop * scale, navSlop * scale);

        // Only dispatch to WebView when the point lies inside the document.
        float x = event.point.x;
        float y = event.point.y;
        boolean inContent = true;
        // The test uses the original document coordinates and is inclusive on every edge. The
        // scroll above has happened either way, but points outside go to tapHandler with
        // userEventListener instead of the WebView.
        Rect bounds = webView.getDocumentRect();
        if (x < bounds.left || x > bounds.right || y < bounds.top || y > bounds.bottom) {
            inContent = false;
        }

        if (inContent) {
            // Stops any WebView animation before the touch is delivered.
            webView.abortAnimation();
            webView.dispatchTouchEvent(event.motionEvent);
        } else {
            tapHandler.handleTouch(event, userEventListener);
        }
    }

    /**
     * Unlike dispatchMotionEvent, this performs no scroll; the point is scaled in place, which
     * also changes the caller's event.point.
     */
    @Override
    public void dispatchSelectionEvent(SelectionMotionEvent event) {
        checkActive();

        // Convert motion event into absolute coordinates.
        float scale = webView.getScale();
        event.point.x *= scale;
        event.point.y *= scale;

        event.motionEvent.setLocation(event.point.x, event.point.y);

        // Set only for the length of the synchronous dispatch, because the
        // SelectionHandlesCallback installed at MESSAGE_RENDERING_COMPLETE reads its startHandle
        // and endHandle flags during hit testing.
        currentSelectionEvent = event;
        webView.dispatchTouchEvent(event.motionEvent);
        currentSelectionEvent = null;

        webView.abortAnimation();

        // Selected text is read again only when the gesture ends with up or cancel, not on each
        // move.
        switch (event.motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updateSelectionText();
            default:
                break;
        }
    }

    /**
     * Stores the raw listener for taps outside the document, and gives the injector a wrapper that
     * filters and adjusts events arriving from script.
     */
    @Override
    public void setUserEventListener(final UserEventListener listener) {
        this.userEventListener = listener;

        injector.userEventListener = new UserEventListener() {
            @Override
            public void onEvent(BookContentMotionEvent event) {
                // The first script event after any scroll is dropped and marks the scroll
                // finished, so only a later event passes through.
                if (scrollState != PageView$ScrollState.SCROLL_FINISHED) {
                    // Ignore this event if any of scroll gesture is currently in progress.
                    scrollState = PageView$ScrollState.SCROLL_FINISHED;
                    return;
                }

                // Add slop so that the location matches the view's coordinates.
                int navSlop = webView.getNavSlop();
                MotionEvent motionEvent = event.motionEvent;
                if ((event.type == BookContentMotionEvent.EventType.NORMAL) && (motionEvent != null)) {
                    int x = (int) Math.floor(motionEvent.getX() + navSlop);
                    int y = (int) Math.floor(motionEvent.getY() + navSlop);
                    event.motionEvent.setLocation(x, y);
                }
                userEventListener.onEvent(event);

                // Trigger highlight listener if relevant highlight tapped.
                if (event.type == BookContentMotionEvent.EventType.HIGHLIGHT) {
                    highlightGestureListener.onHighlightTapped(event.linkTarget);
                }
            }
        };
    }

    public void clearHighlight(String id) {
        injector.clearHighlight(id);
    }

    /**
     * The selection range is pushed to the page before the script adds the highlight, matching the
     * order used in selectedTextFuture.
     */
    public void addHighlightFromSelection(String id, int argb, String range) {
        // update current WebView selection information.
        webView.sendSelectionRange();
        injector.addHighlightFromCurrentSelection(id, argb, range);
    }

    @Override
    public void getFragmentPosition(String fragmentId, Message next) {
        checkActive();

        webView.getFragmentPosition(fragmentId, next);
    }

    @Override
    public void setHighlights(JSONArray highlightJsonArray) {
        injector.addHighlight(highlightJsonArray);
    }

    @Override
    public void setTouchEventsEnabled(boolean enabled) {
        injector.setTouchEventsEnabled(enabled);
    }

    @Override
    public boolean startWordSelection(Rect bounds, PointF point) {
        // Scrolls so the bounds' top-left is at the view origin, then selects the word at the
        // view-relative point. selectedText is reset to empty first; because updateSelectionText
        // keeps the old text when the script returns empty, this stops a previous selection's text
        // from being reported. When no word is selected, the WebView selection is ended and false
        // is returned.
        checkActive();

        injector.ensureInitialized();

        Rect documentRect = webView.getDocumentRect();
        float scale = webView.getScale();

        // Convert scroll position from float to int.
        int x = (int) ((bounds.left - documentRect.left) * scale);
        int y = (int) ((bounds.top - documentRect.top) * scale);
        webView.scrollTo(x, y);

        selectedText = "";
        boolean haveSelection = webView.wordSelection((int) (point.x), (int) (point.y));
        if (haveSelection) {
            updateSelectionText();
        } else {
            webView.selectionDone();
        }
        return haveSelection;
    }

    @Override
    public Rect[] findMatchRects(String query, String options) {
        checkActive();

        // The local count shadows the field, and a null query or null options give an empty array.
        // The call also updates the stored search, so a later draw with the same query does not
        // search again.
        int matchCount = findAll(query, options);
        Rect[] results = new Rect[matchCount];
        for (int i = 0; i < matchCount; i++) {
            results[i] = webView.getMatchRect(i);
        }

        return results;
    }

    @Override
    public PaginationType getPaginationType() {
        return paginationType;
    }

    @Override
    public ListenableFuture<Path> getAnchorPath(PointF point) {
        checkActive();

        // The reply carries the anchor's rectangles, which are merged into one Region so that
        // overlapping or touching boxes become a single outline path. A null reply yields a null
        // path.
        MessageFuture<Path> future = new MessageFuture<Path>() {
            @Override
            public final void handleResult(Message message) {
                Rect[] rects = (Rect[]) message.obj;
                Path path = null;
                if (rects != null) {
                    Region region = new Region();
                    for (Rect rect : rects) {
                        region.union(rect);
                    }
                    path = region.getBoundaryPath();
                }
                set(path);
            }
        };
        // The point is truncated to ints in the same way as the other point queries.
        webView.requestAnchorRects((int) point.x, (int) point.y, future.handler.obtainMessage());
        return future;
    }

    @Override
    public ListenableFuture<Rect> getElementRect(String id) {
        checkActive();

        return injector.getElementRect(id);
    }

    @Override
    public String getAllText(Rect rect) {
        checkActive();

        return webView.getAllText(rect);
    }

    @Override
    public ListenableFuture<String> getImageSource(PointF point) {
        checkActive();

        MessageFuture<String> future = new MessageFuture<String>();
        webView.requestImageSource((int) point.x, (int) point.y, future.handler.obtainMessage());
        return future;
    }

    @Override
    public Set<String> getFailedPaths() {
        // Returns null until loaded is set. After that it returns a read-only view of the URLs
        // recorded by onReceivedLoadError, which still reflects later additions, or an empty set
        // if none failed.
        return !loaded ? null
                : failedUrls != null ? Collections.unmodifiableSet(failedUrls)
                : Collections.<String>emptySet();
    }

    @Override
    public ListenableFuture<String> getSpanClass(PointF point) {
        checkActive();

        MessageFuture<String> future = new MessageFuture<String>();
        webView.requestClassAttrOfSpan((int) point.x, (int) point.y, future.handler.obtainMessage());
        return future;
    }

    @Override
    public String getTitle() {
        return webView.getTitle();
    }

    @Override
    public void endSelection() {
        checkActive();
        webView.selectionDone();
    }

    public void pauseAudio() {
        webView.pauseAudio();
    }

    @Override
    public void clearExtraHighlights() {
        // Runs through evaluate, and the returned future is not used.
        injector.evaluate("_ACS.Selection.clearExtraHighlights()");
    }

    @Override
    public void setFontSet(String fontSet) {
        webView.setCurrentFontSet(fontSet);
    }

    @Override
    public void clearSearchState() {
        findAll(null, null);
    }

    /**
     * Handler callback for all messages passed to internal handler.
     */
    private final class RenderingCallback implements Handler.Callback {

        /** Current state of content loading process that can be checked within {@link WebViewClient} event callbacks. */
        int state;
        /** Keeps track of time spent for content loading. */
        private long startTime;
        /** Controller that holds this handler. */
        private final WebViewController controller;

        /**
         * Built in the controller's field initializer, before the constructor body assigns webView
         * and the other final fields, so the constructor only stores the reference.
         */
        RenderingCallback(WebViewController controller) {
            this.controller = controller;
        }

        @SuppressLint("SetJavaScriptEnabled")
        private void configureWebView() {
            float scale = controller.webView.getContext().getResources().getDisplayMetrics().density;
            // Parameter width and height are multiplied by density, so 360 by 640 at density 3
            // gives a 1080 by 1920 pixel layout.
            int viewportWidth = Math.round(controller.parameter.width * scale);
            int viewportHeight = Math.round(controller.parameter.height * scale);

            controller.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            controller.webView.setHorizontalScrollBarEnabled(false);
            controller.webView.setVerticalScrollBarEnabled(false);
            controller.webView.measure(View.MeasureSpec.makeMeasureSpec(viewportWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(viewportHeight, View.MeasureSpec.EXACTLY));
            controller.webView.layout(0, 0, viewportWidth, viewportHeight);

            WebSettings settings = controller.webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setUseWideViewPort(false);
            settings.setUseFixedViewport(true);
            settings.setSupportMultipleWindows(false);
            settings.setLayoutAlgorithm(WebSettings$LayoutAlgorithm.NORMAL);
            settings.setLoadsImagesAutomatically(true);
            settings.setBlockNetworkImage(false);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            switch (controller.paginationType) {
                // For right-to-left pages the page dimensions are swapped: page height takes the
                // parameter width, and page width takes the height.
                case RIGHT_TO_LEFT:
                    settings.setPageHeight(controller.parameter.width);
                    settings.setPageWidth(controller.parameter.height);
                    break;
                case TOP_TO_BOTTOM:
                    settings.setPageHeight(controller.parameter.height);
                    settings.setPageWidth(controller.parameter.width);
                    break;
                // The unpaged case sets both page sizes to zero.
                case NONE:
                    settings.setPageHeight(0);
                    settings.setPageWidth(0);
                default:
                    // Do nothing.
                    break;
            }
            settings.setTextZoom(controller.parameter.offset);
            // AUTHOR passes the language to setStandardFontFamily and does not force the font,
            // while SERIF and SANS_SERIF set and force their generic family.
            switch (controller.parameter.fontFace) {
                case AUTHOR:
                    settings.setStandardFontFamily(controller.parameter.language);
                    settings.setForceInitialFontFamily(false);
                    break;
                case SERIF:
                    settings.setStandardFontFamily("serif");
                    settings.setForceInitialFontFamily(true);
                    break;
                case SANS_SERIF:
                    settings.setStandardFontFamily("sans-serif");
                    settings.setForceInitialFontFamily(true);
                    break;
            }
            // Set whether visited links is tracked or not.
            settings.setShouldTrackVisitedLinks(false);
            settings.setUserStyleSheetLocation(controller.parameter.baseUrl);
            // Disable the drag scroll slop.
            controller.webView.setEnableSlop(false);

            // Proceed to next state.
            controller.renderingHandler.sendEmptyMessage(MESSAGE_PREPARE_CONTENTS);
        }

        /**
         * Chains pendingDepth rounds of the WebView's pending-message wait. Each round but the
         * last wraps the target in a MESSAGE_SEND_AFTER_PENDING carrying the remaining count, and
         * the last round sends the target itself. Example: depth 2 sends a wrapper with arg1 1
         * after the first round; handling it decrements to 0 and sends the target after a second
         * round.
         */
        private void sendAfterPending(Message pendingMessage, int pendingDepth) {
            Message nextMessage = pendingMessage;
            if (--pendingDepth > 0) {
                nextMessage = controller.renderingHandler.obtainMessage(MESSAGE_SEND_AFTER_PENDING, pendingDepth, 0, pendingMessage);
            }
            controller.webView.sendAfterPendingInternalMessages(nextMessage);
        }

        @Override
        public boolean handleMessage(Message message) {
            // Returning false after destruction leaves messages unhandled, which stops the loading
            // sequence at whatever step it had reached.
            if (controller.destroyed) {
                return false;
            }

            // Loading steps: about:blank, configure, load content, adjust the content,
            // check pagination, then report the rendering summary.
            switch (message.what) {
                // The clients are installed before any load so that onPageFinished can drive the
                // states, and loading about:blank first makes the first finished page a known one.
                case MESSAGE_INIT_WEB_VIEW_CLIENT:
                    controller.webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // State 0 waits for about:blank and then moves to configuration. State
                            // 1 waits for the book page, where a blank URL counts only if the book
                            // path is itself about:blank. State 2 ignores later page loads.
                            switch (state) {
                                case 0:
                                    if (url.contentEquals("about:blank")) {
                                        state = 1;
                                        controller.renderingHandler.sendEmptyMessage(MESSAGE_CONFIGURE_WEB_VIEW);
                                    }
                                    break;
                                case 1:
                                    if (!url.contentEquals("about:blank") || controller.parameter.path.contentEquals("about:blank")) {
                                        state = 2;
                                        controller.renderingHandler.sendEmptyMessage(MESSAGE_RENDERING_READY);
                                    }
                                default:
                                    break;
                            }
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return true;
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            // Do nothing.
                        }

                        @Override
                        public void onReceivedLoadError(WebView webView, String failingUrl, String description) {
                            // The set is created on the first failure, and duplicate URLs collapse
                            // into one entry.
                            if (controller.failedUrls == null) {
                                controller.failedUrls = new HashSet<String>();
                            }
                            controller.failedUrls.add(failingUrl);
                        }
                    });
                    controller.webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onJsAlert(WebView webview, String url, String message, JsResult jsResult) {
                            // Alerts starting with -acs-callback: form the script channel: the
                            // 14-character prefix is cut off and the rest goes to the injector.
                            // The alert is confirmed and reported as handled even after
                            // destruction. Other alerts fall back to the default handling.
                            if (message != null && message.startsWith("-acs-callback:")) {
                                if (!controller.destroyed) {
                                    controller.injector.handleCallback(message.substring(14));
                                }
                                jsResult.confirm();
                                return true;
                            }
                            return super.onJsAlert(webview, url, message, jsResult);
                        }

                        @Override
                        public void onSelectionStart(WebView webView) {
                            // Do nothing.
                        }

                        @Override
                        public void onSelectionDone(WebView webView) {
                            // On selection done, the text is read by script and passed to
                            // onTextSelected, with null turned into an empty string; the listener
                            // is checked again because it may be cleared while the script runs.
                            if (controller.selectionListener != null && !controller.destroyed) {
                                Futures.addCallback(controller.selectedTextFuture(), new SuccessCallback<String>() {
                                    @Override
                                    public void onSuccess(String input) {
                                        String selectionFiltered = input != null ? input : "";
                                        if (controller.selectionListener != null) {
                                            controller.selectionListener.onTextSelected(selectionFiltered);
                                        }
                                    }
                                }, LooperExecutor.current());
                            }
                        }

                        @Override
                        public void onSelectionMove(WebView webView) {
                            // Handle moves report new positions with the last known selectedText
                            // and do not read the text again.
                            notifySelectionState();
                        }

                        @Override
                        public Bitmap getDefaultVideoPoster() {
                            // The video poster and the loading view come from videoSettingCallback
                            // when one is set, and are null otherwise.
                            return controller.videoSettingCallback != null ? controller.videoSettingCallback.getVideoFrame() : null;
                        }

                        @Override
                        public View getVideoLoadingProgressView() {
                            return controller.videoSettingCallback != null ? controller.videoSettingCallback.getVideoView() : null;
                        }

                        @Override
                        public void onShowCustomView(View view, WebChromeClient$CustomViewCallback callback) {
                            CustomViewListener$CustomViewContainer container = new CustomViewListener$CustomViewContainer(view, callback);
                            if (controller.customViewListener != null) {
                                controller.customViewListener.onCustomViewShown(container);
                            }
                        }

                        @Override
                        public void onHideCustomView() {
                            if (controller.customViewListener != null) {
                                controller.customViewListener.onCustomViewHidden();
                            }
                        }
                    });
                    // state is reset before about:blank loads, so that page's onPageFinished
                    // starts the sequence.
                    state = 0;
                    controller.webView.loadUrl("about:blank");
                    break;
                case MESSAGE_CONFIGURE_WEB_VIEW:
                    configureWebView();
                    break;
                case MESSAGE_PREPARE_CONTENTS:
                    startTime = System.currentTimeMillis();
                    // The scramble key and listener are set before the page load begins.
                    controller.webView.setJpegScrambleKey(scrambleKey);
                    controller.webView.setFileScrambleListener(fileScrambleListener);
                    controller.webView.loadUrl(controller.parameter.path);
                    break;
                case MESSAGE_SEND_AFTER_PENDING:
                    sendAfterPending((Message)message.obj, message.arg1);
                    break;
                // Runs a layout script, then queues the summary step behind one round of the
                // WebView's pending internal messages; the script's reply future is not read here.
                // If the page has exactly one image and it is absolutely positioned, the script
                // lifts that image's max size limits. Otherwise, for a lone image nested as an
                // only child under an hltr html and vrtl body with 100% max sizes, it switches the
                // html class from hltr to vrtl and top-aligns the image.
                case MESSAGE_RENDERING_READY:
                    // Revert ltr/rtl transition
                    int pendingDepth = 1;
                    MessageFuture<Void> future = new MessageFuture<Void>();
                    controller.injector.runner.runScriptWithCallback(
                            "(function() {"
                                    + "var imgs = document.getElementsByTagName('img');"
                                    + "if (imgs.length !== 1) return;"
                                    + "if (getComputedStyle(imgs[0]).position === 'absolute') {"
                                    + "imgs[0].style.maxWidth = 'none';"
                                    + "imgs[0].style.maxHeight = 'none';"
                                    + "return;"
                                    + "}"
                                    + "var img = document.querySelector('html.hltr > body.vrtl > div:only-child > div:only-child > p:only-child > img:only-child');"
                                    + "if (img !== null) {"
                                    + "var style = getComputedStyle(img);"
                                    + "if (style.maxWidth !== '100%' || style.maxHeight !== '100%') return;"
                                    + "var htmlcls = document.body.parentElement.classList;"
                                    + "htmlcls.remove('hltr');"
                                    + "htmlcls.add('vrtl');"
                                    + "img.style.verticalAlign = 'top';"
                                    + "}"
                                    + "})();",
                            future.handler.obtainMessage());

                    sendAfterPending(
                            controller.renderingHandler.obtainMessage(MESSAGE_RENDERING_SUMMARY),
                            pendingDepth);
                    break;
                case MESSAGE_RENDERING_SUMMARY:
                    // Re-configure the view if the document's direction needs another pagination type.
                    if (controller.paginationType != PaginationType.NONE) {
                        PaginationType paginationType = PaginationType.of(true, controller.webView.isHorizontalDocument());
                        if (controller.paginationType != paginationType) {
                            controller.paginationType = paginationType;
                            state = 1;
                            configureWebView();
                            break;
                        }
                    }
                    // Otherwise the completion step waits one more round of pending WebView
                    // messages.
                    sendAfterPending(
                            controller.renderingHandler.obtainMessage(MESSAGE_RENDERING_COMPLETE),
                            1);
                    break;
                case MESSAGE_RENDERING_COMPLETE:
                    // These listeners are installed only now, so content-change notifications and
                    // selection hit tests begin once loading is complete.
                    controller.webView.setPictureListener(new WebView$PictureListener() {
                        @Override
                        public void onNewPicture(WebView view, Picture picture) {
                            if (contentChangedListeners != null) {
                                for (ContentChangedListener item : contentChangedListeners) {
                                    item.onContentChanged();
                                }
                            }
                        }
                    });
                    controller.webView.setSelectionHandlesCallback(new WebView$SelectionHandlesCallback() {
                        @Override
                        public boolean onHitTestSelectionStart(float x, float y) {
                            // Reads the event set by dispatchSelectionEvent and answers from its
                            // handle flags, ignoring x and y.
                            return controller.currentSelectionEvent.startHandle;
                        }

                        @Override
                        public boolean onHitTestSelectionEnd(float x, float y) {
                            return controller.currentSelectionEvent.endHandle;
                        }

                        @Override
                        public void onHandlePositionChanged(Rect start, Rect end) {
                            // Do nothing.
                        }
                    });

                    // Built from the document state after layout and the final pagination type;
                    // handing it to setRenderingSummary is the last step of loading.
                    Renderer$RenderingSummary summary = new Renderer$RenderingSummary(controller.webView.isHorizontalDocument(),
                            controller.paginationType,
                            controller.webView.getContentBackgroundColor(),
                            controller.webView.getDocumentRect(),
                            controller.webView.getViewportData());
                    controller.setRenderingSummary(summary);
                    break;
                default:
                    return false;
            }
            return true;
        }
    }
}
