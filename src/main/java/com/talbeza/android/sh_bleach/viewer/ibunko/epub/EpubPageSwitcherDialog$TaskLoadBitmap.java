/*
 * Produces one thumbnail off the UI thread: doInBackground returns the placeholder for PDF books,
 * otherwise the bitmap still held in the dialog's soft-reference cache, or a new thumbnail from
 * the page view that is then cached under its absolute page index; onPostExecute sets the result
 * into the holder's image view on the UI thread.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko.epub;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.lang.ref.SoftReference;

/**
 * Loads the thumbnail of one page in the background and sets it into the holder's image view.
 */
class EpubPageSwitcherDialog$TaskLoadBitmap extends AsyncTask<Void, Void, Bitmap> {
    final EpubPageSwitcherDialog dialog;
    private final EpubPageSwitcherDialog$ViewHolder holder;

	public EpubPageSwitcherDialog$TaskLoadBitmap(EpubPageSwitcherDialog dialog, EpubPageSwitcherDialog$ViewHolder holder) {
        super();
        this.dialog = dialog;
		this.holder = holder;
	}

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap;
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
        // May be null when createThumbnail returns null; onPostExecute passes it on unchanged.
        return bitmap;
	}

    @Override
    protected void onPostExecute(Bitmap result) {
        holder.imageView.setImageBitmap(result);
    }
}
