/*
 * Shows the books of one Bookshelf as list rows and loads their covers in the background. getView
 * inflates or reuses a row, fills it from BookshelfDB, and asks for a cover only when the book has
 * an online item and no usable bitmap is in coverCache. A CoverLoader either decodes a cover file
 * already on disk, or registers a CoverObserver whose notification re-posts the same request
 * through the shared handler. The field mode decides which row controls are shown and which click
 * listeners act, and statusListener, set by the list view, drives cache size and visibility
 * checks.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.BookInfo$Category;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.util.CoverUtils;
import com.talbeza.android.sh_bleach.widget.TextViewMultilineEllipse;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * 本棚のリスト表示用アダプタ
 */
class BookListAdapter extends BookBaseAdapter {
    /**
     * Toggles the book's selection only while mode is nonzero and ShelfUtils allows it for the
     * current mode, then redraws every row so the check images update.
     */
    class SelectClickListener implements View.OnClickListener {
        SelectClickListener(BookListAdapter thisAdaptor, String targetBookId) {
            adapter = thisAdaptor;
            bookId = targetBookId;
        }
        
        final BookListAdapter adapter;
        final String bookId;
        
        @Override
        public void onClick(View v) {
            if( adapter.clearItemObservers() ) {
                if( ShelfUtils.canDownloadForShelf(bookId, adapter.mode) ) {
                    adapter.bookshelf.toggleSelected(bookId);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Behaves like SelectClickListener, but its fields are plain assignments set after
     * construction instead of constructor arguments.
     */
    static class SelectClickFallbackListener implements View.OnClickListener {
        BookListAdapter adapter;
        String           bookId;

        @Override
        public void onClick(View v) {
            if(adapter.clearItemObservers()) {
                if(ShelfUtils.canDownloadForShelf(bookId, adapter.mode)) {
                    adapter.bookshelf.toggleSelected(bookId);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Reports a store-button press only while mode is 0; in any other mode the click is ignored,
     * and so is a press when no buttonClickListener is set.
     */
    static class ButtonClickListener implements View.OnClickListener {
        ButtonClickListener(BookListAdapter thisAdaptor, ShelfBookInfo targetInfo) {
            adapter = thisAdaptor;
            info = targetInfo;
        }
        
        final BookListAdapter adapter;
        final ShelfBookInfo info;
        
        @Override
        public void onClick(View v) {
            if( !adapter.clearItemObservers() ) {
                if( adapter.buttonClickListener != null ) {
                    adapter.buttonClickListener.onButtonClick(info);
                }
            }
        }
    }

    /**
     * Same rule as ButtonClickListener, with fields assigned after construction; getView uses it
     * for the book_icon view.
     */
    static class ButtonClickFallbackListener implements View.OnClickListener {
        BookListAdapter adapter;
        ShelfBookInfo  info;

        @Override
        public void onClick(View v) {
            if( !adapter.clearItemObservers() ) {
                if( adapter.buttonClickListener != null ) {
                    adapter.buttonClickListener.onButtonClick(info);
                }
            }
        }
    }
    
    private final Context                    context;
    private final SimpleDateFormat           dateFormat; //!< 日付表示用の書式
    private final MGFileManager              fileManager;
    private final LayoutInflater             inflater;
    private final MGPurchaseContentsManager  purchaseManager;
    private final MGDownloadServiceManager   downloadManager;
    /**
     * Package-visible so the listeners and cover runnables can reach it; BitmapApplier compares
     * its uuid against the shelf captured when a load started.
     */
    Bookshelf                                bookshelf;

    /**
     * 0 hides both check box and drag handle, 1 and 2 show the selection check box, and 3 shows
     * the drag handle.
     */
    int mode = 0;

    OnButtonClickListener buttonClickListener = null;
    /**
     * Created on the thread that builds the adapter; cover results and observer callbacks are
     * posted through it.
     */
    final Handler         handler = new Handler();

    /**
     * When true and the shelf is empty, the list shows one placeholder row instead of nothing.
     */
    boolean showEmptyPlaceholder = false;
    /**
     * Set by BookListView.setAdapter; while null, no cover counts as loadable and the cache size
     * is not tuned.
     */
    BookListStatusListener statusListener;

    final ListCoverCache coverCache;

    /**
     * Remembers the list position each cached cover was stored for, so eviction can drop the cover
     * farthest from what is on screen.
     */
    static class ListCoverCache extends ShelfUtils$CoverCache {
        final BookListAdapter owner;
        private final HashMap<String, Integer> fileToPositionMap = new HashMap<String, Integer>();

        public ListCoverCache(BookListAdapter adapter) {
            owner = adapter;
        }

        // 表示中心から最も離れた位置の書影をキャッシュから削除する
        @Override
        protected final void evictOldest() {
            // Center of the visible range; for example first visible 10 and visible count 6 give
            // 10 + 3 = 13, and without a listener the center is 0.
            int centerPosition = (owner.statusListener == null) ? 0 :
                owner.statusListener.getFirstVisiblePosition() + owner.statusListener.getVisibleItemCount() / 2;
            int greatestDiff = 0;

            // Keys are copied to an array before the loop; an entry is removed only after the loop
            // ends.
            Object[] set = fileToPositionMap.keySet().toArray();
            String leastRecentKey = null;
            for (Object key : set) {
                int p = fileToPositionMap.get(key);
                // Strict comparison: an entry exactly at the center is never chosen, and if every
                // entry is at the center nothing is evicted; with center 13, an entry at 2
                // (distance 11) wins over one at 20 (distance 7).
                if (Math.abs(p - centerPosition) > greatestDiff) {
                    greatestDiff = Math.abs(p - centerPosition);
                    leastRecentKey = (String)key;
                }
            }
            if (leastRecentKey != null) {
                removeBitmap(leastRecentKey);
                fileToPositionMap.remove(leastRecentKey);
            }
        }

        /**
         * Stores the bitmap in the base cache and records its position under the same key, so
         * evictOldest can find both.
         */
        public final synchronized void putCover(String destFilePath, Bitmap bitmap, int position) {
            super.putBitmap(destFilePath, bitmap);
            fileToPositionMap.put(destFilePath, position);
        }
    }

    /**
     * @param context コンテキスト
     * @param bs      表示する棚
     */
    public BookListAdapter(Context context, Bookshelf bs, MGFileManager fileManager, MGPurchaseContentsManager purchaseManager, MGDownloadServiceManager downloadManager) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bookshelf = bs;
        // The date pattern comes from a string resource, so the display format follows the app's
        // resources.
        this.dateFormat = new SimpleDateFormat(this.context.getString(R.string.SHELF_DETAIL_DATE_FORMAT));
        this.fileManager = fileManager;
        this.purchaseManager = purchaseManager;
        this.downloadManager = downloadManager;
        this.coverCache = new ListCoverCache(this);
    }

    /**
     * One observer belongs to one CoverLoader; it reacts only to a notification whose argument is
     * the contents ID of that loader's item.
     */
    static class CoverObserver implements Observer {
        CoverObserver(CoverLoader cl) {
            outer = cl;
        }
        final CoverLoader outer;
        /**
         *  書影の処理終了時の通知
         *  コンテンツIDが一致すればObserverを除去し、メインスレッドで読み込みを改めて要求する
         */
        @Override
        public void update(Observable observable, Object arg) {
            String contentsId = (String)arg;
            if (contentsId.equals(outer.item.getContentsId())) {
                outer.item.removeCoverObserver(this);
                // Removing itself before posting makes sure a second notification for the same ID
                // does not queue a second reload.
                outer.adapter.handler.post(new ObserverRunnable(this));
            }
        }
    }

    /**
     * Runs a fresh CoverLoader with the same row, observer, position, item and icon resource, so a
     * cover file that has arrived since is now decoded.
     */
    static class ObserverRunnable implements Runnable {
        ObserverRunnable(CoverObserver o) {
            outer = o;
        }

        final CoverObserver outer;
        @Override
        public void run() {
            outer.outer.adapter.requestCover(outer.outer.adapter.createCoverLoadRequest(outer.outer.view,
                    outer.outer.observer, outer.outer.position, outer.outer.item, outer.outer.index));
        }
    }

    /**
     * Assumes getView has already attached a BookItemObserver to the view; that observer draws the
     * cover or the default image for the list layout.
     */
    private void bindCover(String contentsId, View view, Bitmap cover, int iconResource) {
        BookItemObserver observer = super.getItemObserver(view);
        observer.bind(contentsId, cover, BookshelfCoverViewRenderer$ViewType.LIST, iconResource);
    }

    @Override
    public final void recycle() {
        // Drops pending handler messages with what 0 before the base class recycles its state.
        handler.removeMessages(0);
        super.recycle();
    }

    @Override
    final boolean isCoverLoadable(int position) {
        // Asks the list view whether the position is on screen, so loads for rows scrolled away
        // are skipped.
        return (statusListener == null) ? false : statusListener.isPositionVisible(position);
    }

    @Override
    final void cancelPendingLoads() {
        // Empties coverCache, both its bitmaps and its position map.
        coverCache.clear();
    }

    /**
     * Applies a decoded cover on the handler thread, but only if the result still belongs on
     * screen.
     */
    static class BitmapApplier implements Runnable {
        BitmapApplier(CoverLoader cl, Bitmap b) {
            outer = cl;
            bitmap = b;
        }
        final CoverLoader outer;
        final Bitmap bitmap;
        @Override
        public void run() {
            // Skips the bind when the adapter shows a different shelf, when the row view has been
            // reused for another position (its tag is set to the position in getView), or when the
            // position is no longer visible.
            if (!outer.bookshelf.uuid.toString().equals(outer.adapter.bookshelf.uuid.toString())
                    || Integer.valueOf(outer.view.getTag().toString()) != outer.position
                    || !outer.adapter.isCoverLoadable(outer.position)) {
                return;
            }
            outer.observer.bind(outer.item.contentsId, bitmap, BookshelfCoverViewRenderer$ViewType.LIST, outer.index);
        }
    }

    /**
     * Runs when ShelfUtils processes the request; it captures the adapter's current shelf so a
     * late result for a replaced shelf can be recognized.
     */
    static class CoverLoader implements Runnable {
        final BookListAdapter adapter;
        final int position;
        final MGOnlineContentsListItem item;
        final View view;
        final BookItemObserver observer;
        final Bookshelf bookshelf;
        final int index;

        CoverLoader(BookListAdapter adapter, MGOnlineContentsListItem item,
                View view, BookItemObserver observer, int position, int index) {
            this.adapter = adapter;
            this.item = item;
            this.view = view;
            this.observer = observer;
            this.position = position;
            this.index = index;
            this.bookshelf = adapter.bookshelf;
        }

        @Override
        public void run() {
            // At most one observer per contents ID is kept: any earlier observer is detached from
            // the item and forgotten before a new one is registered.
            Observer priorObserver = adapter.getObserver(item.contentsId);
            if (priorObserver != null) {
                item.removeCoverObserver(priorObserver);
            }
            adapter.removeObserver(item.contentsId);

            CoverObserver o = new CoverObserver(this);
            // The result of addCoverObserver together with whether the cover file exists decides
            // between decoding now and waiting for a notification.
            boolean isObserver = item.addCoverObserver(o);
            boolean isFileExists = CoverUtils.isCoverCached(item.contentsId);
            // File on disk and the observer not kept by the item: the observer is removed again,
            // the file is decoded, cached with its position and applied after 100 ms; a failed
            // decode (null) leaves the row unchanged.
            if (isFileExists && !isObserver) {
                item.removeCoverObserver(o);
                Bitmap bitmap = CoverUtils.decodeCoverFile(item.getContentsId());
                if (bitmap != null) {
                    adapter.coverCache.putCover(item.getContentsId(), bitmap, position);
                    adapter.handler.postDelayed(new BitmapApplier(this, bitmap), 100L);
                }
            } else {
                // Otherwise the observer is kept in the adapter so a later run can detach it, and
                // the item's notification triggers CoverObserver.update.
                adapter.putObserver(item.contentsId, o);
                if (!isFileExists) {
                    // 書影のダウンロードを要求 (with useDefaultCover the renderer skips the file and queues the download)
                    item.getCoverBitmap(true);
                }
            }
        }
    }

    /**
     * Wraps a CoverLoader in a request keyed by contents ID and position; iconResource is passed
     * through as the loader's index and later to bind.
     */
    final ShelfUtils$CoverLoadRequest createCoverLoadRequest(View rowView, BookItemObserver bookItemObserver, int position, MGOnlineContentsListItem item, int iconResource) {
        CoverLoader runnable = new CoverLoader(this, item, rowView, bookItemObserver, position, iconResource);
        return new ShelfUtils$CoverLoadRequest(item.contentsId, position, 0, runnable);
    }

    public final boolean clearItemObservers() {
        // True for any nonzero mode; the click listeners and the store-button visibility depend on
        // this.
        return mode != 0;
    }

    @Override
    public int getCount() {
        // Example: placeholder on and 0 books give 1 row; placeholder off and 0 books give 0 rows;
        // 4 books give 4 either way.
        return showEmptyPlaceholder && bookshelf.getBookCount() == 0 ? 1 : bookshelf.getBookCount();
    }

    @Override
    public Object getItem(int position) {
        // Passes the placeholder flag along, so Bookshelf resolves the position the same way
        // getCount counts rows.
        return bookshelf.getBookInfo(position, showEmptyPlaceholder);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View retView;

        // 表示件数に応じてキャッシュ容量と読み込み上限を再計算する
        if (statusListener != null && statusListener.getVisibleItemCount() != 0) {
            // Cache size and load limit are three times the visible count, e.g. 5 visible rows
            // give 15; a visible count of 0 keeps the previous values.
            coverCache.maxSize = statusListener.getVisibleItemCount() * 3;
            setLoadLimit(statusListener.getVisibleItemCount() * 3);
        }
        if (convertView == null) {
            retView = inflater.inflate(R.layout.item_defaultshelfview, parent, false);
            // Only newly inflated rows are registered with the base class.
            addViewRef(retView);
        } else {
            retView = convertView;
        }

        // 初回表示時やconvertViewとしてリサイクルされたViewのここでの扱いは同じ
        if (super.getItemObserver(retView) == null) {
            // A BookItemObserver is created once per row view and reused whenever the view is
            // recycled.
            Button downloadButton = (Button)retView.findViewById(R.id.btn_store);
            putItemObserver(retView, new BookItemObserver(retView.findViewById(R.id.iv_dl_mask),
                            downloadButton, purchaseManager, downloadManager));
        }
        // The tag holds the position now shown; BitmapApplier reads it to detect that the view was
        // reused for another row.
        retView.setTag(pos);

        // Every visibility is set in both branches because a recycled view may come from the other
        // kind of row.
        if( showEmptyPlaceholder && bookshelf.getBookCount() == 0 ) {
            // 棚が空のときはプレースホルダを表示する
            retView.findViewById(R.id.iv_check).setVisibility(View.GONE);
            retView.findViewById(R.id.tv_fretitle2).setVisibility(View.GONE);
            retView.findViewById(R.id.iv_separator).setVisibility(View.GONE);
            retView.findViewById(R.id.btn_store).setVisibility(View.GONE);
            retView.findViewById(R.id.iv_drag_handle).setVisibility(View.GONE);
            retView.findViewById(R.id.iv_dl_mask).setVisibility(View.GONE);
            retView.findViewById(R.id.tv_fretitle).setVisibility(View.GONE);
            retView.findViewById(R.id.iv_placeholder).setVisibility(View.VISIBLE);

            retView.findViewById(R.id.ll_serial).setVisibility(View.GONE);
            retView.findViewById(R.id.ll_author).setVisibility(View.GONE);
            retView.findViewById(R.id.ll_date).setVisibility(View.GONE);

            View shadowLayout = retView.findViewById(R.id.ll_shadow);
            ViewGroup.LayoutParams sLp = shadowLayout.getLayoutParams();

            shadowLayout.setVisibility(View.VISIBLE);
            sLp.height = context.getResources().getDimensionPixelSize(R.dimen.item_shelf_height);
            shadowLayout.setLayoutParams(sLp);
            shadowLayout.setBackgroundResource(R.drawable.items_list_th_shelf);

            retView.findViewById(R.id.ll_sponsor_text_ad).setVisibility(View.VISIBLE);
        } else {
            ImageView svCheckBase      = (ImageView)retView.findViewById(R.id.iv_check);
            ImageView svDragHandle     = (ImageView)retView.findViewById(R.id.iv_drag_handle);
            ImageView svIcon           = (ImageView)retView.findViewById(R.id.iv_category);
            TextViewMultilineEllipse svFreTitle = (TextViewMultilineEllipse)retView.findViewById(R.id.tv_fretitle);
            TextView  svFreTitleAdd    = (TextView)retView.findViewById(R.id.tv_fretitle_add);
            TextView  svFreSerial      = (TextView)retView.findViewById(R.id.tv_freserial);
            TextViewMultilineEllipse svFreAuthor = (TextViewMultilineEllipse)retView.findViewById(R.id.tv_freauthor);
            TextView  svFreDate        = (TextView)retView.findViewById(R.id.tv_freudate);
            Button    svStoreButton    = (Button)retView.findViewById(R.id.btn_store);
            ImageView bangumiMarkImage = (ImageView)retView.findViewById(R.id.iv_icon);

            svFreTitle.setVisibility(View.VISIBLE);
            retView.findViewById(R.id.iv_dl_mask).setVisibility(View.VISIBLE);
            retView.findViewById(R.id.iv_placeholder).setVisibility(View.GONE);
            retView.findViewById(R.id.ll_serial).setVisibility(View.VISIBLE);
            retView.findViewById(R.id.ll_author).setVisibility(View.VISIBLE);
            retView.findViewById(R.id.ll_date).setVisibility(View.VISIBLE);
            retView.findViewById(R.id.ll_sponsor_text_ad).setVisibility(View.GONE);

            View shadowLayout = retView.findViewById(R.id.ll_shadow);
            ViewGroup.LayoutParams sLp = shadowLayout.getLayoutParams();

            shadowLayout.setVisibility(View.VISIBLE);
            sLp.height = context.getResources().getDimensionPixelSize(R.dimen.item_shelf_height);
            shadowLayout.setLayoutParams(sLp);
            shadowLayout.setBackgroundResource(R.drawable.items_list_th_shelf);
            svFreTitle.setMinLines(2);
            svFreTitle.setMaxLines(2);
            svFreAuthor.setMaxLines(3);

            // Same lookup as getItem, so row contents match the item the list reports.
            ShelfBookInfo info = bookshelf.getBookInfo(pos, showEmptyPlaceholder);
            // A missing book gives an empty row: cover cleared, shadow hidden, and no listeners or
            // texts set.
            if (info == null) {
                Log.w("PUBLIS", "BookListAdapter:getDefaultView() info == null");
                bindCover(null, retView, null, 0);
                shadowLayout.setVisibility(View.GONE);
                return retView;
            }

            final String bookId = info.contentId;

            // Any mode other than 0 to 3 leaves both controls as the recycled view had them.
            switch (mode) {
            case 0:
                svDragHandle.setVisibility(View.GONE);
                svCheckBase.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
                svDragHandle.setVisibility(View.GONE);
                svCheckBase.setVisibility(View.VISIBLE);
                if(bookshelf.isSelected(bookId)) {
                    svCheckBase.setImageResource(R.drawable.btn_check);
                } else {
                    svCheckBase.setImageResource(R.drawable.btn_deselect);
                }
                break;
            case 3:
                svDragHandle.setVisibility(View.VISIBLE);
                svCheckBase.setVisibility(View.GONE);
                break;
            default:
                break;
            }

            MGOnlineContentsListItem item = MGContentsManager.getOnlineItem(bookId);
            int iconResource = ShelfUtils.getShelfFlags(bookId, bookshelf);
            // New listeners are attached on every call so a recycled view acts on the book it now
            // shows.
            svCheckBase.setOnClickListener(new SelectClickListener(this, bookId));
            retView.findViewById(R.id.book_menu).setOnClickListener(new SelectClickListener(this, bookId));
            svStoreButton.setOnClickListener(new ButtonClickListener(this, info));
            ButtonClickFallbackListener iconListener = new ButtonClickFallbackListener();
            iconListener.adapter = this;
            iconListener.info = info;
            retView.findViewById(R.id.book_icon).setOnClickListener(iconListener);
            // No online item: the row shows dashes and an empty author, keeps the default cover,
            // and starts no cover load.
            if (item == null) {
                bindCover(bookId, retView, null, iconResource);
                svStoreButton.setVisibility(View.INVISIBLE);
                svIcon.setVisibility(View.INVISIBLE);
                bangumiMarkImage.setVisibility(View.INVISIBLE);
                svFreTitle.setText("---");
                svFreSerial.setText("---");
                svFreAuthor.setText("");
                svFreDate.setText(context.getResources().getString(R.string.SHELF_PUBLISH_DATE_LABEL) + ": ---");
            } else {
                Bitmap srcBitmap = coverCache.getBitmap(bookId);
                // キャッシュに書影がなければ読み込みを要求する
                if (srcBitmap == null || srcBitmap.isRecycled()) {
                    srcBitmap = null; // リサイクル済の場合はnullを指定する
                    // A recycled bitmap is treated like a miss; the row is bound with null now and
                    // the loader replaces it later.
                    ShelfUtils$CoverLoadRequest req = createCoverLoadRequest(retView, super.getItemObserver(retView), pos, item, iconResource);
                    requestCover(req);
                }
                bindCover(bookId, retView, srcBitmap, iconResource);

                // Null category and any category other than COMMIC and WALLPAPER both show the
                // bunko image.
                BookInfo$Category category = BookshelfDB.getCategory(bookId);
                if (category != null) {
                    switch (category) {
                    case COMMIC:
                        svIcon.setBackgroundResource(R.drawable.img_category_comic);
                        break;
                    case WALLPAPER:
                        svIcon.setBackgroundResource(R.drawable.img_category_wallpaper);
                        break;
                    default:
                        svIcon.setBackgroundResource(R.drawable.img_category_bunko);
                        break;
                    }
                } else {
                    svIcon.setBackgroundResource(R.drawable.img_category_bunko);
                }

                svFreTitle.setText(BookshelfDB.getTitle(bookId));
                svFreTitleAdd.setText(BookshelfDB.getSearchKey(bookId));
                svFreSerial.setText(BookshelfDB.getTagName(bookId));
                svFreAuthor.setText(BookshelfDB.getAuthor(bookId));
                String date = "";

                // Publish date wins over download date; with neither, the label is followed by
                // "---".
                if(BookshelfDB.getPublishDate(bookId) != null) {
                    date = dateFormat.format(BookshelfDB.getPublishDate(bookId));
                } else if(BookshelfDB.getDownloadDate(bookId) != null) {
                    date = dateFormat.format(BookshelfDB.getDownloadDate(bookId));
                }
                svFreDate.setText(context.getResources().getString(R.string.SHELF_PUBLISH_DATE_LABEL) + ": " +
                        ((date.length() == 0) ? "---" : date));

                // Series shelves show only the search-key line, no category icon, author, date or
                // store button.
                if(ShelfState.getShelfType() == Bookshelf$ShelfType.SERIES_SHELF) {
                    // シリーズ棚
                    svFreTitle.setVisibility(View.GONE);
                    svFreTitleAdd.setVisibility(View.VISIBLE);
                    svIcon.setVisibility(View.GONE);
                    svFreAuthor.setVisibility(View.GONE);
                    svFreDate.setVisibility(View.GONE);
                    svStoreButton.setVisibility(View.GONE);
                } else {
                    // 通常の棚
                    svFreTitle.setVisibility(View.VISIBLE);
                    svFreTitleAdd.setVisibility(View.GONE);
                    svIcon.setVisibility(View.VISIBLE);
                    svFreAuthor.setVisibility(View.VISIBLE);
                    svFreDate.setVisibility(View.VISIBLE);
                    // 選択モード中はボタンを表示しない
                    if(clearItemObservers()) {
                        // The store button is hidden in every nonzero mode, where
                        // ButtonClickListener would ignore the press anyway.
                        svStoreButton.setVisibility(View.GONE);
                    } else {
                        svStoreButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        return retView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the placeholder row is disabled: placeholder on, shelf empty and position 0 give
        // false; every other case gives true.
        return !showEmptyPlaceholder || (position != 0 || (bookshelf.getBookCount() > 0));
    }

    @Override
    public void notifyDataSetChanged() {
        // Pending handler messages with what 0 are dropped before the rows are rebuilt.
        handler.removeMessages(0);
        super.notifyDataSetChanged();
    }

    /**
     * Receives the book of the row whose store button or icon was pressed while mode is 0.
     */
    public interface OnButtonClickListener {
        void onButtonClick(BookInfo book);
    }
}
