/*
 * Binds a list of MenuData to menu rows, showing each title and summary and marking the checked
 * row. The list is the caller's own instance, so items added through addItem() or by other code
 * appear after notifyDataSetChanged().
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter {

	ArrayList<MenuData> items;
	MenuData checkedData;
	private LayoutInflater inflater;
	private int layoutId;
	{
		this.layoutId = R.layout.bookshelf_menu_item_line;
	}

	public MenuListAdapter(Context context, ArrayList<MenuData> items) {
		this.items = items;
		this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
	}

	public final void addItem(MenuData item) {
		this.items.add(item);
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		// Always returns null; callers read entries through the items field, as MenuView does.
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused as they are, and only the text and the mark are bound
			// again.
			convertView = this.inflater.inflate(layoutId, null);
		}

		TextView titleTextView = (TextView) convertView.findViewById(R.id.bookshelf_menu_item_title);
		TextView summaryTextView = (TextView) convertView.findViewById(R.id.bookshelf_menu_item_summary);
		View separatorLine = convertView.findViewById(R.id.bookshelf_shelf_item_bottom_line);

		titleTextView.setText(this.items.get(position).title);
		summaryTextView.setText(this.items.get(position).summary);

		// The bottom line serves as the check mark and is shown only for the checked item.
		if (this.items.get(position).isChecked()) {
			separatorLine.setVisibility(View.VISIBLE);
		} else {
			separatorLine.setVisibility(View.GONE);
		}

		return convertView;
	}
}
