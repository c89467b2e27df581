/*
 * Focus listener the handler installs on RSSTextView. Gaining focus while idle moves back to the
 * first line of the shown item and starts flipping. Losing focus while flipping stops it.
 */
package com.talbeza.android.sh_bleach.news;

import android.view.View;

class RSSTextView$RssTextViewHandler$1 implements
		View.OnFocusChangeListener {

	final RSSTextView$RssTextViewHandler handler;

	RSSTextView$RssTextViewHandler$1(final RSSTextView$RssTextViewHandler handler) {
	    this.handler = handler;
	}

	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {
	    if (hasFocus && !handler.view.isFlipping()) {
	        handler.view.alignToItem();
	        handler.view.startFlip();
	    } else if (!hasFocus && handler.view.isFlipping()) {
	        handler.view.stopFlipping();
	    }
	}
}
