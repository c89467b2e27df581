/*
 * Page view for books that reacts to touches and picks its zoom limits and page-turn behaviour
 * from the loaded book. updateScaleForBook and updateScrollAction read contentOperator.book and
 * treat only BookEPUB specially; every other book gets the reflowable zoom settings and
 * SWITCH_SHEET page turning. A press draws a highlight outline that is cleared on release, while
 * GestureListener follows links on a single tap and toggles 2x zoom on a double tap; every touch
 * is still passed on to PageView.
 */
package com.talbeza.android.nfbookreader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.talbeza.android.nfbookreader.epub.BookEPUB;
import com.talbeza.android.nfbookreader.epub.BookEPUB$OMFPageViewType;
import com.talbeza.android.nfbookreader.scalescroll.ScrollAction;

import java.io.Serializable;
import java.util.EventListener;

/**
 * ドキュメントビュー。
 */
public class BookPageView extends PageView {

    // コンストラクタ *********************************************************************

    /**
     * コンストラクタ。xmlファイル内で使用。
     */
    public BookPageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // Single and double taps are handled by a GestureListener bound to this view.
        setGestureDetector(new GestureDetector(ctx, new GestureListener(this), null, true));
        // set scroll indicator
        Drawable horizontal = getResources().getDrawable(StaticConfig.resIdSecondary);
        setHorizontalScrollIndicator(new FadeInFadeOutDrawable(horizontal));
        Drawable vertical = getResources().getDrawable(StaticConfig.resIdPrimary);
        setVerticalScrollIndicator(new FadeInFadeOutDrawable(vertical));
    }

    /**
     * コンストラクタ。
     */
    public BookPageView(Context ctx) {
        this(ctx, null);
    }
    // ***********************************************************************コンストラクタ

    // プライベートメソッドとプロパティ **********************************************************************
    private static final int SCALING_FRAME_COLOR = Color.rgb(255, 128, 0);

    /**
     * 最小拡大率、拡大枠の色、ページ間余白を切り替える。
     * @param noScaleMode 固定レイアウトの場合 true
     */
    private void applyScaleMode(boolean noScaleMode) {
        // Fixed layout cannot zoom out below 1.0 and gets an orange scaling frame and 20 units
        // between pages. Reflowable content uses StaticConfig.zoomScale as its minimum, colour 0
        // (fully transparent) and no gap.
        setMinDynamicScale(noScaleMode ? 1.0f : StaticConfig.zoomScale);
        setScalingFrameColor(noScaleMode ? SCALING_FRAME_COLOR : 0);
        setInterpageSpace(noScaleMode ? 20 : 0 );
    }
    // ***********************************************************************プライベートメソッドとプロパティ

    /// PageView abstract methods
    @Override
    protected final void updateScaleForBook() {
        Book bookContents = contentOperator.book;
        // Books that are not EPUB are always treated as reflowable here.
        boolean fixedLayout = false;
        if(bookContents instanceof BookEPUB) {
            // Only an EPUB carrying an OMF page view type counts as fixed layout.
            fixedLayout = ((BookEPUB)bookContents).paginationParams.pageViewType != null;
        }
        applyScaleMode(fixedLayout);
    }

    @Override
    protected final void updateScrollAction() {
        BookEPUB$OMFPageViewType pageViewType = null;
        Book bookContents = contentOperator.book;
        if(bookContents instanceof BookEPUB) {
            BookEPUB epub = (BookEPUB)bookContents;
            pageViewType = epub.paginationParams.resolvePageViewType();
        }
        // null means the book is not EPUB or no type was resolved; both cases fall back to
        // PORTRAIT_SINGLE.
        pageViewType = (pageViewType == null) ? BookEPUB$OMFPageViewType.PORTRAIT_SINGLE : pageViewType;

        // Each known view type maps to its ScrollAction; any other value gets SWITCH_SHEET, the
        // same as PORTRAIT_SINGLE.
        switch(pageViewType) {
        case PORTRAIT_DOUBLE:
            setGoNeighborPageScrollAction(ScrollAction.SWITCH_PAGE);
            break;
        case LANDSCAPE_SINGLE:
            setGoNeighborPageScrollAction(ScrollAction.SCROLL_TO_END_OR_SWITCH_SHEET);
            break;
        case PORTRAIT_SINGLE:
        default:
            setGoNeighborPageScrollAction(ScrollAction.SWITCH_SHEET);
            break;
        }
    }

    /**
     * Without the cast, the String argument would match this overload again and recurse; the cast
     * selects the Serializable overload.
     */
    public void setContents(Book bookContents, String contentsPath) {
        // String 型の contentsPath を Serializable として渡す
        setContents(bookContents, (Serializable)contentsPath);
    }

    // 外部リンクのリスナ ******************************************************************
    public interface ExternalLinkListener extends EventListener {
    }
    
    /**
     * Package-private and may be null; the interface declares no methods, so the tap handler only
     * checks whether it is set.
     */
    ExternalLinkListener externalLinkListener;
    
    public void setExternalLinkListener(ExternalLinkListener listener) {
        externalLinkListener = listener;
    }
    // ****************************************************************** 外部リンクのリスナ

    public static class GestureListener extends GestureDetector.SimpleOnGestureListener {
        protected final BookPageView pageView;

        public GestureListener(BookPageView pageView) {
            // Fails at construction, so the callbacks can use pageView without null checks.
            if (pageView == null) {
                throw new NullPointerException();
            }
            this.pageView = pageView;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A link's url takes priority over its data, and data is used only when it is a
            // String. A tap on a link with such a target is consumed; any other tap returns false.
            LinkTarget linkTarget = pageView.getLinkTargetAt(e.getX(), e.getY());
            String desc = null;
            if( linkTarget != null ) {
                if( linkTarget.url != null ) {
                    desc = linkTarget.url;
                } else if( linkTarget.data instanceof String) {
                    desc = (String)linkTarget.data;
                }
            }
            boolean consumed = false;
            if( desc != null ) {
                consumed = true;
                // Uri.isAbsolute is true when a scheme such as http is present; only targets
                // without a scheme go to jumpTo as destinations inside the book.
                if( Uri.parse(desc).isAbsolute() ) {
                    // リンク先が絶対URI
                    if( pageView.externalLinkListener != null) {
                    }
                } else {
                    // リンク先が現在のコンテンツ内
                    pageView.jumpTo(desc);
                }
            }
            return consumed;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The comparison is exact: only an unzoomed view zooms to 2x at the tap point, and any
            // other scale, even 1.5, resets to 1x.
            if (pageView.getZoomScale()==1.0f) {
                pageView.setScale(2.0f, new PointF(e.getX(), e.getY()));
            } else {
                pageView.setScale(1.0f);
            }
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The existing highlight paint is reused when there is one, so its colour, style
                // and stroke are overwritten in place.
                Paint paint = highlightPaint;
                if (paint == null) {
                    paint = new Paint();
                }
                paint.setColor(HIGHLIGHT_COLOR);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3);
                setHighlightPaint(paint);

                // リンク, ハイライト領域表示の用意
                highlightAt(event.getX(), event.getY());
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release or cancel removes the outline drawn on press.
                clearHighlight();
                break;
        }
        
        // The event reaches PageView for every action, so its own handling still runs.
        return super.onTouchEvent(event);
    }

// ***********************************************************************/

    public static final int HIGHLIGHT_COLOR = Color.argb(128, 255,153,0);
}
