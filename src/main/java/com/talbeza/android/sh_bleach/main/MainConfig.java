/*
 * Builds the list of tab contents that the main screen hosts. Each entry pairs a view id with the
 * activity class that fills that tab, all started through the same parent context and
 * LocalActivityManager. Exactly seven entries are appended, in the order of the calls, to the list
 * the caller passes in; the list is not cleared first, so calling twice on the same list repeats
 * the entries.
 */
package com.talbeza.android.sh_bleach.main;

import android.app.LocalActivityManager;
import android.content.Context;

import com.talbeza.android.sh_bleach.HelpActivity;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.bookshelf.ShelfActivity;
import com.talbeza.android.sh_bleach.browsefile.FolderActivity;
import com.talbeza.android.sh_bleach.contentlist.ContentsListActivity;
import com.talbeza.android.sh_bleach.preference.SettingActivity;
import com.talbeza.android.sh_bleach.store.StoreActivity;
import com.talbeza.android.sh_bleach.top.TopActivity;

import java.util.List;

/**
 * タブに関する各種設定クラス。
 */

/* package */ class MainConfig {

    /**
     * タブとして表示するアクティビティをリストに追加する。
     */
    static void addTabStrategies(List<MainActivity.IntentContentStrategy> list, Context parent, LocalActivityManager mgr) {
        // Each strategy receives the same mgr, so all tab activities are managed by one
        // LocalActivityManager.
        list.add(new MainActivity.IntentContentStrategy(parent, R.id.main_top, TopActivity.class, mgr));
        list.add(new MainActivity.IntentContentStrategy(parent, R.id.main_product, StoreActivity.class, mgr));
        list.add(new MainActivity.IntentContentStrategy(parent, R.id.main_contents, ContentsListActivity.class, mgr));
        list.add(new MainActivity.IntentContentStrategy(parent, R.id.main_setting, SettingActivity.class, mgr));
        list.add(new MainActivity.IntentContentStrategy(parent, R.id.main_help, HelpActivity.class, mgr));
        list.add(new MainActivity.IntentContentStrategy(parent, R.id.main_folder, FolderActivity.class, mgr));
        list.add(new MainActivity.IntentContentStrategy(parent, R.id.tab_shelf, ShelfActivity.class, mgr));
    }
}
