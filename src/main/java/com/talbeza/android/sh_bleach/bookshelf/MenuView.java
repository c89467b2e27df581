package com.talbeza.android.sh_bleach.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talbeza.android.sh_bleach.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * setItems must run first because it creates the adapter that addItem and onItemAction use.
 */
public class MenuView extends LinearLayout {
	final HashMap<Object, MenuData> itemsByKey = new HashMap();
	MenuListAdapter adapter;
	private ListView listView;

	public MenuView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public final void addItem(MenuData item) {
		this.adapter.addItem(item);
	}

	/**
	 * A repeated key replaces the map entry, but both items stay in the list.
	 */
	public final void addItem(Object key, MenuData item) {
		this.adapter.addItem(item);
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
		// Out-of-range positions and items without a listener return true.
		if (position >= 0 && position < adapter.items.size()) {

			MenuData$OnActionListener listener = adapter.items.get(position).listener;
			boolean result;
			if (listener != null) {
				result = listener.onAction();
			} else {
				result = true;
			}
			return result;
		} else {
			return true;
		}
	}
}
