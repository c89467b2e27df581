/*
 * Handler that applies a rebuild queued by RSSTextView.buildViews. On ALIGN_TO_ITEM it stops
 * flipping and replaces the children with the view's line TextViews in list order. It then reloads
 * the animations, restarts flipping and installs the focus listener.
 */
package com.talbeza.android.sh_bleach.news;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

class RSSTextView$RssTextViewHandler extends Handler {

	static final int ALIGN_TO_ITEM = 0;

	final RSSTextView view;
	private final int mode;
	int lastMessage;

	RSSTextView$RssTextViewHandler(final RSSTextView flipper) {
		view = flipper;
		mode = RSSTextView$RssTextViewHandler.ALIGN_TO_ITEM;
		lastMessage = RSSTextView$RssTextViewHandler.ALIGN_TO_ITEM;
	}

	@Override
	public void handleMessage(final Message msg) {
	    switch(msg.what) {
	        case ALIGN_TO_ITEM:
	            // With no article items, nothing happens, and the current children, such as a
	            // status text, stay in place.
	            if (view.countArticles() > 0) {
	                if (view.isFlipping()) {
	                    view.stopFlipping();
	                }

	                // Children are added in the order of views, which alignToItem and onTouchEvent
	                // rely on to map a child to its item.
	                view.removeAllViews();
	                for (final TextView tv : view.views) {
	                    view.addView(tv);
	                }

	                view.invalidate();
	                view.initAnimations();
	                view.startFlip();
	                // A new listener is set on every rebuild and replaces the previous one.
	                view.setOnFocusChangeListener(new RSSTextView$RssTextViewHandler$1(this));
	            }
	            break;
	    }
	}
}
