/*
 * A ViewFlipper that shows feed articles one text line at a time. The cache observer or setItems
 * copies items in. buildViews then measures each article's title and description with a Paint,
 * cuts them into lines that fit the width and makes one TextView per line. It posts ALIGN_TO_ITEM,
 * and the handler swaps these into the children and starts flipping. A touch opens the link of the
 * article whose line is showing, unless a click listener was set. Code that reads or writes items
 * or views locks on the view, and the cache observer takes the same lock.
 */
package com.talbeza.android.sh_bleach.news;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talbeza.android.sh_bleach.BrowserStarter;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.UriAction;
import com.talbeza.android.util.ImageViewUtil;
import com.talbeza.android.util.ViewUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observer;

public class RSSTextView extends ViewFlipper {

    /**
     * In sp, the unit TextView.setTextSize(float) uses.
     */
    private static final float TEXT_SIZE = 16.0f;
    /**
     * Taken from the placeholder TextView, which was built with the XML attributes, so every line
     * view gets the styled colors.
     */
    private final ColorStateList textColors;
    private final float textSize;
    private final Paint paint;
    /**
     * Line TextViews waiting to be shown. At first it holds only the placeholder. buildViews
     * clears it when it reaches the first article and then adds each article's lines in order.
     */
    final ArrayList<TextView> views;
    /**
     * Everything copied from the cache, including notification items. Only items whose type is
     * "article" get line views.
     */
    final ArrayList<RSSTextView$RssItem> items;
    /**
     * The placeholder's layout params, shared by every line view createTextView makes.
     */
    private final FrameLayout.LayoutParams itemLayoutParams;
    private int index = 0;
    private int count = 0;

    /**
     * buildViews posts to this handler rather than changing the children itself. It also collapses
     * repeated rebuild requests.
     */
    private final RSSTextView$RssTextViewHandler handler = new RSSTextView$RssTextViewHandler(this);
    private View.OnClickListener clickListener = null;

    final RssNotification notification = new RssNotification();
    private final Observer observer = new RSSTextView$1(this);
    /**
     * Width that countLines divides by. It is 0 until layout gives the view a size, and
     * onSizeChanged keeps it current.
     */
    private int viewWidth = 0;
    /**
     * Set when buildViews ran with no width yet. onSizeChanged then runs buildViews again.
     */
    private boolean pendingLayout = false;
    private final UriAction uriAction;
    private boolean interceptUrls = false;

    public RSSTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        items = new ArrayList<RSSTextView$RssItem>();

