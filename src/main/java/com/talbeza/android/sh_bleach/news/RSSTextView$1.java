/*
 * Observer that RSSItemCache notifies with an Integer result code. Under the view's lock it
 * reloads the view's items from the cache, then shows any new notification item.
 */
package com.talbeza.android.sh_bleach.news;

import java.util.Observable;
import java.util.Observer;

class RSSTextView$1 implements Observer {

	final RSSTextView flipper;

	RSSTextView$1(final RSSTextView flipper) {
	    this.flipper = flipper;
	}

	@Override
	public void update(final Observable observable, final Object data) {
	    final int resultCode = ((Integer)data).intValue();
	    synchronized(flipper) {
	        // A 304 result skips the reload only while items are already shown. With an empty
	        // list, cached items load even on 304.
	        if (flipper.items.size() == 0 || 304 != resultCode) {
	            //  [Not Modified] has no new contents
	        	 flipper.setItems(RSSItemCache.getAllItems());
	        }
	    }
	    flipper.notification.showNotification(flipper.getContext());
	}
}
