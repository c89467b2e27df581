/*
 * Shows a store content list chosen by intent extras. onCreate validates the extras into a
 * BuildViewInfo built from the application's managers. It then asks StoreViewBuilder for a titled
 * list view and sets it as the content, or finishes at once if the extras are invalid. Lifecycle
 * callbacks and the back key are forwarded to that view, and onDestroy clears the current item
 * that the store listeners record.
 */
package com.talbeza.android.sh_bleach.store;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.SLIM_CONFIG$TagGroupType;

public class StoreContentsListActivity extends CustomActivity {

    /**
     * Null until onCreate succeeds and again after onDestroy. The forwarding callbacks use it
     * without a check.
     */
    StoreContentsListView listView = null;

    /**
     * Accepts only the list types TAGGROUP and SEARCH. Any missing, unknown or NONE value logs an
     * error and returns false. info is filled as checks pass, so it can already hold a type when
     * false is returned.
     */
    private static boolean checkIntentExtras(Intent intent, StoreViewBuilder.BuildViewInfo info) {
        String str = intent.getStringExtra("listCreateType");
        if (str == null) {
            Log.e("PUBLIS", "StoreContantsListActivity::checkIntentExtraParams intent extra ListCreateType is null. error end.");
            return false;
        }
        else {
            StoreContentsArrayListCreater$ListCreateType type = StoreContentsArrayListCreater$ListCreateType.NONE;
            try {
                // Names are matched after uppercasing, so an extra of taggroup selects TAGGROUP.
                // Any other unknown name makes valueOf throw, and the exception is caught below.
                type = StoreContentsArrayListCreater$ListCreateType.valueOf(str.toUpperCase());
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.e("PUBLIS", "StoreContantsListActivity::checkIntentExtraParams intent extra ListCreateType is illegal. error end input=" + str);
                return false;
            }
            if (type == StoreContentsArrayListCreater$ListCreateType.NONE) {
                Log.e("PUBLIS", "StoreContantsListActivity::checkIntentExtraParams intent extra ListCreateType is illegal. error end input type=" + type);
                return false;
            }
            else {
                info.listCreateType = type;
            }

            switch (type) {
            case TAGGROUP:
                // A tag group list needs a non-NONE group name and a tag item. The pair also picks
                // the sort comparator.
                String tagGroupType = intent.getStringExtra("tagGroupType");
                if (tagGroupType == null) {
                    Log.e("PUBLIS", "StoreContantsListActivity::checkIntentExtraParams intent extra SLIM_CONFIG$TagGroupType is null. error end.");
                    return false;
                }
                else {
                    SLIM_CONFIG$TagGroupType tagGroup = SLIM_CONFIG$TagGroupType.NONE;
                    try {
                        // Locale.ROOT keeps the uppercasing independent of the device language.
                        tagGroup = SLIM_CONFIG$TagGroupType.valueOf(tagGroupType.toUpperCase(java.util.Locale.ROOT));
                    }
                    catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        Log.e("PUBLIS", "StoreContantsListActivity::checkIntentExtraParams intent extra SLIM_CONFIG$TagGroupType is illegal. error end input=" + tagGroupType);
                        return false;
                    }
                    String tagItem = intent.getStringExtra("tagGroupItem");
                    if (tagGroup == SLIM_CONFIG$TagGroupType.NONE || tagItem == null) {
                        Log.e("PUBLIS", "StoreContantsListActivity::checkIntentExtraParams intent extra SLIM_CONFIG$TagGroupType or tagItem is illegal. error end tagItem="
                                + tagItem);
                        return false;
                    }
                    else {
                        info.extraData = tagGroup;
                        info.extraObject = tagItem;
                        info.comparator = StoreUtils.getSortComparator(tagGroup, tagItem);
                    }
                }
                break;
            case SEARCH:
                // A search list needs the search text and always sorts by title.
                String search = intent.getStringExtra("searchString");
                if (search == null) {
                    Log.e("PUBLIS", "StoreContantsListActivity::checkIntentExtraParams intent extra search string is null. error end.");
                    return false;
                }
                else {
                    info.extraData = search;
                    info.comparator = StoreUtils.getSearchComparator(SearchView$SearchType.TITLE);
                }
                break;
            // Types other than these two are rejected, even though info.listCreateType has already
            // been set.
            default:
                return false;
            }
            return true;
        }
    }
    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The cast assumes the application class is PBApplication, which supplies every manager
        // handed to the view.
        PBApplication app = (PBApplication)getApplication();
        StoreViewBuilder.BuildViewInfo info = new StoreViewBuilder.BuildViewInfo(this,
                app.getDownloadManager(),
                app.getFileManager(),
                app.getDatabaseManager(),
                app.getPurchaseContentsManager(),
                app.getDownloadServiceManager(),
                app.getTaskManager(),
                app.getNetworkConnection(),
                app.getAccountManager(),
                app.getSyncManager());

        // Intentに従って動作
        if (!checkIntentExtras(intent, info)) {
            Log.e("PUBLIS", "StoreContantsListActivity::onCreate error end extra param is illegal.");
            // Calling finish() inside onCreate sends the activity straight to onDestroy, so
            // onResume and onPause, which use listView, do not run.
            this.finish();
            return;
        }

        // The cast relies on CONTENTS_LIST_VIEW_WITH_TITLE producing a StoreContentsListView.
        listView
        = (StoreContentsListView)StoreViewBuilder.getInstance().createView(StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW_WITH_TITLE, info);
        setContentView(listView);
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared current item that the store listeners set, so it does not outlive this
        // screen.
        StoreUtils.setCurrentItem((MGOnlineContentsListItem) null);
        listView = null;
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The view consumes back presses while it has its own history, and its goBack result
        // becomes the key event result.
        if(keyCode == KeyEvent.KEYCODE_BACK && listView.canGoBack() ) {
            return listView.goBack();
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        // Each lifecycle callback calls super first and then a view hook: pause calls onStopView,
        // restart calls onPauseView and resume calls onResumeView.
        listView.onStopView();
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    public void onRestart() {
        super.onRestart();
        listView.onPauseView();
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        listView.onResumeView();
    }
}
