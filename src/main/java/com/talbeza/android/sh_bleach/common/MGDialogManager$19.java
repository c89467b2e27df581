/*
 * Click handler holding a ContentsInfo and a list of Integer indexes; onClick reads the index at
 * the clicked position only when that position is below the item count.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.DialogInterface;

import java.util.ArrayList;

final class MGDialogManager$19
	implements android.content.DialogInterface.OnClickListener
{
	ContentsInfo contentsInfo;
	ArrayList indexes;

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (which < contentsInfo.items.size()) {
			((Integer)indexes.get(which)).intValue();
		}
	}
}