        // Placeholder built from the XML attributes. It shows the fetching and unavailable strings
        // while there are no items.
        final TextView view = new TextView(context, attrs);
        view.setId(-1);

        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT);
        view.setLayoutParams(params);
        addView(view);
        itemLayoutParams = (FrameLayout.LayoutParams)view.getLayoutParams();
        textColors = view.getTextColors();

        // Removed again in onDetachedFromWindow. Until then, every cache notification reaches
        // RSSTextView$1.
        RSSItemCache.addObserver(observer);

        views = new ArrayList<TextView>();
        views.add(view);
        textSize = RSSTextView.TEXT_SIZE;
        view.setTextSize(textSize);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Uses the TextView's size in pixels, so measured widths match what the line views draw.
        paint.setTextSize(view.getTextSize());
        // getWidth returns 0 before the first layout. buildViews and onSizeChanged fill this in
        // later.
        viewWidth = getWidth();
        initAnimations();

        uriAction = new UriAction(context);
    }

    /**
     * Loads fresh push-up animations set to repeat. The handler calls this again before each
     * restart of flipping.
     */
    final void initAnimations() {
        setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in));
        setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_up_out));
        getInAnimation().setRepeatMode(Animation.RESTART);
        getInAnimation().setRepeatCount(Animation.INFINITE);
        getOutAnimation().setRepeatMode(Animation.RESTART);
        getOutAnimation().setRepeatCount(Animation.INFINITE);
    }

    /**
     * Copies the given items into this view's own list, then rebuilds the line views. Callers such
     * as the cache observer already hold the same lock.
     */
    synchronized void setItems(final ArrayList<RSSTextView$RssItem> newItems) {
        items.clear();
        items.addAll(newItems);
        updateViews();
    }

    /**
     * Cuts text into count lines, with the index carried from line to line. Characters are added
     * until the text so far plus the next character would be wider than the usable width. A
     * newline is consumed and ends the line early, and the end of the text also ends it. Example:
     * usable width 100 and every character 10 px gives 10 characters per line.
     */
    private String[] splitText(final String text, final int count) {
        String[] lines = new String[count];
        final float width = getWidth() - getPaddingLeft() - getPaddingRight();
        int ind = 0;

        for (int line = 0; line < count; line ++) {
            StringBuilder buf = new StringBuilder();
            float wid = 0;
            while (wid <= width) {
                if (text.charAt(ind) != '\n') {
                    buf.append(text.charAt(ind));
                    ind++;
                } else {
                    ind++;
                    break;
                }
                if (text.length() <= ind) {
                    //  reached to the end of the text.
                    break;
                }
                wid = paint.measureText(buf.toString()) + paint.measureText("" + text.charAt(ind)); //$NON-NLS-1$
            }
            lines[line] = buf.toString();
        }
        return lines;
    }

    /**
     * Every line view shares itemLayoutParams, the placeholder's colors and textSize, and centers
     * its text vertically.
     */
    private TextView createTextView(final String text) {
        final TextView view = new TextView(getContext());
        view.setLayoutParams(itemLayoutParams);
        view.setText(text);
        view.setTextColor(textColors);

        view.setTextSize(textSize);
        view.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }

    /**
     * With no items, the first TextView child shows the unavailable string and the line views stay
     * unchanged.
     */
    private synchronized void updateViews() {
        if (items.isEmpty()) {
            TextView child = findTextChild();
            if (child != null) {
                child.setText(getContext().getResources().getString(R.string.rss_unavailable));
            }
            return;
        }

        RSSItemCache.splitItems();
        buildViews();
    }

    /**
     * Counts the lines the text takes at the current view width.
     * @param text contents
     * @return lines
     */
    private int countLines(final String text) {
        int lines = 0;
        // Based on viewWidth, which buildViews has checked is non-zero before calling here.
        final float width = viewWidth - getPaddingLeft() - getPaddingRight();

        //  Breaklines make things difficult
        if (text.indexOf("\n") != -1) { //$NON-NLS-1$
            //  There's a break!
            String[] splitted = text.split("\n"); //$NON-NLS-1$
            // Each segment takes at least one line, even an empty one. For example, "a\nb" with 30
            // px segments at width 100 gives 1 + 1 = 2 lines.
            for (int i = 0; i < splitted.length; i ++) {
                //  Ideally each split starts from a new line.
                final float wid = paint.measureText(splitted[i]);
                //  so the space left should not be counted
                int space = (wid % width == 0 && wid != 0) ? 0 : 1;
                // Divides by the padded width of viewWidth, which must be non-zero; buildViews
                // checks that before calling here.
                lines += space + (int)(wid / width);
            }
        } else {
            float wid = paint.measureText(text);
            if (wid == 0) {
                //  Empty text takes no lines
                return 0;
            }
            // Example: wid 250 at width 100 gives 1 + 2 = 3 lines, and wid 200 gives 0 + 2 = 2.
            int space = wid % width != 0 ? 1 : 0;
            lines = space + (int)(wid / width);
        }
        return lines;
    }

    /**
     * Needs a known width. When getWidth is still 0, it marks pendingLayout and returns, so
     * onSizeChanged can retry once layout gives a size.
     */
    private synchronized void buildViews() {
        if (0 == viewWidth) {
            //  Last check
            viewWidth = getWidth();
            if (0 == viewWidth) {
                //  Really strange layout phase. Postpone the process
                pendingLayout = true;
                return;
            }
            //  Got the real viewWidth
        }

        pendingLayout  = false;
        // views is cleared only when an article is found. A list with no articles keeps the
        // previous line views, including the placeholder.
        boolean firstArticle = true;

        //  Distribute texts to TextViews
        for (Iterator<RSSTextView$RssItem>  it = items.iterator();  it.hasNext();) {
            RSSTextView$RssItem item = it.next();
            // Items of any other type, such as notifications, get no line views.
            if (item.type.equals("article")) { //$NON-NLS-1$
                if (firstArticle) {
                    if (views.size() != 0) {
                        views.clear();
                    }
                    firstArticle = false;
                }

                // These counts fix how many strings splitText returns. The title lines of each
                // item come before its description lines in views.
                item.titleLines = countLines(item.title);
                item.descriptionLines = countLines(item.description);
                ArrayList<TextView> texts = new ArrayList<TextView>();
                String[] title = splitText(item.title, item.titleLines);
                String[] description = splitText(item.description, item.descriptionLines);

                for (String str : title) {
                    texts.add(createTextView(str));
                }
                for (String str : description) {
                    texts.add(createTextView(str));
                }
                //  Cache them anyway
                item.views = new ArrayList<TextView>(texts);
                for (Iterator<TextView> textIt = item.views.iterator(); textIt.hasNext();){
                    views.add(textIt.next());
                }
            }
        }

        // An older ALIGN_TO_ITEM still queued is removed, so several quick rebuilds lead to a
        // single child swap. A delay of 0 queues the message at once.
        handler.lastMessage = RSSTextView$RssTextViewHandler.ALIGN_TO_ITEM;
        Message msg = new Message();
        msg.what = RSSTextView$RssTextViewHandler.ALIGN_TO_ITEM;
        if (handler.hasMessages(msg.what)) {
            handler.removeMessages(msg.what);
        }
        handler.sendMessageDelayed(msg, 0);
    }

	/**
	 * Returns the first TextView child, or null if there is none. It is used only to show status
	 * strings.
	 */
	private TextView findTextChild() {
		TextView view = null;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
		    View child = getChildAt(i);
		    if (child instanceof TextView) {
		        view = (TextView)child;
		        break;
		    }
		}
		return view;
	}

	final synchronized void alignToItem() {
        if (items.isEmpty()) {
            return;// Nothing cached
        }

        //  Move back to the first line of the item being shown.
        final int current = getDisplayedChild();
        TextView currentView = (TextView)getChildAt(current);
        Iterator<RSSTextView$RssItem> it = items.iterator();
        boolean done = false;
        while (it.hasNext()) {
            RSSTextView$RssItem item = it.next();
            if (!item.type.equals("article") || null == item.views || 0 == item.views.size()) { //$NON-NLS-1$
                // We don't care.
                continue;
            }
            for (int i = 0; i < item.views.size(); i++) {
                if (item.views.get(i).equals(currentView)) {
                    if (i != 0) {
                        setDisplayedChild(current - i);
                        invalidate();
                    }
                    done = true;
                    break;
                }
            }
            if (done) {
                break;
            }
        }
    }

    /**
     * With zero or one line view there is nothing to flip to, so flipping is not started.
     */
    final void startFlip() {
        if (views.size() <= 1) {
            //  No need to do that
            return;
        }
        startFlipping();
    }

    /**
     * Counts only items of type "article". The handler uses this to decide whether to rebuild the
     * children.
     */
    final synchronized int countArticles() {
        int count = 0;

        Iterator<RSSTextView$RssItem> it = items.iterator();
        while(it.hasNext()) {
            if (it.next().type.equals("article")) { //$NON-NLS-1$
                count ++;
            }   //  else ignore
        }
        return count;
    }

	/**
	 * Starts a fetch when no cache refresh is scheduled, or when nothing is shown yet. The
	 * fetching string appears only while items are empty. If the cache is already loading, no
	 * second fetch starts, and the result arrives later through the observer.
	 */
	public final void requestFeed(final String tagUrl) {
        boolean isEmpty = false;
        // Only the empty check holds the lock. The child text update and the fetch run outside it.
        synchronized (this) {
            isEmpty = items.isEmpty();
        }

        if (!RSSItemCache.isRefreshScheduled() || isEmpty) {
            // Schedule was not in progress. Need to request immediately
            final TextView child = findTextChild();

            if (child != null && isEmpty) {
                child.setText(getContext().getResources()
                        .getString(R.string.rss_fetching));
            }

            if (!RSSItemCache.isLoading()) {
                //  Not loading a newer one
                RSSItemCache.startFetch(tagUrl, getContext());
            }   // else will be notified
        }
    }

	@Override
	public boolean dispatchTrackballEvent(final MotionEvent event) {
	    // Consumes trackball moves whose raw X is not 0 and returns false for all other trackball
	    // events, without calling the superclass.
	    if ((event.getAction() == MotionEvent.ACTION_MOVE)
	            && (Float.compare(0, event.getRawX()) != 0))
	        return true;
	    return false;
	}

    /*
     * Called when the window gains or loses focus.
     */
    @Override
    public synchronized void onWindowFocusChanged(final boolean hasWindowFocus){
        super.onWindowFocusChanged(hasWindowFocus);
        // Same rule as the focus listener, but for window focus, and it also needs items to be
        // present.
        if (hasWindowFocus && !isFlipping() && !items.isEmpty()) {
            alignToItem();
            startFlip();
        } else if (!hasWindowFocus && isFlipping()) {
            stopFlipping();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Flipping stops and the observer is removed before the lists are emptied, so a cache
        // notification cannot rebuild views during teardown.
        stopFlipping();
        RSSItemCache.removeObserver(observer);
        RSSItemCache.reset();

        // Nulls every item's strings and clears its line views before both lists are emptied.
        for(Iterator<RSSTextView$RssItem> it = items.iterator();it.hasNext();) {
            final RSSTextView$RssItem item = it.next();
            item.title = null;
            item.description = null;
            item.link = null;
            item.pubDate = null;
            item.author = null;
            item.guid = null;
            item.type = null;

            //  Release texts
            if (null != item.views) {
                item.views.clear();
                item.views = null;
            }
        }

        items.clear();
        views.clear();
        clickListener = null;
        ViewUtil.releaseViews(this);
        ImageViewUtil.releaseImages(this);
        removeAllViews();
    }

    @Override
    protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Records the new width and finishes a buildViews that was put off because there was no
        // width.
        viewWidth = w;
        if (pendingLayout) {
            buildViews();
        }
    }

    /*
     * Opens the link of the item being shown when touched.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Only ACTION_DOWN does anything. Every event returns true, so the view consumes all
        // touches.
        if( event.getAction()==MotionEvent.ACTION_DOWN ){
            if (clickListener != null) {
                //  Delegate the response instead
                clickListener.onClick(this);
            } else {
                String linkToOpen = null;
                // The link is looked up under the lock, but the browser or URI dispatch runs after
                // the lock is released.
                synchronized(this) {
                    if (0 == items.size()) {
                        //  Do nothing
                        return true;
                    }
                    // The shown child is matched against each article's line views to find which
                    // article it belongs to. If nothing matches, no link opens.
                    final TextView currentView = (TextView) getChildAt(getDisplayedChild());
                    //   Which link?
                    boolean found = false;
                    Iterator<RSSTextView$RssItem> it = items.iterator();
                    while (it.hasNext()) {
                        RSSTextView$RssItem item = it.next();
                        if (!item.type.equals("article") || null == item.views || 0 == item.views.size()) { //$NON-NLS-1$
                            //  Do not respond to these items.
                            continue;
                        }
                        for (Iterator<TextView>  textIt = item.views.iterator(); textIt.hasNext();) {
                            TextView view = textIt.next();
                            if (view.equals(currentView)) {
                                linkToOpen = item.link;
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            break;
                        }
                    }
                }   //  synchronized

                if (null != linkToOpen) {
                    // With interceptUrls false the browser always opens. Otherwise it opens only
                    // when uriAction does not handle the link.
                    if (!interceptUrls || !uriAction.dispatchUri(linkToOpen)) {
                        // don't intercept or interception was not performed
                        final Bundle extra = new Bundle();
                        extra.putBoolean("useExtInterface", true);   //$NON-NLS-1$
                        BrowserStarter.startBrowser(getContext(), linkToOpen, extra);
                    }
                    //  else interception was successful
                }
            }
        }
        return true;
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        // Keeps the listener here instead of passing it to View. onTouchEvent calls it on
        // ACTION_DOWN in place of opening a link.
        clickListener = l;
    }
}
