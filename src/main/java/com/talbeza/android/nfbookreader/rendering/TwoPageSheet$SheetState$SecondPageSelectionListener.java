/*
 * Wraps a selection listener for the second page, shifting the selection's start and end bounds
 * right by the first page's width in place, so the delegate receives sheet coordinates.
 */
package com.talbeza.android.nfbookreader.rendering;

class TwoPageSheet$SheetState$SecondPageSelectionListener extends SelectionListener$ForwardingSelectionListener
{
	final TwoPageSheet$SheetState sheetState;

	TwoPageSheet$SheetState$SecondPageSelectionListener(TwoPageSheet$SheetState sheetState, SelectionListener listener)
	{
		super(listener);
		this.sheetState = sheetState;
	}

	@Override
	public final void onSelectionChanged(SelectionListener$SelectionState state)
	{
		int firstWidth = sheetState.twoPageSheet.firstPage.getSize().width;
		state.start.bounds.offset(firstWidth, 0F);
		state.end.bounds.offset(firstWidth, 0F);
		super.onSelectionChanged(state);
	}
}
