/*
 * Forwards each event to a delegate listener, doing nothing when the delegate is null; subclasses
 * adjust the event, then call super.
 */
package com.talbeza.android.nfbookreader.rendering;

import com.talbeza.android.nfbookreader.BookContentMotionEvent;

public class UserEventListener$ForwardingUserEventListener
	implements UserEventListener
{

	protected final UserEventListener delegate;

	@Override
	public void onEvent(BookContentMotionEvent event)
	{
		if (delegate != null)
		{
			delegate.onEvent(event);
		}
	}

	public UserEventListener$ForwardingUserEventListener(UserEventListener delegate)
	{
		this.delegate = delegate;
	}
}
