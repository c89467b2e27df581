/*
 * Full-screen, title-less dialog that lists index entries and hands the chosen one to a listener.
 * The list is filled through the supplied creator each time refreshIndexList runs. The first fill
 * happens in onCreate, after the list view is bound to the adapter. A tap goes to the item click
 * listener, which reports the entry and closes the dialog. The key handlers report nearly every
 * key as handled; only volume key presses take their result from Dialog.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.util.WindowUtil;

import java.util.ArrayList;

public class IndexDialog extends Dialog {
    private ListView listView;
    private int lastKeyCode;
    /**
     * When it is left null, a tap only closes the dialog.
     */
    public IndexDialog$OnDoneIndexAdoptionListener onDoneIndexAdoptionListener = null;
    private final AdapterView.OnItemClickListener onItemClickListener = new IndexDialog$1(this);
    private final BookInfo bookInfo;
    private final IndexDialog$IndexListCreater indexListCreater;
    /**
     * The adapter is built over this list, and the click listener indexes into it by list
     * position.
     */
    final ArrayList<BookMarkListItem> items;
    private final SyncManager syncManager;
    public final BookMarkListAdapter adapter;

    public IndexDialog(Context context, BookInfo bookInfo, IndexDialog$IndexListCreater indexListCreater, SyncManager syncManager) {
        super(context, android.R.style.Theme_Light_NoTitleBar);
        this.bookInfo = bookInfo;
        this.indexListCreater = indexListCreater;
        items = new ArrayList<>();
        this.syncManager = syncManager;
        adapter = new BookMarkListAdapter(context, 2, this.bookInfo, R.layout.index_list_item, items, this.syncManager);
        // The dialog is registered with the dialog manager at construction, before it is ever
        // shown.
        MGDialogManager.registerDialog(this, context);
    }

    /**
     * Clears the adapter's items, asks the creator to add entries to items, and notifies the
     * adapter so the list view redraws. Call it on the UI thread, because it notifies a ListView
     * adapter.
     */
    public final void refreshIndexList() {
        adapter.items.clear();
        indexListCreater.createIndexList(this, items);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.index_dialog);
        // Only the CONTENTS menu type replaces the title; other types keep the layout's text.
        if (ViewerUtil.getReaderMenuType() == ViewerUtil.ReaderMenuType.CONTENTS) {
            ((TextView) findViewById(R.id.index_title)).setText(R.string.reader_contents);
        }
        listView = (ListView) findViewById(R.id.index_list);
        listView.setAdapter(adapter);
        // The normal transcript mode scrolls to new data only when the last
        // item is already visible.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        refreshIndexList();
        adapter.editable = false;
        WindowUtil.setFullScreen(getWindow(), true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Back runs the default dialog handling, which normally leads to closing the dialog, but
        // true is returned either way.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            super.onKeyDown(keyCode, event);
        } else {
            // Only an initial, non-repeated press is remembered, so holding a key does not reset
            // the stored code.
            if (event != null && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                this.lastKeyCode = keyCode;
            }
            // Volume keys fall through to Dialog so the system can adjust the volume; every other
            // key is consumed by returning true.
            if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
                handled = super.onKeyDown(keyCode, event);
            }
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            super.onKeyUp(keyCode, event);
        } else {
            int released;
            // A release that matches the remembered press resets lastKeyCode to -1, so a second
            // release without a new press does not match.
            if (-1 != this.lastKeyCode && keyCode == this.lastKeyCode && KeyEvent.ACTION_UP == event.getAction()) {
                this.lastKeyCode = -1;
                released = 1;
            } else {
                released = 0;
            }
        }
        // Every key release, including back, is reported as handled.
        return true;
    }
}
