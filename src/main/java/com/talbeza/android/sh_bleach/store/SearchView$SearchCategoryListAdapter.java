/*
 * List adapter for category search results that mixes section header rows with content rows built
 * from IndexContentsItem. Header rows show the section label on the section color. Content rows
 * show the hit text and, for title and search-list hits, a badge chosen from the content's badge
 * type. Decoded covers come in from the decoder thread and go into a most-recent-first cache of
 * bounded size, and each addition schedules one coalesced notifyDataSetChanged on the handler.
 */
package com.talbeza.android.sh_bleach.store;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.widget.TextViewMultilineEllipse;

import java.util.ArrayList;
import java.util.Observer;

/** 検索結果のカテゴリ別リストビューのアダプタ */
class SearchView$SearchCategoryListAdapter extends BaseAdapter {

    /** データを格納するList要素 */
    private final ArrayList<SearchView$IndexContentsItem> items;

    /**
     * Created in the constructor without a Looper argument, so it posts to the thread that built
     * the adapter. Refresh tasks from the decoder thread and from the cache observer run on that
     * thread.
     */
    final Handler handler;

    /** キャッシュの容量 */
    private int cacheSize;

    /** デフォルトのキャッシュ容量 */
    private final int defaultCacheSize = 30;

    /** 再表示までの遅延時間(ms) */
    private final int refreshDelayMs = 400;

    /**
     * Newest entries sit at index 0, and addToCache trims from the end.
     */
    private final ArrayList<SearchView$SearchCategoryListAdapter$CoverCacheItem> coverCache;

    private final SearchView$SearchCategoryListAdapter$CoverDecoder coverDecoder;

    /** キャッシュ更新時の表示イベントのObserver */
    private final Observer cacheObserver;

    /** 親のSearchView */
    final SearchView searchView;

    /** 大画像キャッシュを追加する。 */
    final synchronized void addToCache(SearchView$SearchCategoryListAdapter$CoverCacheItem item) {
        // The list is trimmed only when it already exceeds cacheSize, so it can reach cacheSize +
        // 1. With 30, a list of 31 drops its last entry and the insert brings it back to 31.
        if (coverCache.size() > cacheSize) {
            coverCache.remove(coverCache.size() - 1);
        }
        coverCache.add(0, item);
        // Cancelling pending what-0 messages also cancels earlier posted refresh tasks, so a run
        // of cache additions within 400 ms causes a single redraw.
        handler.removeMessages(0);
        handler.postDelayed(new SearchView$SearchCategoryListAdapter$RefreshTask(this), refreshDelayMs);
    }

    /** コンストラクタ */
    public SearchView$SearchCategoryListAdapter(SearchView searchView,
            ArrayList<SearchView$IndexContentsItem> items) {
        super();
        this.searchView = searchView;
        this.cacheObserver = new SearchView$SearchCategoryListAdapter$CacheObserver(this);
        this.cacheSize = defaultCacheSize;
        // new Handler() needs a Looper on the calling thread, so the adapter must be constructed
        // on a thread that has one.
        this.handler = new Handler();
        // The list is kept by reference, so changes the caller makes to it appear after the next
        // notifyDataSetChanged.
        this.items = items;

        coverCache = new ArrayList<SearchView$SearchCategoryListAdapter$CoverCacheItem>();
        coverDecoder = null;
    }

    /** リストの要素数を返すメソッド */
    @Override
    public int getCount() {
        return items.size();
    }

    /** 指定位置の要素を返す */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /** 指定位置のIDを返す */
    @Override
    public long getItemId(int position) {
        // The position serves as the ID, matching the row's place in items.
        return position;
    }

    /** 行ごとに異なるタイプのViewを返すメソッド */
    @Override
    public int getItemViewType(int position) {
        // Headers are type 0 and content rows are type 1, the only two values getViewTypeCount
        // allows.
        return items.get(position).isHeader ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SearchView$IndexContentsItem data = items.get(position);
        if (data.isHeader) {
            // A recycled view is reused only if its root ID matches the header layout. Otherwise a
            // header row is inflated, so a content row is never reused as a header.
            if (view == null || view.getId() != R.id.store_category_list_section_title) {
                view = searchView.inflater.inflate(R.layout.store_category_list_section, null);
            }
            TextView headerView = (TextView) view.findViewById(R.id.store_category_list_section_title);
            headerView.setText(data.label);
            // Header rows are marked disabled and painted with the section color resource.
            view.setEnabled(false);
            view.setBackgroundColor(searchView.context.getResources().getColor(R.color.store_section_category));
        }
        else {
            // The same check applies to content rows, so a recycled header view is replaced by a
            // fresh content layout.
            if (view == null || view.getId() != R.id.store_category_list_item_layout) {
                view = searchView.inflater.inflate(R.layout.store_category_list_item, null);
            }
            TextViewMultilineEllipse ellipseView =
                    (TextViewMultilineEllipse) view.findViewById(R.id.store_category_list_item_search);
            // This adapter always hides the multiline ellipsis view.
            ellipseView.setVisibility(View.GONE);
            TextView textView = (TextView) view.findViewById(R.id.store_category_list_item_text);
            ImageView imageView = (ImageView) view.findViewById(R.id.store_category_list_item_image);
            // Clearing the bitmap before hiding the view keeps a recycled row from holding or
            // showing the previous row's cover.
            imageView.setImageBitmap(null);
            imageView.setVisibility(View.GONE);
            ImageView badgeView = (ImageView) view.findViewById(R.id.store_category_list_item_badges);
            MGOnlineContentsListItem contents = data.contents;
            textView.setText(data.text);
            // Badges appear only for title and search-list hits. Author hits and any other type
            // hide the badge view, which also resets a recycled row.
            boolean showBadge =
                    data.type == SearchView$SearchType.TITLE ||
                    data.type == SearchView$SearchType.SEARCH_LIST_ITEMS_BY_SORTCODE ||
                    data.type == SearchView$SearchType.SEARCH_LIST_ITEMS_BY_TITLE;
            if (showBadge) {
                int level = contents.getBadgeType();
                StoreUtils.setBadgeImage(badgeView, level);
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
            view.setEnabled(true);
            view.setBackgroundDrawable(searchView.context.getResources().getDrawable(R.drawable.boxarrow));
        }
        // Applied after both branches, so every returned row, recycled or new, is non-focusable.
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        return view;
    }

    /** 行ごとに異なるタイプのViewの個数を返す */
    @Override
    public int getViewTypeCount() {
        // Must exceed every value getItemViewType returns, which are 0 and 1, for the list's view
        // recycling to work.
        return 2;
    }
}
