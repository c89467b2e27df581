/*
 * Inflates a form for a shelf title and subtitle into itself and validates the input when either
 * save button is pressed. setShelf must be called before any click, because onClick writes the
 * trimmed title and the subtitle into that shelf object. It then passes the shelf to the listener,
 * with true for the overwrite button and false for save-as. Invalid input shows a short toast and
 * focuses the offending field instead of calling the listener.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbeza.android.sh_bleach.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 本棚編集ビュー。
 * タイトル、説明文の変更、上書き登録、名前を付けて保存、を行う。
 */
public class BookshelfEditView extends LinearLayout implements View.OnClickListener {
    // 編集による本棚の変更を受け取るリスナー
    private BookshelfEditView$OnEditListener listener;

    // タイトルラベル
    final TextView titleLabel;
    // タイトル入力
    final EditText titleInput;
    // 説明文入力
    final EditText subtitleInput;
    // 上書き保存ボタン
    final Button saveButton;
    // 名前を付けて保存ボタン
    final Button saveAsButton;

    // 本棚
    Bookshelf bookshelf;
    // トースト
    private Toast toast;

    /**
     * コンストラクタ。ViewのUI部品を設定する。
     *
     * @param context Activityクラス。
     */
    public BookshelfEditView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int viewResId = R.layout.bookshelf_edit_view;
        // Inflating into this view attaches the layout as its children, so the findViewById calls
        // below find the widgets.
        inflater.inflate(viewResId, this);

        // UI部品取得
        titleLabel = (TextView) findViewById(R.id.bookshelf_edit_label_title);
        titleInput = (EditText) findViewById(R.id.bookshelf_edit_input_title);
        subtitleInput = (EditText) findViewById(R.id.bookshelf_edit_input_subtitle);

        saveButton = (Button) findViewById(R.id.bookshelf_edit_buttton_save);
        // Both buttons share this view as their listener, and onClick tells them apart by view ID.
        saveButton.setOnClickListener(this);
        saveAsButton = (Button) findViewById(R.id.bookshelf_edit_buttton_save_as);
        saveAsButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        /*
         * 入力チェック。
         * 空の場合や、入力バイト数が大きすぎる場合にはトーストを表示する。
         */
        String newTitle = titleInput.getText().toString();
        // Strips trailing spaces, tabs and newlines only, so a title ending in a space and a tab
        // loses both while leading blanks stay. A title with a line break followed by more text
        // does not match, so it is kept unchanged.
        Pattern trimSpace = Pattern.compile("^(.*?)[ \t\n]*$");
        Matcher matcher = trimSpace.matcher(newTitle);
        if (matcher.find()) {
            newTitle = matcher.group(1);
        }
        // A title made only of blanks trims to empty and is rejected here.
        if (newTitle.length() == 0) {
            showToast(R.string.shelf_msg_no_name);
            titleInput.requestFocus();
            return;
        } else if (newTitle.getBytes().length > 64) { // 本棚タイトルは64バイトまで
            showToast(R.string.shelf_msg_name_too_long);
            titleInput.requestFocus();
            return;
        }
        String newSubtitle = subtitleInput.getText().toString();
        // The subtitle is not trimmed, so trailing blanks count toward its 128 bytes.
        if (newSubtitle.getBytes().length > 128) { // 説明文は128バイトまで
            showToast(R.string.shelf_msg_desc_too_long);
            subtitleInput.requestFocus();
            return;
        }

        // Both cases write the same fields into the same shelf object. Only the flag given to the
        // listener differs, and the listener's return value is ignored.
        switch (view.getId()) {
            case R.id.bookshelf_edit_buttton_save:
                // 上書き保存
                bookshelf.title = newTitle;
                bookshelf.subtitle = newSubtitle;
                if (listener != null) {
                    listener.onEdit(bookshelf, true);
                }
                break;
            case R.id.bookshelf_edit_buttton_save_as:
                // 名前を付けて保存（新規作成）
                bookshelf.title = newTitle;
                bookshelf.subtitle = newSubtitle;
                if (listener != null) {
                    listener.onEdit(bookshelf, false);
                }
                break;
            default:
                // 何もしない、ここには来ない
                break;
        }
    }

    /**
     * トーストを表示する。
     *
     * @param id リソースID。
     */
    private void showToast(int id) {
        // Cancelling the previous toast keeps repeated errors from queuing up.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getContext(), id,
                Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 編集する本棚を設定し、タイトルと説明文を入力欄に表示します。
     *
     * @param shelf 編集する本棚。null の場合は新規の本棚。
     */
    public void setShelf(Bookshelf shelf) {
        if (shelf == null) {
            // With no shelf given, a new MY_SHELF with empty text and a fresh random UUID is
            // edited.
            shelf = new Bookshelf("", "", Bookshelf$ShelfType.MY_SHELF, BookshelfDB.getInstance());
        }
        bookshelf = shelf;
        titleInput.setText(shelf.title);
        subtitleInput.setText(shelf.subtitle);
    }

    /**
     * 編集イベントが発生した際に通知を受け取るリスナーを設定します。
     *
     * @param listener 編集イベントが発生した際に通知を受け取るリスナー。
     */
    public void setOnEditListener(BookshelfEditView$OnEditListener listener) {
        this.listener = listener;
    }
}
