/*
 * Wraps a user event listener for the second page, moving each event's motion location from
 * second-page to sheet coordinates before forwarding it.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.PointF;

import com.talbeza.android.nfbookreader.BookContentMotionEvent;

class TwoPageSheet$SheetState$SecondPageUserEventListener extends UserEventListener$ForwardingUserEventListener
{
	final TwoPageSheet$SheetState sheetState;

	TwoPageSheet$SheetState$SecondPageUserEventListener(TwoPageSheet$SheetState sheetState, UserEventListener listener)
	{
		super(listener);
		this.sheetState = sheetState;
	}

	@Override
	public final void onEvent(BookContentMotionEvent event)
	{
		// Events carrying no motionEvent are forwarded unchanged.
		if (event.motionEvent != null)
		{
			PointF point = TwoPageSheet.mapFromSecondPage(sheetState.twoPageSheet, event);
			event.motionEvent.setLocation(point.x, point.y);
		}
		super.onEvent(event);
	}
}
