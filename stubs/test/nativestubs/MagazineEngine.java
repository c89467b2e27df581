package nativestubs;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Part of the stand-in for the native library libmgv (see {@link ShadowMGNativeManager} and
 * {@link ShadowMgvGLSurfaceView}): the magazine page engine, plain. It keeps the content set by the viewer, the view
 * mode and the current page; it asks the viewer for the picture of the page(s) on screen (the request calls), takes
 * the pictures the viewer's loaders hand over (kept as given: the content is stored unencrypted), and turns the pages
 * in turn: a flick or a tap on the outer third of the view, or a scroll left/right, goes to the page on that side
 * (pages lie left to right by number, as the viewer's spread puts page + 1 on the right: a work bound on the right,
 * whose head is its last page, reads leftwards; two pages at a time in the spread). Nothing is drawn: there is no GL
 * here.
 *
 * <p>View modes are the viewer's: 6 before any content (and while none is set), 0 the simple pane, 1 the wide pane
 * (a pinch's zoom); the other modes the viewer asks for are taken, and ask for no picture here. The display mode
 * follows the window, in any view mode: 1, the spread, on a window at least as wide as it is tall; 0, one page, on
 * a tall one (as MGViewerActivity.isSinglePageMode has it).
 */
final class MagazineEngine {

    /** The view mode while no content is set. */
    static final int MODE_NONE = 6;
    /** Scale 1.0 of the wide pane, in the engine's fixed-point units; the viewer zooms up to 4 times it. */
    static final int MIN_SCALE = 4096;

    private static boolean rawContents;
    private static Object preference;

    /** The MgvGLSurfaceView whose window is up (the engine's one window), or null. */
    private static Object window;
    private static int viewWidth;
    private static int viewHeight;

    private static boolean contentSet;
    private static int pageCount;
    private static int[] pageList;
    private static int scanDirection;
    private static int pageWidth;
    private static int pageHeight;

    private static int viewMode = MODE_NONE;
    private static int currentPage;
    private static int scale = MIN_SCALE;

    /** The pictures handed over, per kind of pane (SIMPLE, WIDE, ...), per page. */
    private static final Map<Integer, Map<Integer, byte[]>> panes = new HashMap<>();
    private static final Map<Integer, byte[]> simplePanes = panes(MagazineEngine.SIMPLE);
    private static final Map<Integer, byte[]> widePanes = panes(MagazineEngine.WIDE);
    private static final Set<Integer> simpleRequested = new HashSet<>();
    private static final Set<Integer> wideRequested = new HashSet<>();
    private static Object[] layerItems;

    private static int downX;
    private static int downY;

    private MagazineEngine() {
    }

    /** Everything back to the state before any use (nativeMGVInitialize, nativeMGVFinalize). */
    static synchronized void reset() {
        rawContents = false;
        preference = null;
        window = null;
        viewWidth = 0;
        viewHeight = 0;
        contentSet = false;
        pageCount = 0;
        pageList = null;
        scanDirection = 0;
        pageWidth = 0;
        pageHeight = 0;
        viewMode = MODE_NONE;
        currentPage = 0;
        scale = MIN_SCALE;
        clearPanes();
        layerItems = null;
    }

    static synchronized void setRawContents(boolean raw) {
        rawContents = raw;
    }

    static synchronized void setPreference(Object aPreference) {
        preference = aPreference;
    }

    // ---- window

    static synchronized void windowInitialize(Object view, int width, int height) {
        window = view;
        viewWidth = width;
        viewHeight = height;
    }

    static synchronized void windowResize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    static synchronized void windowFinalize() {
        window = null;
    }

    static synchronized int viewWidth() {
        return viewWidth;
    }

    static synchronized int viewHeight() {
        return viewHeight;
    }

    // ---- content and pages

    /**
     * Takes the content to show. Its pictures are decoded with the licence, so without one nothing is set.
     *
     * @return false when there is no licence or no page
     */
    static synchronized boolean setContent(int[] pages, int count, int startPage, int direction,
            int width, int height, byte[] licenseData) {
        if (licenseData == null || licenseData.length == 0 || count <= 0) {
            return false;
        }
        contentSet = true;
        pageList = pages;
        pageCount = count;
        scanDirection = direction;
        pageWidth = width;
        pageHeight = height;
        viewMode = 0;
        currentPage = clamp(startPage);
        clearPanes();
        return true;
    }

    static synchronized int getCurrentPage() {
        return currentPage;
    }

    static synchronized void setCurrentPage(int page) {
        currentPage = contentSet ? clamp(page) : page;
    }

    static synchronized int getViewMode() {
        return viewMode;
    }

    static synchronized int getDisplayMode() {
        return viewWidth < viewHeight ? 0 : 1;
    }

    /** @return 0 when the mode is taken; -1 without content (only the no-content mode 6 is taken then) */
    static synchronized int setViewMode(int mode) {
        if (!contentSet && mode != MODE_NONE) {
            return -1;
        }
        viewMode = mode;
        return 0;
    }

    /** The page a touch at x falls on: in the spread, the page of that half; -1 without content. */
    static synchronized int eventTargetPage(int x) {
        if (!contentSet) {
            return -1;
        }
        if (getDisplayMode() == 1) {
            boolean leftHalf = x < viewWidth / 2;
            // the next page lies to the right when the content opens to the left (scan direction 0)
            int page = leftHalf == (scanDirection == 0) ? currentPage : currentPage + 1;
            return clamp(page);
        }
        return currentPage;
    }

    // ---- requests: which picture the engine needs next (-1: none)

    static synchronized int requestSimpleView() {
        if (!contentSet || (viewMode != 0 && viewMode != 2)) {
            return -1;
        }
        return simplePanes.containsKey(currentPage) || simpleRequested.contains(currentPage) ? -1 : currentPage;
    }

    static synchronized int requestWideView() {
        if (!contentSet || (viewMode != 1 && viewMode != 4)) {
            return -1;
        }
        return widePanes.containsKey(currentPage) || wideRequested.contains(currentPage) ? -1 : currentPage;
    }

    static synchronized void receiveRequestSimpleView(int page, boolean commonPane) {
        if (!commonPane) {
            simpleRequested.add(page);
        }
    }

    static synchronized void receiveRequestWideView(int page) {
        wideRequested.add(page);
    }

    /** The delay before the next loop: 0 while a picture is still to be asked for, else none (MAX_VALUE). */
    static synchronized int loop() {
        return requestSimpleView() != -1 || requestWideView() != -1 ? 0 : Integer.MAX_VALUE;
    }

    static synchronized boolean hasSimplePane(int page) {
        return simplePanes.containsKey(page);
    }

    static synchronized boolean hasContent() {
        return contentSet;
    }

    static synchronized boolean isAvailableStreamingResume(int page) {
        return contentSet && page >= 0 && page < pageCount;
    }

    // ---- pictures handed over by the viewer's loaders

    static final int SIMPLE = 0;
    static final int WIDE = 1;
    static final int COMMON = 2;
    static final int SLIDE = 3;
    static final int INDEX = 4;
    static final int INDEX_TITLE = 5;

    private static Map<Integer, byte[]> panes(int kind) {
        return panes.computeIfAbsent(kind, k -> new HashMap<>());
    }

    /**
     * Keeps the picture of a page, as given (stored unencrypted), then reports the pane as set: the viewer's
     * {@code MgvGLSurfaceView.finishLoading} runs on the main thread, which ends the load and asks for a render.
     *
     * @return 0, or -1 when there is no picture
     */
    static int setPane(int kind, byte[] imageData, int page) {
        Object view;
        synchronized (MagazineEngine.class) {
            if (imageData == null) {
                return -1;
            }
            panes(kind).put(page, imageData.clone());
            view = window;
        }
        if (view != null) {
            new Handler(Looper.getMainLooper()).post(() -> finishLoading(view));
        }
        return 0;
    }

    private static void finishLoading(Object view) {
        try {
            Class<?> viewClass = Class.forName(ShadowMgvGLSurfaceView.CLASS_NAME, false,
                    view.getClass().getClassLoader());
            ReflectionHelpers.callStaticMethod(viewClass, "finishLoading", ClassParameter.from(viewClass, view));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The picture last handed over for a page in a kind of pane (SIMPLE, WIDE, ...), or null. */
    static synchronized byte[] pane(int kind, int page) {
        byte[] data = panes(kind).get(page);
        return data == null ? null : data.clone();
    }

    /** A wide pane's file was updated: its picture is asked for again. */
    static synchronized void dropWidePane(int page) {
        widePanes.remove(page);
        wideRequested.remove(page);
    }

    /** Low memory: every picture but the current page's is let go. */
    static synchronized void lowMemory() {
        byte[] current = simplePanes.get(currentPage);
        byte[] currentWide = widePanes.get(currentPage);
        clearPanes();
        if (current != null) {
            simplePanes.put(currentPage, current);
            simpleRequested.add(currentPage);
        }
        if (currentWide != null) {
            widePanes.put(currentPage, currentWide);
            wideRequested.add(currentPage);
        }
    }

    static synchronized void clearPanes() {
        for (Map<Integer, byte[]> kind : panes.values()) {
            kind.clear();
        }
        simpleRequested.clear();
        wideRequested.clear();
    }

    static synchronized void setLayerItems(Object[] items) {
        layerItems = items == null ? null : items.clone();
    }

    // ---- turning pages

    /**
     * Mouse events of the viewer: 2 down, 3 move, 4 up (a finger's); 8 (the handler's sendMouseEvent of any code but
     * 1: back or the centre key, the zoom bar let go at 0, two fingers that didn't zoom) takes the wide pane back to
     * the page (view mode 0); the others turn no page.
     */
    static synchronized void mouseEvent(int event, int x, int y) {
        if (event == 8 && viewMode == 1) {
            viewMode = 0;
            scale = MIN_SCALE;
        } else if (event == 2) {
            downX = x;
            downY = y;
        } else if (event == 4 && (viewMode == 0 || viewMode == 1)) {
            int dx = x - downX;
            int dy = y - downY;
            int flick = Math.max(20, viewWidth / 10);
            if (Math.abs(dx) >= flick && Math.abs(dx) > Math.abs(dy)) {
                // a finger moving left brings in the page on the right
                turnTowards(dx < 0);
            } else if (Math.abs(dx) < flick && Math.abs(dy) < flick && viewWidth > 0 && !onLayerItem(x, y)) {
                if (x < viewWidth / 3) {
                    turnTowards(false);
                } else if (x >= viewWidth - viewWidth / 3) {
                    turnTowards(true);
                }
            }
        }
    }

    /** Whether a layer item of the page shown covers the point: a tap there is the item's, not a turn. */
    private static boolean onLayerItem(int x, int y) {
        int nx = xDisplayToNative(x);
        int ny = yDisplayToNative(y);
        for (Object item : layerItems == null ? new Object[0] : layerItems) {
            int ax = ReflectionHelpers.getField(item, "area_x");
            int ay = ReflectionHelpers.getField(item, "area_y");
            if (nx >= ax && nx <= ax + (int) ReflectionHelpers.getField(item, "area_w") && ny >= ay
                    && ny <= ay + (int) ReflectionHelpers.getField(item, "area_h")) {
                return true;
            }
        }
        return false;
    }

    static synchronized void scroll(boolean right) {
        if (viewMode == 0 || viewMode == 1) {
            turnTowards(right);
        }
    }

    /** Goes to the page lying on the right (or left) side of the current one. */
    private static void turnTowards(boolean right) {
        if (!contentSet) {
            return;
        }
        int step = right ? 1 : -1;
        if (getDisplayMode() == 1) {
            step *= 2;
        }
        currentPage = clamp(currentPage + step);
    }

    private static int clamp(int page) {
        return Math.max(0, Math.min(pageCount - 1, page));
    }

    // ---- wide pane zoom

    static synchronized void setScale(int aScale) {
        scale = Math.max(MIN_SCALE, Math.min(4 * MIN_SCALE, aScale));
    }

    static synchronized int getScale() {
        return scale;
    }

    // ---- coordinates: the page picture is fitted into the view, centred

    private static float fit() {
        if (pageWidth <= 0 || pageHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return 1f;
        }
        return Math.min(viewWidth / (float) pageWidth, viewHeight / (float) pageHeight);
    }

    private static float offsetX() {
        return pageWidth <= 0 ? 0f : (viewWidth - pageWidth * fit()) / 2f;
    }

    private static float offsetY() {
        return pageHeight <= 0 ? 0f : (viewHeight - pageHeight * fit()) / 2f;
    }

    static synchronized int xNativeToDisplay(int x) {
        return Math.round(x * fit() + offsetX());
    }

    static synchronized int yNativeToDisplay(int y) {
        return Math.round(y * fit() + offsetY());
    }

    static synchronized int xDisplayToNative(int x) {
        return Math.round((x - offsetX()) / fit());
    }

    static synchronized int yDisplayToNative(int y) {
        return Math.round((y - offsetY()) / fit());
    }

    static synchronized int lengthNativeToDisplay(int length) {
        return Math.round(length * fit());
    }
}
