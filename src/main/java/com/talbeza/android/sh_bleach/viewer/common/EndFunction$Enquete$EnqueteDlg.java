/*
 * Dialog subclass holding only a back-reference to the Enquete whose fields its click handlers
 * read.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.app.Dialog;
import android.content.Context;

class EndFunction$Enquete$EnqueteDlg extends Dialog {
	EndFunction$Enquete enquete;

	protected EndFunction$Enquete$EnqueteDlg() {
		super((Context)null);
	}
}
