/*
 * Adapter that binds each row info to the contents list item layout and reuses the row view the
 * list offers when there is one. items and inflater are package-visible so the activity can clear
 * them on destroy.
 */
package com.talbeza.android.sh_bleach.contentlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;

import java.util.ArrayList;

public class ContentsListAdapter extends BaseAdapter {

    ArrayList<ContentsListActivity$ContentsListInfo> items;

    LayoutInflater inflater;

    private final int layoutId = R.layout.contents_list_item;

    ContentsListAdapter(Context context, ArrayList<ContentsListActivity$ContentsListInfo> items) {
        super();
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, since rows have no other stable key.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated with no parent, so layout parameters on the item layout's root element are
            // not applied.
            view = inflater.inflate(layoutId, null);
        }
        ContentsListActivity$ContentsListInfo info = items.get(position);

        // Views are looked up on every bind, whether the row is reused or new, so each row must
        // contain all three ids.
        ImageView image = (ImageView)view.findViewById(R.id.contentslist_icon);
        TextView title = (TextView)view.findViewById(R.id.contentslist_title);
        TextView description = (TextView)view.findViewById(R.id.contentslist_description);

        image.setImageResource(info.iconResId);
        title.setText(info.title);
        description.setText(info.description);
        return view;
    }
}
