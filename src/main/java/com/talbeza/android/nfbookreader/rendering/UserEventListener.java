/*
 * Single-method callback through which book content motion events are delivered.
 */
package com.talbeza.android.nfbookreader.rendering;

import com.talbeza.android.nfbookreader.BookContentMotionEvent;

public interface UserEventListener
{

	public abstract void onEvent(BookContentMotionEvent event);

}
