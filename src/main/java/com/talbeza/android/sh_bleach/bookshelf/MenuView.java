/*
 * Hosts the menu list and forwards taps to the given click listener. setItems() must run before
 * the other methods, because it creates the adapter they use. Sort entries are also indexed by
 * key, so setCheckedMenuId() can move the single check mark that the adapter tracks in
 * checkedData.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talbeza.android.sh_bleach.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuView extends LinearLayout {
	final HashMap<Object, MenuData> itemsByKey = new HashMap();
	MenuListAdapter adapter;
	private ListView listView;

	public MenuView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public final void addMenu(MenuData item) {
		this.adapter.addItem(item);
	}

	public final void addSortMenu(Object key, MenuData item) {
		this.adapter.addItem(item);
		// A repeated key replaces the earlier entry in the index, though both rows stay in the
		// list.
		this.itemsByKey.put(key, item);
	}

	public final void setItems(ArrayList<MenuData> items, AdapterView.OnItemClickListener listener) {
		this.listView = ((ListView)this.findViewById(R.id.bookshelf_menu_item_list));
		this.adapter = new MenuListAdapter(this.getContext(), items);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(listener);
	}

	public final boolean onItemAction(int position) {
		MenuListAdapter adapter = this.adapter;
		// Positions out of range and rows without a listener report true.
		if (position >= 0 && position < adapter.items.size()) {

			MenuData$OnActionListener listener = adapter.items.get(position).listener;
			boolean result;
			if (listener != null) {
				result = listener.onSelected();
			} else {
				result = true;
			}
			return result;
		} else {
			return true;
		}
	}

	/**
	 * Moves the check mark to the item added under the given key.
	 */
	public final void setCheckedMenuId(Object key) {
		MenuData item = this.itemsByKey.get(key);
		if (this.adapter.checkedData != null) {
			this.adapter.checkedData.setChecked(false);
		}
		if (item != null) {
			item.setChecked(true);
		}
		// An unknown key clears the mark and leaves checkedData null.
		this.adapter.checkedData = item;
		this.adapter.notifyDataSetChanged();
	}
}
