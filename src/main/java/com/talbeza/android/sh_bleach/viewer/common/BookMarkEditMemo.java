/*
 * Shows one memo field and a save button. On save it writes the text into the given
 * BookMarkListItem and passes the item to saveListener, closing only when the listener reports
 * success. saveListener has to be assigned before the button is pressed; while it is null, every
 * save shows the cannot-save toast. The item is changed in place even when saving fails.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talbeza.android.sh_bleach.R;

/**
 * しおりのメモを入力・編集するダイアログ。<br>
 * 保存ボタンで、新規なら {@link OnBookmarkSaveListener#saveBookmark}、既存なら
 * {@link OnBookmarkSaveListener#updateBookmark} に保存を委ねる。
 */
public class BookMarkEditMemo extends Dialog {
    /** 実際の保存を行うリスナ（表示前に設定する）。 */
    OnBookmarkSaveListener saveListener = null;

    private final BookMarkListItem item;
    /**
     * Only passed to updateBookmark, for existing bookmarks.
     */
    private final int position;
    /**
     * Only used to build the starting memo text for new bookmarks.
     */
    private final int memoId;
    private final boolean isNew;

    /**
     * @param dialog 親のブックマーク画面
     * @param item 編集するしおり
     * @param position 既存のしおりの一覧上の位置
     * @param memoId 新規のしおりの番号（メモの初期値に使う）
     * @param isNew 新規の場合true
     */
    public BookMarkEditMemo(BookMarkDialog dialog, BookMarkListItem item, int position, int memoId, boolean isNew) {
        super(dialog);
        this.item = item;
        this.position = position;
        this.memoId = memoId;
        this.isNew = isNew;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bookmark_memo);

        final EditText memoText = (EditText) findViewById(R.id.bookmarkmemo_edittext_memo);
        // A new bookmark starts with the bookmark label string followed by memoId; for example,
        // memoId 3 appends "3". An existing bookmark shows its description, or empty text when
        // that is null.
        if (isNew) {
            memoText.setText(getContext().getString(R.string.reader_bookmark) + memoId);
        } else {
            memoText.setText(item.description != null ? item.description : "");
        }
        // Puts the cursor at the end of the text so typing appends.
        memoText.setSelection(memoText.getText().length());

        Button saveButton = (Button) findViewById(R.id.bookmarkmemo_button_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the listener check, so the item keeps the edited text even when
                // saving fails.
                item.description = memoText.getText().toString();
                boolean saved;
                if (saveListener == null) {
                    saved = false;
                } else if (isNew) {
                    // Only new bookmarks get the current time, which
                    // ViewerUtil.truncateBookmarkTime then adjusts on the item. Updates keep their
                    // stored date.
                    item.date = Long.valueOf(System.currentTimeMillis());
                    ViewerUtil.truncateBookmarkTime(item);
                    saved = saveListener.saveBookmark(item);
                } else {
                    saved = saveListener.updateBookmark(item, position);
                }
                // On failure the dialog stays open so the user can try again.
                if (saved) {
                    dismiss();
                } else {
                    Toast.makeText(getContext(), R.string.bookmark_cannot_save, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
