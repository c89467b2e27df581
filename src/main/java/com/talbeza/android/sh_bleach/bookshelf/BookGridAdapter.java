/*
 * Supplies the rows of a book grid, each row a BookGridLineView holding as many covers as fit the
 * screen width. notifyDataSetChanged works out the row count from the book count. getView sizes
 * each row and binds each column's book through its BookItemObserver. For a cover missing from
 * coverCache it shows placeholderBitmap and queues a request from createCoverRequest. That request
 * either waits on the item through a CoverLoadingObserver or decodes the file on disk, caches it
 * and posts it to the handler, with shown covers spaced COVER_FETCH_INTERVAL apart through
 * nextCoverTime.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.util.CoverUtils;
import com.talbeza.android.util.BitmapUtils;
import com.talbeza.android.util.BitmapUtils$ScaleType;

/**
 * GridViewに書籍の情報を提供するAdapterです。
 */
class BookGridAdapter extends BookBaseAdapter {
	private static final int COVER_FETCH_INTERVAL = 200;	//fetch interval between each cover. (milliseconds)

	final Context context;
	private final LayoutInflater inflater;
	/**
	 * Shelf being shown; not final, so cover callbacks compare its uuid with the shelf they
	 * captured before showing anything.
	 */
	Bookshelf bookshelf;
	//書籍選択用「選択モード」
	int selectionMode = 0;

	private final MGDownloadServiceManager downloadManager;
	private final MGFileManager fileManager;
	private final MGPurchaseContentsManager purchaseManager;
	final Handler handler = new Handler();
	BookGridAdapter$OnItemClickListener itemClickListener;
	final BookGridAdapter$GridCoverCache coverCache;

	/**
	 * While true, books come from the search result, and an empty result still gets one row for
	 * the none view.
	 */
	boolean searchActive = false;

	float itemWidth;
	float itemHeight;
	float itemSpacing;

	float rowHeight;
	int rowCount;
	int columnCount;

	int coverWidth;
	int coverHeight;
	//the time when the next decoded cover will be shown.
	long nextCoverTime = 0;

	BookGridStatusListener statusListener;

	/**
	 * Shown in place of any cover not yet in coverCache; null unless assigned.
	 */
	Bitmap placeholderBitmap = null;

	public BookGridAdapter(Context context, Bookshelf bookshelf, MGFileManager fileManager, MGPurchaseContentsManager purchaseManager, MGDownloadServiceManager downloadManager) {
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.bookshelf = bookshelf;
		this.fileManager = fileManager;
		this.purchaseManager = purchaseManager;
		this.downloadManager = downloadManager;
		coverCache = new BookGridAdapter$GridCoverCache(this);
		itemWidth = context.getResources().getDimension(R.dimen.shelf_cover_grid_width);
		itemHeight = context.getResources().getDimension(R.dimen.shelf_cover_grid_height);
		itemSpacing = context.getResources().getDimension(R.dimen.shelf_cover_grid_margin_bottom);
		rowHeight = itemHeight + itemSpacing;
		coverWidth = (int) itemWidth;
		coverHeight = (int) itemHeight;
	}

	final ShelfUtils$CoverLoadRequest createCoverRequest(final BookGridLineView view, final BookItemObserver observer, final int line, final int column, final MGOnlineContentsListItem item, final int flags) {
		// Shelf at request time, so a cover decoded after a shelf switch is not shown on the new
		// shelf.
		final Bookshelf requestShelf = bookshelf;
		Runnable request = new Runnable() {
			@Override
			public void run() {
				// Runs only while the inherited active flag is false; the posted display step
				// below checks it again.
				if (!active) {
					// Keeps one loading observer per contents ID: the old one is taken off its
					// item before the new one replaces it in the map.
					BookGridAdapter$CoverLoadingObserver o = (BookGridAdapter$CoverLoadingObserver)getObserver(item.contentsId);
					if (o != null) {
						o.item.removeCoverObserver(o);
					}
					BookGridAdapter$CoverLoadingObserver coverLoadingObserver = new BookGridAdapter$CoverLoadingObserver(BookGridAdapter.this, item, view, line, observer, column, flags);
					boolean found = item.addCoverObserver(coverLoadingObserver);
					putObserver(item.contentsId, coverLoadingObserver);
					// When addCoverObserver returns true the observer stays registered, and its
					// update call requests the cover again.
					if (!found) {
						if (!CoverUtils.isCoverCached(item.contentsId)) {
							// with useDefaultCover the renderer queues the cover download
							item.getCoverBitmap(true);
						} else {
							// The cover file is already on disk, so the observer is not needed and
							// is dropped before decoding.
							item.removeCoverObserver(coverLoadingObserver);
							removeObserver(item.contentsId);
							Bitmap bitmap = CoverUtils.decodeCoverFile(item.getContentsId());
							if (bitmap != null) {
								final Bitmap coverBitmap = BitmapUtils.scaleBitmap(BitmapUtils$ScaleType.SCALE_MATCH, bitmap, coverWidth, coverHeight);
								// Line and column go into the cache too, so eviction can go by
								// distance from the visible rows.
								coverCache.putGridBitmap(item.getContentsId(), coverBitmap, line, column);
								synchronized (BookGridAdapter.this) {
									// Each cover is shown one interval after the previous one.
									// Example: nextCoverTime 0 at uptime 5000 gives 200, which is
									// past, so it becomes 5200; a second cover at the same moment
									// gets 5400.
									nextCoverTime += COVER_FETCH_INTERVAL;
									if (nextCoverTime < SystemClock.uptimeMillis()) {
										nextCoverTime = SystemClock.uptimeMillis() + COVER_FETCH_INTERVAL;
									}
									handler.postAtTime(new Runnable() {
										@Override
										public void run() {
											if (!active) {
												// Skips the cover when the shelf changed, the row
												// view was reused for another line, or the line left
												// the screen.
												if (!requestShelf.uuid.toString().equals(bookshelf.uuid.toString())
														|| view.getLine() != line
														|| !statusListener.isLineVisible(line)) {
													synchronized (BookGridAdapter.this) {
														// Gives back the slot this skipped cover took, so
														// the next cover scheduled starts one interval
														// sooner.
														nextCoverTime -= COVER_FETCH_INTERVAL;
													}
												} else {
													observer.bind(item.contentsId, coverBitmap, BookshelfCoverViewRenderer$ViewType.GRID, flags);
												}
											}
										}
									} , nextCoverTime);
								}
							}
						}
					}
				}
			}
		};
		return new ShelfUtils$CoverLoadRequest(item.contentsId, line, column, request);
	}

