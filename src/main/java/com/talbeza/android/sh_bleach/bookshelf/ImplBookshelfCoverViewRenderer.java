/*
 * Paints one cover cell from a bitmap and from the online item looked up by contentsId, in three
 * independent steps: the cover image and its dimming, the download progress bar, and the badge
 * icons. When no item is found, each step after the image logs and skips its work, though the
 * cover image is still set. The series shelf type, read from ShelfState, forces full opacity,
 * hides the progress bar and clears both badges.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;

public class ImplBookshelfCoverViewRenderer implements BookshelfCoverViewRenderer {
	public final void render(View view, Bitmap bitmap, String contentsId,
			BookshelfCoverViewRenderer$ViewType viewType, int iconTypes) {
		MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(contentsId);
		boolean requiresUpgrade;
		boolean showGridIcon;
		boolean showRenDon;
		int setVisibility;

		ImageView imageView = (ImageView) view.findViewById(R.id.bookshelf_shelf_item_cover);
		if (imageView == null) {
			Log.e("PUBLIS", "ImplBookCoverViewStateListener:updateCoverView() coverView == null");
		} else {
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Without a bitmap, a loading placeholder is shown.
			if (bitmap == null) {
				imageView.setImageResource(R.drawable.bookshelf_menu_item_loading_bg);

			} else
				imageView.setImageBitmap(bitmap);
			if (item == null) {
				Log.e("PUBLIS", "ImplBookCoverViewStateListener:updateCoverView() item == null");
			} else {
				ImageView overlayView = (ImageView) view.findViewById(R.id.bookshelf_shelf_item_pink_overlay);
				overlayView.setVisibility(View.GONE);

				// Full opacity for items matching status flags 192 or on the series shelf;
				// otherwise both views are dimmed to alpha 120 of 255.
				if ((item.matchesStatusFlags(192))
						|| (ShelfState.getShelfType() == Bookshelf$ShelfType.SERIES_SHELF))
				{
					overlayView.setAlpha(255);
					imageView.setAlpha(255);
				}
				else {
					// item.matchesStatusFlags(192) == false
					// ShelfState.getShelfType() != Bookshelf$ShelfType.SERIES_SHELF
					overlayView.setAlpha(120);
					imageView.setAlpha(120);
				}
			}
		}

		if (item == null) {
			Log.e("PUBLIS", "ImplBookCoverViewStateListener:updateProgressBar() item == null");
		} else {
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.bookshelf_shelf_item_progress_bar);

			if (progressBar != null) {
				// The bar appears only for items not reported as downloading that match flags 31
				// and are off the series shelf, and it shows getDownloadProgress().
				if ((item.isContentsDownloading() == false) && (item.matchesStatusFlags(31))
						&& (ShelfState.getShelfType() != Bookshelf$ShelfType.SERIES_SHELF)) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(item.getDownloadProgress());
				} else {
					progressBar.setVisibility(View.GONE);
				}
			}
		}

		ImageView richContentsIcon;
		if (item == null) {
			Log.e("PUBLIS", "ImplBookCoverViewStateListener:updateIcon() item == null");
		} else {
			if (viewType == BookshelfCoverViewRenderer$ViewType.GRID) {
				richContentsIcon = (ImageView) view.findViewById(R.id.rich_contents_icon);
			} else
				richContentsIcon = null;

			imageView = (ImageView) view.findViewById(R.id.bookshelf_shelf_item_renzon_icon);
			// iconTypes is a bit set: 4 shows the rich contents icon (grid view only), 2 shows the
			// renzon badge, and 1 shows the rendon badge only when 2 is clear. Example: 3 shows
			// renzon, 1 shows rendon, and 0 hides the badge.
			showGridIcon = (iconTypes & 4) == 4 ? true
					: false;
			if (showGridIcon) {
				setVisibility = View.VISIBLE;
			} else {
				setVisibility = View.GONE;
			}

			if (richContentsIcon != null) {
				richContentsIcon.setVisibility(setVisibility);
				richContentsIcon.setImageResource(R.drawable.bookshelf_easy_format_icon);
			}

			requiresUpgrade = (iconTypes & 2) == 2;
			if ((imageView != null) && requiresUpgrade) {
				if (imageView.getVisibility() != View.VISIBLE) {
					imageView.setVisibility(View.VISIBLE);
				}

				imageView.setImageResource(R.drawable.icon_bookshelf_renzon);
			}
			else {
				showRenDon = (iconTypes & 1) == 1;
				// With neither bit set, the badge becomes INVISIBLE and keeps its space, while the
				// rich contents icon is set GONE.
				if ((imageView == null) || (!showRenDon)) {
					if ((imageView != null) && (imageView.getVisibility() != View.INVISIBLE)) {
						imageView.setVisibility(View.INVISIBLE);
					}
				}
				else {
					if (imageView.getVisibility() != View.VISIBLE)
						imageView.setVisibility(View.VISIBLE);
					imageView.setImageResource(R.drawable.icon_bookshelf_rendon);
				}
			}

			// Applied last, so the series shelf hides both icons whatever iconTypes asked for.
			if (ShelfState.getShelfType() == Bookshelf$ShelfType.SERIES_SHELF) {
				if (richContentsIcon != null) {
					richContentsIcon.setVisibility(View.GONE);
				}

				if (imageView != null) {
					imageView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
