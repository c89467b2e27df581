/*
 * Adapts the my-shelf entries of a BookshelfArray to list rows. The row count is the number of
 * MY_SHELF entries, while each row position is resolved through getShelf's one-slot offset.
 * getView binds the title, the description and fresh click handlers for each row. It then shows or
 * hides the check mark, new mark and delete button according to mode.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;

/**
 * 本棚リストのアダプタ。
 */
class BookshelfListAdapter extends BaseAdapter {
    // 本棚リスト
    final BookshelfArray shelves;
    // 本棚削除リスナー
    BookshelfListAdapter$OnRemoveListener removeListener;
    // レイアウトインフレータ
    private final LayoutInflater inflater;
    // レイアウトリソースID
    private final int layoutId;
    // 表示モード(0, 1, 4：本棚削除モード)
    int mode = 0;

    /**
     * コンストラクタ。
     *
     * @param context Activityクラス。
     * @param shelves 表示する本棚リスト。
     */
    public BookshelfListAdapter(Context context, BookshelfArray shelves) {
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        layoutId = R.layout.bookshelf_list_item;
        this.shelves = shelves;
    }

    /**
     * 選択されている本棚の数を取得する。
     *
     * @return 選択されている本棚の数。
     */
    public final int getSelectedCount() {
        // Counts the shelf-level flag over the whole list, including entries not shown as rows.
        int count = 0;
        for (Bookshelf shelf : shelves.shelves) {
            if (shelf.selected) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        // マイ本棚のみの数
        return shelves.countMyShelves();
    }

    @Override
    public Object getItem(int position) {
        // マイ本棚インデックスに変換
        return shelves.getShelf(position);
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are just positions, so they change when a shelf above is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // Inflating without a parent means the layout parameters of the item layout's root are
            // not applied.
            view = inflater.inflate(layoutId, null);
        } else {
            view = convertView;
        }
        ImageView imgSelect = (ImageView) view.findViewById(R.id.bookshelf_grid_item_check_mark_layout);
        TextView txtTitle = (TextView) view.findViewById(R.id.bookshelf_list_item_title);
        TextView txtDescription = (TextView) view.findViewById(R.id.bookshelf_list_item_description);
        ImageView imgNew = (ImageView) view.findViewById(R.id.bookshelf_list_item_new);
        ImageView notSelectImageView = (ImageView) view.findViewById(R.id.bookshelf_list_item_check_mark_layout_not_selected);

        //本棚削除ボタン
        Button btnDelete = (Button) view.findViewById(R.id.bookshelf_list_item_delete_button);

        // New listeners are set on every bind because a recycled view may now show a different
        // position.
        imgSelect.setOnClickListener(new BookshelfListAdapter$1(this, position));
        btnDelete.setOnClickListener(new BookshelfListAdapter$2(this, position));

        Bookshelf shelf = shelves.getShelf(position);

        txtTitle.setText(shelf.title);
        txtDescription.setText(shelf.subtitle);

        // Mode 0 shows only the new mark, and mode 1 hides all four indicators. Mode 4 shows the
        // checkbox, with the delete button only for selected shelves and the not-selected image
        // only for unselected ones.
        switch (mode) {
            case 0:
                imgSelect.setVisibility(View.GONE);
                notSelectImageView.setVisibility(View.GONE);
                imgNew.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.GONE);
                break;
            case 1:
                imgSelect.setVisibility(View.GONE);
                imgNew.setVisibility(View.GONE);
                notSelectImageView.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
                break;
            case 4:
                imgSelect.setVisibility(View.VISIBLE);
                if (shelf.selected) {
                    imgSelect.setBackgroundResource(R.drawable.on_checkbox);
                    btnDelete.setVisibility(View.VISIBLE);
                    notSelectImageView.setVisibility(View.GONE);
                } else {
                    imgSelect.setBackgroundResource(R.drawable.off_checkbox);
                    btnDelete.setVisibility(View.GONE);
                    notSelectImageView.setVisibility(View.VISIBLE);
                }
                imgNew.setVisibility(View.GONE);
                break;
            // Any other mode leaves each visibility as the last bind of this view set it.
            default:
                // 何もしない　ここにはこないはず。
                break;
        }
        return view;
    }
}