	/**
	 * Gives every column layout of the row a BookItemObserver registered with the download
	 * manager, reusing one already kept for that layout; must run after setColumnCount so each
	 * index has a layout.
	 */
	private void ensureItemObservers(BookGridLineView lineView) {
		for (int i = 0; i < columnCount; i++) {
			View layout = lineView.getItemLayout(i);
			BookItemObserver o = getItemObserver(layout);
			if (o == null) {
				BookGridLineView$BookItemView view = lineView.getItemView(i);
				o = new BookItemObserver(view, null, purchaseManager, downloadManager);
				downloadManager.addObserver(o);
				putItemObserver(layout, o);
			}
		}
	}

	@Override
	public final void recycle() {
		handler.removeMessages(0);
		// With nextCoverTime at 0, the next decoded cover is timed from the current uptime.
		synchronized (this) {
			nextCoverTime = 0;
		}
		super.recycle();
	}

	@Override
	final boolean isCoverLoadable(int line) {
		return statusListener.isLineVisible(line);
	}

	@Override
	final void cancelPendingLoads() {
		coverCache.clear();
	}

	public final boolean isSelectionMode() {
		return selectionMode != 0;
	}

	//*************************************************************************************************************************************/
	//	override BaseAdapter
	//*************************************************************************************************************************************/
	@Override
	public int getCount() {
		// One list item per row of books, not per book.
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		return bookshelf.getBookInfo(position, searchActive);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookGridLineView line;
		// A new row is set up once with sizes and child views; a recycled convertView keeps them.
		if (convertView == null) {
			line = (BookGridLineView)inflater.inflate(R.layout.book_grid_line, null);
			line.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)rowHeight));
			line.display = ((WindowManager)line.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			line.edgePadding = line.getContext().getResources().getDimensionPixelSize(R.dimen.book_grid_padding_right);
			line.itemWidth = itemWidth;
			line.itemHeight = itemHeight;
			line.itemSpacing = itemSpacing;
			line.container = (LinearLayout)line.findViewById(R.id.listview_grid_layout);
			line.container.setPadding(0, 0, line.edgePadding, 0);
			line.searchNoneView = line.findViewById(R.id.shelf_search_result_none);
			addViewRef(line);
		} else {
			line = (BookGridLineView)convertView;
		}

		//背景設定/switcリサイクル対応
		line.setBackgroundResource(ShelfUtils.getShelfConfigValue(position, bookshelf.shelfType));

		line.setLine(position);
		// While the column count changes, each removed column's observer is released and dropped
		// from itemObservers; the listener is cleared again right after.
		line.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
				BookItemObserver observer = getItemObserver(child);
				if (observer != null) {
					observer.release();
					itemObservers.remove(child);
				}
			}
		});
		// Example: a 1080 pixel display, 40 pixels of padding and 200 pixel items give 1040 / 200
		// = 5 columns after truncation.
		int columnCount = (int)((line.display.getWidth() - line.edgePadding) / line.itemWidth);
		line.setColumnCount(columnCount);
		this.columnCount = columnCount;
		line.setOnHierarchyChangeListener(null);
		// As BookListAdapter does: room for the covers of three screens (getVisibleCount is one less than the rows shown).
		coverCache.maxSize = (statusListener.getVisibleCount() + 1) * columnCount * 3;
		// Example: visible count 3 and 5 columns give (3 + 1) * 5 * 3 = 60 covers, and the load
		// limit is set to the same number.
		setLoadLimit(coverCache.maxSize);

		ensureItemObservers(line);

		int bookCount = bookshelf.getBookCount();
		line.setSearchResultNone(searchActive && position == 0 && bookCount == 0);

		for (int i = 0; i < columnCount; i++) {
			// Book index of this cell; row 2 of a 5 column grid holds books 10 to 14.
			int index = position * columnCount + i;
			if (index < bookCount) {
				BookInfo bookInfo = bookshelf.getBookInfo(index, searchActive);
				// A missing book hides this column and returns the row at once, without filling
				// the columns after it.
				if (bookInfo == null) {
					line.setImageBitmap(i, null);
					line.setVisible(i, false);
					return line;
				}

				String contentsId = bookInfo.contentId;
				String seriesTitle = BookshelfDB.getSortKey(contentsId);
				if (seriesTitle == null) {
					seriesTitle = " ";
				}
				int flags = ShelfUtils.getShelfFlags(contentsId, bookshelf);

				Bitmap cover = coverCache.getBitmap(contentsId);
				View layout = line.getItemLayout(i);
				BookItemObserver observer = getItemObserver(layout);
				// A recycled bitmap counts as missing, so the placeholder is bound and a request
				// is queued; a book with no online item only gets the placeholder.
				if (cover == null || cover.isRecycled()) {
					cover = placeholderBitmap;
					MGOnlineContentsListItem item = MGContentsManager.getOnlineItem(contentsId);
					if (item != null) {
						ShelfUtils$CoverLoadRequest request = createCoverRequest(line, observer, position, i, item, flags);
						requestCover(request);
					}
				}

				line.setVisible(i, true);
				BookGridLineView$BookItemView itemView = line.getItemView(i);
				if (itemView != null) {
					if (ShelfState.getShelfType() == Bookshelf$ShelfType.SERIES_SHELF) {
						itemView.setTitleVisible(true);
					} else {
						itemView.setTitleVisible(false);
					}
					// タイトル高さ取得用（初回のみ計測）
					if (line.titleHeight < 0) {
						// Measured once per row view, while titleHeight is still -1, by laying the
						// cell out at item size and reading the title view's height.
						itemView.measure((int)line.itemWidth, (int)line.itemHeight);
						itemView.layout(0, 0, (int)line.itemWidth, (int)line.itemHeight);
						line.titleHeight = ((TextView)itemView.findViewById(R.id.textview_title)).getHeight();
					}
					int height = line.titleHeight;

					// The cell is one cover plus the gap below it, and the bottom margin takes the
					// title height out of the gap. Example: item 300, gap 40 and title 30 give a
					// 340 pixel cell with a 10 pixel margin.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)line.itemWidth, (int)(line.itemHeight+line.itemSpacing));
					params.setMargins(0, 0, 0, ((int)line.itemSpacing-height));
					params.gravity = Gravity.CENTER_HORIZONTAL;
					itemView.setLayoutParams(params);
				}
				observer.bind(contentsId, cover, BookshelfCoverViewRenderer$ViewType.GRID, flags);
				line.setContentsId(i, contentsId);
				line.setSeriesTitle(i, seriesTitle);
				line.setOnItemClickListener(i, new BookGridLineView$OnItemClickListener() {
					@Override
					public final void onItemClick(String contentsId) {
						// Taps toggle selection in selection mode or when no listener is set; only
						// books that canDownloadForShelf accepts for the mode are toggled, and the
						// grid is redrawn.
						if (isSelectionMode() || itemClickListener == null) {
							// 操作可能な書籍のみ選択リストに加える
							if (ShelfUtils.canDownloadForShelf(contentsId, selectionMode)) {
								bookshelf.toggleSelected(contentsId);
								// 表示更新
								notifyDataSetChanged();
							}
						} else {
							itemClickListener.onItemClick(contentsId);
						}
					}
				});
			} else {
				line.setImageBitmap(i, null);
				line.setVisible(i, false);
			}
		}
		return line;
	}

	@Override
	public void notifyDataSetChanged() {
		// Loading is stopped while the cover schedule and row count are reset, then started again
		// before the list is told to redraw.
		coverLoadManager.stop();
		handler.removeMessages(0);
		synchronized (this) {
			nextCoverTime = 0;
		}
		// Rows of as many books as getView puts in one, and the first row for a search that found none.
		int columns = Math.max(1, (int) ((((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()
				- context.getResources().getDimensionPixelSize(R.dimen.book_grid_padding_right)) / itemWidth));
		// Example: 5 columns and 23 books give (23 + 4) / 5 = 5 rows; an active search with no
		// books still gives 1 row, and max(1, ...) keeps columns above zero.
		rowCount = Math.max(searchActive ? 1 : 0, (bookshelf.getBookCount() + columns - 1) / columns);
		coverLoadManager.start();
		super.notifyDataSetChanged();
	}
}
