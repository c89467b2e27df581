/*
 * Backs a plain list of option names: each string resource ID given to the constructor becomes one
 * row, and the row's title is that resource's text, shown in a single TextView.
 */
package com.talbeza.android.sh_bleach.store;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/** 文字列リソースの一覧を表示するリストビューのアダプタ */
class SearchView$SearchByListAdapter extends BaseAdapter {

    /** 親のSearchView */
    final SearchView searchView;

    /** データを格納するList要素 */
    List<HashMap<String, Object>> items;

    /** リストの要素数 */
    private int count;

    private int selected;

    /** コンストラクタ */
    SearchView$SearchByListAdapter(SearchView searchView, int[] viewIds) {
        super();
        this.searchView = searchView;
        items = new LinkedList<HashMap<String, Object>>();
        count = 0;
        selected = 0;
        // Each row is a map with the title under TITLE and placeholder -1 values under DIGIT,
        // SORT_TYPE, SECTION and ORG. Rows keep the order of viewIds, so position i shows
        // viewIds[i].
        for (int i = 0; i < viewIds.length; i++) {
            CharSequence viewName = searchView.context.getText(viewIds[i]);
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("TITLE", viewName);
            item.put("DIGIT", -1);
            item.put("SORT_TYPE", "-1");
            item.put("SECTION", "-1");
            item.put("ORG", "-1");
            count++;
            items.add(item);
        }
    }

    /** リストの要素数を返すメソッド */
    @Override
    public int getCount() {
        // Counts the live items list rather than the count field, so rows added to items later are
        // included.
        return items.size();
    }

    /** 指定位置のTITLEの値を返すメソッド */
    @Override
    public Object getItem(int position) {
        return items.get(position).get("TITLE");
    }

    /** アイテムのIDを取得するメソッド */
    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an ID holds only while no rows are inserted or
        // removed before it.
        return position;
    }

    /** 指定した位置のViewを取得するメソッド */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as it is. Only a missing row is inflated, and it is inflated
        // with no parent.
        if (view == null) {
            view = searchView.inflater.inflate(R.layout.store_search_by_list_item, null);
        }

        TextView title = (TextView) view.findViewById(R.id.store_search_by_list_item_name);
        title.setText((String) items.get(position).get("TITLE"));

        return view;
    }
}
