/*
 * Click handler tied to one online-contents list item; onClick tests the item's locked,
 * downloading and updating flags together with the clicked index.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.DialogInterface;

final class MGDialogManager$17
	implements android.content.DialogInterface.OnClickListener
{
	MGOnlineContentsListItem item;

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (item.isLocked() || (item.isContentsDownloading() || item.isUpdating()) || which != 0) {
		}
	}
}
