/*
 * Feeds the page-switcher gallery with one item per page of the dialog's page view. getView labels
 * each item with its page number and shows a cached thumbnail or the placeholder. For uncached
 * pages it puts the holder into the dialog's ring-buffer queue and reschedules the delayed load
 * task, which later starts one TaskLoadBitmap per queued holder. Positions and page numbers are
 * converted by toPageNumber, which the click listener and the dialog's initial selection also use,
 * and the item showing the page view's target page gets the selected background.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko.epub;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeza.android.ibunko.BookInfo$PageDirection;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.util.ScreenUtils;

import java.lang.ref.SoftReference;

/**
 * Adapter supplying the page thumbnails to the gallery.
 */
public class EpubPageSwitcherDialog$GalleryBitmapAdapter extends BaseAdapter {
    final EpubPageSwitcherDialog dialog;
    /**
     * Loads the thumbnails of the queued view holders; posted with a delay so that scrolling is not slowed down.
     */
    private final Runnable loadTask = new EpubPageSwitcherDialog$GalleryBitmapAdapter$1(this);
	private final LayoutInflater inflater;

	public EpubPageSwitcherDialog$GalleryBitmapAdapter(EpubPageSwitcherDialog dialog, Context context) {
        super();
        this.dialog = dialog;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    /**
     * Converts a gallery position into a 1-based page number, counting from the right for right-to-left books.
     */
    final int toPageNumber(int position, BookInfo$PageDirection pageDirection) {
        // For TO_RIGHT books the order is reversed: with 10 pages, position 0 maps to page 10 and
        // position 9 to page 1; otherwise position 0 maps to page 1.
        if (pageDirection == BookInfo$PageDirection.TO_RIGHT) {
            return getCount() - position;
        } else {
            return position + 1;
        }
    }

    @Override
    public synchronized int getCount() {
        return dialog.pageView.contentOperator.pageNoManager.getPageCount();
    }

    @Override
    public synchronized Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EpubPageSwitcherDialog$ViewHolder holder;

		// Items are inflated only when the gallery offers no recycled view; a recycled view
		// carries its holder as tag, so that holder's page is overwritten below for the new
		// position.
		if (convertView == null) {
            convertView = inflater.inflate(R.layout.ibunko_page_switcher_item, null);
            holder = new EpubPageSwitcherDialog$ViewHolder(dialog);
            holder.container = (FrameLayout)convertView.findViewById(R.id.ibunko_item_container);
            holder.imageView = (ImageView)convertView.findViewById(R.id.ibunko_item_image);
            holder.imageView.setAdjustViewBounds(true);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.pageLabel = (TextView)convertView.findViewById(R.id.ibunko_item_page_label);
			convertView.setTag(holder);
		} else {
			holder = (EpubPageSwitcherDialog$ViewHolder)(convertView.getTag());
		}
        BookInfo$PageDirection pageDirection = dialog.bookInfo.pageDirection;

        holder.page = toPageNumber(position, pageDirection);
        holder.pageLabel.setText(String.valueOf(holder.page));

        Bitmap bitmap;
        if (dialog.isCached(holder.page)) {
            if (dialog.bookInfo.isPdf()) {
                bitmap = dialog.getPlaceholderBitmap();
            } else {
                int page = dialog.toAbsolutePage(holder.page);
                if (dialog.isCached(holder.page)) {
                    bitmap = dialog.bitmapCache.get(page).get();
                } else {
                    bitmap = dialog.pageView.createThumbnail(page, dialog.pageSize);
                    if (bitmap != null) {
                        dialog.bitmapCache.put(page, new SoftReference<Bitmap>(bitmap));
                    }
                }
            }
        } else {
            // show the placeholder for now and queue the holder for loading, once per page
            bitmap = dialog.getPlaceholderBitmap();
            EpubPageSwitcherDialog$ViewHolderQueue holderQueue = dialog.holderQueue;
            if (holder != null) {
                boolean enqueue = true;
                for (int i = 0; i < holderQueue.holders.length; i++) {
                    if (holderQueue.holders[i] != null
                    &&  holderQueue.holders[i].page == holder.page) {
                        enqueue = false;
                        break;
                    }
                }
            	if (enqueue) {
            		// queue full: drop the oldest entry
            		if ((holderQueue.tail + 1) % 21 == holderQueue.head) {
            			holderQueue.poll();
                    }
            		// The ring has 21 slots but counts as full at 20 entries, so head equals tail
            		// only when it is empty; with head 0 and tail 20 the oldest entry is polled,
            		// the holder lands in slot 20 and tail wraps to 0.
            		holderQueue.holders[holderQueue.tail++] = holder;
            		holderQueue.tail %= 21;
            	}
            }
            // Removing before posting restarts the 500 ms delay on every uncached getView, so
            // loading starts only once the gallery has stopped asking for uncached items for that
            // long.
            EpubPageSwitcherDialog.handler.removeCallbacks(loadTask);
            EpubPageSwitcherDialog.handler.postDelayed(loadTask, 500);
        }

		if (bitmap != null) {
			// Gives the bitmap the density reported by ScreenUtils for this context before it is
			// set into the image view.
			bitmap.setDensity(ScreenUtils.getDensityDpi(dialog.context));
		}
		
		holder.imageView.setImageBitmap(bitmap);

        // highlight the page that is currently shown
        int pageIndex = dialog.pageView.contentOperator.targetPage - dialog.pageView.contentOperator.pageNoManager.getFirstPageNo() + 1;
        // pageIndex is the target page as a 1-based number, e.g. targetPage 5 with first page
        // number 3 gives 3, and it is compared with the number read back from this item's label.
        int pageIndexGrid = Integer.parseInt(holder.pageLabel.getText().toString());
        if (pageIndex == pageIndexGrid) {
            holder.container.setBackgroundResource(R.drawable.bg_gallery_selected);
        } else {
            holder.container.setBackgroundDrawable(null);
        }

		return convertView;
	}
}
