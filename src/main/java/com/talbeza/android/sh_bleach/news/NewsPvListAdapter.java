/*
 * Adapts a list of RSS items to rows of a list view, each row built from the news_pv_list_item
 * layout. Rows are reused from convertView when available; each bound row hides the image view and
 * shows the item's title and its description. A null item list counts as empty.
 */
package com.talbeza.android.sh_bleach.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;

import java.util.ArrayList;

class NewsPvListAdapter extends BaseAdapter {

    private Context context;                            // アダプタが生成され使われるコンテキスト
    private LayoutInflater inflater;                    // ビューを生成するLayoutInflater
    private ArrayList<RSSTextView$RssItem> items;       // 一覧に表示する項目のリスト
    private int layoutResId;                            // 一覧の各項目に使うレイアウトのリソースID

    private ImageView icon;
    private TextView titleView;
    private TextView dateView;
    private ImageView thumbnail;

    /**
     * コンストラクタ
     * @param context アダプタが生成され使われるコンテキスト
     * @param items 一覧に表示する項目のリスト
     */
    NewsPvListAdapter(Context context, ArrayList<RSSTextView$RssItem> items) {
        super();
        this.context = context;
        this.items = items;
        // All rows use this one layout, so every recycled view has the same child ids.
        this.layoutResId = R.layout.news_pv_list_item;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is not called for it.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as its id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            // Inflating with a null parent creates a fresh row only when no recycled view is
            // offered.
            view = inflater.inflate(layoutResId, null);
        }
        else {
            view = convertView;
        }
        
        RSSTextView$RssItem item = items.get(position);
        // A null entry returns the row without binding any of its fields.
        if (item == null) {
            return view;
        }

        icon = (ImageView) view.findViewById(R.id.pv_img);
        titleView = (TextView) view.findViewById(R.id.news_title);
        dateView = (TextView) view.findViewById(R.id.news_date);
        thumbnail = (ImageView) view.findViewById(R.id.pv_thumb);

        // The image view is hidden on every bound row, and the date view is filled from the item's
        // description.
        icon.setVisibility(View.GONE);
        titleView.setText(item.title);
        dateView.setText(item.description);
        
        return view;
    }
}
