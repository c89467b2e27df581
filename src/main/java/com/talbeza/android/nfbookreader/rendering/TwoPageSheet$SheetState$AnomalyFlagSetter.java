/*
 * Detector callback that sets the owning sheet state's anomalyFound flag, which draw then passes
 * on when drawing the other page.
 */
package com.talbeza.android.nfbookreader.rendering;

class TwoPageSheet$SheetState$AnomalyFlagSetter implements Sheet$AnomalyPageSizeDetector
{
	final TwoPageSheet$SheetState sheetState;

	TwoPageSheet$SheetState$AnomalyFlagSetter(TwoPageSheet$SheetState sheetState)
	{
		this.sheetState = sheetState;
	}

	@Override
	public final void onAnomalyDetected()
	{
		sheetState.anomalyFound = true;
	}
}
