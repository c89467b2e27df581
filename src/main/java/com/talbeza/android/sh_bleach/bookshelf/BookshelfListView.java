/*
 * Shows the shelves in a drag-sortable list with two header rows and an edit footer, and turns row
 * clicks and drops into callbacks. init() must run first: it builds the shelf array, the adapter
 * and the rows that every other method reads. setEditMode() stores the mode in the adapter and
 * shows or hides the headers and footer to match. onItemClick() then reads that mode to map a list
 * position to a shelf, a new-shelf request or a raw position. Drops reach
 * BookshelfListViewDropListener, which reorders the shared shelfArray and refreshes the adapter.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.widget.BackGroundDecoratedFrameLayout;
import com.talbeza.android.util.ImageViewUtil;

import java.util.ArrayList;

public class BookshelfListView extends LinearLayout implements AdapterView.OnItemClickListener {
	BookshelfListAdapter adapter;
	DDListView listView;
	BookshelfArray shelfArray;
	BookshelfListView$ShelfChangeListListener shelfChangeListener;
	/**
	 * Number of header rows added in init(), which is 2 once it has run; isHeader() and isFooter()
	 * use it as the boundary.
	 */
	int headerViewCount;
	/**
	 * Last toast shown, kept so that a repeated message cancels the previous one instead of
	 * queuing behind it.
	 */
	private Toast toast;
	TextView titleView;
	BackGroundDecoratedFrameLayout backgroundFrame;
	View editFooter;
	final ArrayList<View> headerViews = new ArrayList();

	public BookshelfListView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	/**
	 * Looks up the title and the list, builds the adapter on the stored shelves, adds the header
	 * rows (the main shelf, then the row for a new shelf) and the edit footer, and registers the
	 * click and drop listeners.
	 */
	public void init() {
		this.titleView = (TextView) findViewById(R.id.shelf_list_title);
		this.listView = (DDListView) findViewById(R.id.shelf_listview);
		this.shelfArray = new BookshelfArray(BookshelfDB.getShelves());
		this.adapter = new BookshelfListAdapter(getContext(), this.shelfArray);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Rows in the shelf rows' layout, as DDListView reads each row as a ViewGroup with a drag handle (none here).
		View mainRow = inflater.inflate(R.layout.bookshelf_list_item, this.listView, false);
		((TextView) mainRow.findViewById(R.id.bookshelf_list_item_title)).setText(BookshelfDB.getMainShelf().title);
		View newShelfRow = inflater.inflate(R.layout.bookshelf_list_item, this.listView, false);
		((TextView) newShelfRow.findViewById(R.id.bookshelf_list_item_title)).setText(R.string.shelf_add_shelf);
		for (View header : new View[] {mainRow, newShelfRow}) {
			this.listView.addHeaderView(header);
			this.headerViews.add(header);
		}
		this.headerViewCount = this.headerViews.size();
		View footer = inflater.inflate(R.layout.bookshelf_list_item, this.listView, false);
		((TextView) footer.findViewById(R.id.bookshelf_list_item_title)).setText(R.string.shelf_edit_create);
		this.editFooter = footer;
		this.listView.addFooterView(footer);
		// Header and footer rows reuse the shelf row layout, so their drag handles are hidden
		// here; DDListView will not start a drag from a row whose handle is GONE.
		for (View row : new View[] {mainRow, newShelfRow, footer}) {
			row.findViewById(R.id.bookshelf_drag_handle).setVisibility(View.GONE);
		}
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this);
		this.listView.setDropListener(new BookshelfListViewDropListener(this));
	}

	private boolean isHeader(int position) {
		return position < this.headerViewCount;
	}

	/**
	 * Positions past the last own shelf count as the footer. Example: with headerViewCount 2 and 3
	 * own shelves, the shelves sit at positions 2 to 4, so position 5 gives 5 - 2 = 3 >= 3 and is
	 * the footer.
	 */
	private boolean isFooter(int position) {
		int footerPosition = position - this.headerViewCount;
		int myShelvesCount = this.shelfArray.countMyShelves();
		return footerPosition >= myShelvesCount;
	}

	public void onAttachedToWindow() {
	}

	/**
	 * Releases the images held by descendant views before the view detaches.
	 */
	public void onDetachedFromWindow() {
		ImageViewUtil.releaseImages(this);
		super.onDetachedFromWindow();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ArrayList<Bookshelf> shelves;
		Bookshelf shelf;
		boolean openEditTop;

		// Modes other than 0, 1 and 4 ignore clicks.
		switch(this.adapter.mode) {
			case 0:
				// The header at HEADER_COUNT (a new shelf) opens the new-shelf form as in mode 4.
				// Positions strictly above HEADER_COUNT are shifted down by one.
				if (BookshelfArray.HEADER_COUNT == position) {
					if (this.shelfChangeListener != null)
						this.shelfChangeListener.onShelfChosen(null);
					break;
				}
				if (BookshelfArray.HEADER_COUNT < position)
					position--;

				if (this.shelfChangeListener != null)
					this.shelfChangeListener.onPositionSelected(position);
				break;

			case 1:
				// Select mode: only a real shelf row counts. It is wrapped in a one-element list,
				// and the listener's boolean reply is ignored.
				if (!this.isHeader(position) && !this.isFooter(position)) {
					shelves = new ArrayList();
					shelves.add(this.shelfArray.getTargetShelf(position));
					if (this.shelfChangeListener != null)
						this.shelfChangeListener.onShelvesChosen(shelves);
				}
				break;

			case 4:
				if (!this.isHeader(position)) {
					// The edit footer maps to a null shelf, the same signal that requests a new
					// shelf.
					if (this.isFooter(position))
						shelf = null;
					else
						shelf = shelfArray.getTargetShelf(position);
					if (this.shelfChangeListener != null)
						this.shelfChangeListener.onShelfChosen(shelf);
				} else {
					// Among the headers, only the one at HEADER_COUNT reacts, and a new shelf is
					// refused with a toast while any shelf is selected.
					openEditTop = position == BookshelfArray.HEADER_COUNT;
					if (openEditTop) {
						if (this.adapter.getSelectedCount() > 0) {
							if (this.toast != null)
								this.toast.cancel();
							this.toast = Toast.makeText(this.getContext(),
									R.string.shelf_msg_cannot_add_myshelf,
									Toast.LENGTH_SHORT);
							this.toast.show();
						} else {
							if (this.shelfChangeListener != null)
								this.shelfChangeListener.onShelfChosen(null);
						}
					}
				}
				break;
		}
	}

	public void setEditMode(int mode) {
		this.adapter.mode = mode;

		// Every handled mode clears the selection; any other value only stores the mode and
		// refreshes the list.
		switch(mode) {
			case 0:
				for (View view : this.headerViews) {
					view.setVisibility(View.VISIBLE);
				}
				this.editFooter.setVisibility(View.GONE);
				this.shelfArray.clearSelection();
				this.listView.setHeaderDividersEnabled(false);
				this.listView.setFooterDividersEnabled(false);
				this.titleView.setText(R.string.shelf_menu_change);
				break;
			case 1:
				for (View view : this.headerViews) {
					view.setVisibility(View.GONE);
				}
				this.editFooter.setVisibility(View.GONE);
				this.shelfArray.clearSelection();
				this.listView.setHeaderDividersEnabled(false);
				this.listView.setFooterDividersEnabled(false);
				this.titleView.setText(R.string.shelf_select_shelf);
				break;

			// Edit mode swaps the headers for the footer and shows dividers around them.
			case 4:
				for(View view : this.headerViews)
					view.setVisibility(View.GONE);
				this.editFooter.setVisibility(View.VISIBLE);
				this.shelfArray.clearSelection();
				this.listView.setHeaderDividersEnabled(true);
				this.listView.setFooterDividersEnabled(true);
				this.titleView.setText(R.string.shelf_menu_edit);
				break;
		}
		// Redraws the rows so that the adapter picks up the new mode.
		this.adapter.notifyDataSetChanged();
	}

	public void setOnRemovedShelfListener(BookshelfListAdapter$OnRemoveListener listener) {
		// Before init() there is no adapter and the listener is dropped, so call this after
		// init().
		if (this.adapter != null) {
			this.adapter.removeListener = listener;
			return;
		}
	}

	public void setShelfChangeListListener(BookshelfListView$ShelfChangeListListener listener) {
		this.shelfChangeListener = listener;
	}
}
