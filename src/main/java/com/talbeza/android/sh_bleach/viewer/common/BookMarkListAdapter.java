/*
 * Feeds a list view from a caller-owned list of BookMarkListItem, inflating layoutId for each row
 * and filling its text. In bookmark mode each row also gets a date and a checkbox. Checked items
 * are kept in a separate list, matched by object identity because BookMarkListItem does not
 * override equals. Each change is reported to optionPanelListener so the delete panel can follow
 * it. removeItems and clearSelection update that list, refresh the view and report when nothing is
 * left checked.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.sync.SyncManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ブックマーク一覧（mode 1）と目次（mode 2）の項目を表示するAdapter。<br>
 * ブックマーク一覧では各項目にチェックボックスがあり、チェックした項目をまとめて削除できる。
 */
public class BookMarkListAdapter extends BaseAdapter {
    /** ブックマーク一覧。 */
    public static final int MODE_BOOKMARK = 1;
    /** 目次。 */
    public static final int MODE_INDEX = 2;

    /** 表示する項目（呼び出し側のリストをそのまま使う）。 */
    public final ArrayList<BookMarkListItem> items;
    /** falseの場合はチェックボックスを出さない。 */
    public boolean editable = true;
    /** trueの間は項目タップでメモ編集になる（BookMarkDialogが参照する）。 */
    public boolean selectionMode = false;
    /** チェック状態の変化の通知先。 */
    public BookMarkListAdapter$OnOptionPanelListener optionPanelListener = null;

    private final int mode;
    private final BookInfo bookInfo;
    private final int layoutId;
    private final SyncManager syncManager;
    private final LayoutInflater inflater;
    /**
     * Kept in the order items were checked. contains and remove match the same object, not equal
     * field values.
     */
    private final ArrayList<BookMarkListItem> checkedItems = new ArrayList<BookMarkListItem>();
    /**
     * Shows minutes, in the default locale and time zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    public BookMarkListAdapter(Context context, int mode, BookInfo bookInfo, int layoutId,
            ArrayList<BookMarkListItem> items, SyncManager syncManager) {
        this.mode = mode;
        this.bookInfo = bookInfo;
        this.layoutId = layoutId;
        // The list is shared, not copied, so removeItems also changes the caller's list.
        this.items = items;
        this.syncManager = syncManager;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null instead of throwing.
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, so each view setting below must be made on every call, not only after
        // inflating.
        View view = convertView != null ? convertView : inflater.inflate(layoutId, parent, false);
        final BookMarkListItem item = items.get(position);

        TextView text = (TextView) view.findViewById(R.id.index_text);
        // Filled in both modes. A null description shows as empty text.
        if (text != null) {
            text.setText(item.description != null ? item.description : "");
        }
        if (mode == MODE_BOOKMARK) {
            TextView dateText = (TextView) view.findViewById(R.id.bookmark_listitem_date);
            if (dateText != null) {
                dateText.setText(item.date != null ? dateFormat.format(new Date(item.date.longValue())) : "");
            }
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.bookmark_listitem_checkbox);
            if (checkBox != null) {
                // Detaching the listener first stops the setChecked below from firing for the old
                // item of a reused row while its state is restored.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setVisibility(editable ? View.VISIBLE : View.GONE);
                // The state comes from checkedItems, not from the view, so a reused checkbox shows
                // the state of the item now shown.
                checkBox.setChecked(checkedItems.contains(item));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // item is the final captured for this row, so the change applies to the
                        // item shown, not to the reused view's earlier one.
                        setChecked(item, isChecked);
                    }
                });
            }
        }
        return view;
    }

    /** 項目のチェック状態を変え、パネルのリスナへ知らせる。 */
    final void setChecked(BookMarkListItem item, boolean checked) {
        if (checked) {
            // Prevents duplicates, but onItemChecked is still called on every check.
            if (!checkedItems.contains(item)) {
                checkedItems.add(item);
            }
            if (optionPanelListener != null) {
                optionPanelListener.onItemChecked();
            }
        } else {
            // onNoneChecked is sent only when the last checked item goes, not on each uncheck.
            checkedItems.remove(item);
            if (checkedItems.isEmpty() && optionPanelListener != null) {
                optionPanelListener.onNoneChecked();
            }
        }
    }

    /** チェックされている項目。 */
    public final ArrayList<BookMarkListItem> getCheckedItems() {
        // Returns a copy, so callers can iterate it while removeItems changes the checked list.
        return new ArrayList<BookMarkListItem>(checkedItems);
    }

    /**
     * 項目を一覧から取り除く。
     * @param removeList 取り除く項目。nullの場合はチェックされている項目
     */
    public final void removeItems(List<BookMarkListItem> removeList) {
        // A null argument means the checked items. The copy keeps the list being removed from
        // changing during checkedItems.removeAll.
        List<BookMarkListItem> targets = removeList != null ? removeList : new ArrayList<BookMarkListItem>(checkedItems);
        // Every occurrence of each target object is removed from the shared list.
        items.removeAll(targets);
        checkedItems.removeAll(targets);
        notifyDataSetChanged();
        // Can fire even when nothing was checked before, for example when removing from a list
        // with no checks.
        if (checkedItems.isEmpty() && optionPanelListener != null) {
            optionPanelListener.onNoneChecked();
        }
    }

    /** チェックをすべて外す。 */
    public final void clearSelection() {
        // A refresh is needed because getView reads each checkbox state from checkedItems.
        checkedItems.clear();
        notifyDataSetChanged();
        // Fires on every call, even if nothing was checked.
        if (optionPanelListener != null) {
            optionPanelListener.onNoneChecked();
        }
    }
}
