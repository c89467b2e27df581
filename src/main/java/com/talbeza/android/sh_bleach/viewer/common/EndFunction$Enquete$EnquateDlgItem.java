/*
 * Pairs a position in the enquete dialog's list with its click listener; Enquete's item handler
 * invokes the one whose index equals the tapped position.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.content.DialogInterface;

class EndFunction$Enquete$EnquateDlgItem {
	final int index;

	final DialogInterface.OnClickListener listener;

	private final EndFunction$Enquete$EnquateDlgItem$ItemType type;

	public EndFunction$Enquete$EnquateDlgItem(final int aIndex, final EndFunction$Enquete$EnquateDlgItem$ItemType aType, final DialogInterface.OnClickListener aListener) {
		super();
		this.index = aIndex;
		this.type = aType;
		this.listener = aListener;
	}
}
