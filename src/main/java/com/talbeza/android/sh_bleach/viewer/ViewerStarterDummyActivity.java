/*
 * Bridges startViewer and the real viewer: on each resume it reads the content ID and viewer
 * extras from its launch intent, looks up the online item, writes those extras into the item's
 * bundle and, 350 ms later, calls openContentWithSync and finishes itself. Back presses are
 * ignored, and onPause cancels the pending open, so it only runs while the activity stays in
 * front.
 */
package com.talbeza.android.sh_bleach.viewer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.util.WindowUtil;

/**
 * ViewerStarterから起動され、少し待ってから作品をビューワで開き、自身を終了するダミーActivity。
 */
public class ViewerStarterDummyActivity extends CustomActivity {

    /**
     * Bound to the looper of the thread that constructs the activity, so the delayed open runs
     * there; onPause clears its queue.
     */
    private final Handler handler = new Handler();
    
    /* (非 Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // なにもしない。
    }

    /* (非 Javadoc)
     * @see com.talbeza.android.sh_bleach.app.CustomActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtil.configureWindow(getWindow(), true);
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        // 未実行のオープン処理を取り消す。onResumeで再度予約される。
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }
    
    /* (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        // This runs on every resume; onPause drops an open not yet run, so one open stays scheduled.
        super.onResume();

        PBApplication myapp = (PBApplication) getApplication();
        final MGDatabaseManager databaseManager = myapp.getDatabaseManager();
        final MGContentsManager contentsManager = myapp.getPurchaseContentsManager();
        final SyncManager syncManager = myapp.getSyncManager();

        Intent intent = getIntent();
        // Each missing piece, whether intent, CONTENT_ID, online item or extras bundle, finishes
        // the activity at once with nothing opened.
        if (intent == null) {
            ViewerStarterDummyActivity.this.finish();
            return;
        }
        String contentId = intent.getStringExtra("CONTENT_ID");
        if (contentId == null) {
            ViewerStarterDummyActivity.this.finish();
            return;
        }
        // The item is looked up by content ID through a static call on MGContentsManager, not
        // through the contentsManager fetched above.
        MGOnlineContentsListItem item1 = MGContentsManager.getOnlineItem(contentId);
        
        final MGOnlineContentsListItem item = item1;
        if (item == null) {
            ViewerStarterDummyActivity.this.finish();
            return;
        }
        
        Bundle extraInfo = item.getExtras();
        if (extraInfo == null) {
            ViewerStarterDummyActivity.this.finish();
            return;            
        }
        // viewerを開くときの他情報も取得を更新する
        extraInfo.putBoolean("isLookInside", intent.getBooleanExtra("isLookInside", false));
        extraInfo.putBoolean("IsStreaming", intent.getBooleanExtra("IsStreaming", false));
        
        extraInfo.putString("START_INDEX", intent.getStringExtra("START_INDEX"));
        extraInfo.putInt("START_POS", intent.getIntExtra("START_POS", -1));

        // 350ms後に作品を開き、本Activityをfinishする
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewerStarter.openContentWithSync(ViewerStarterDummyActivity.this, item, databaseManager, contentsManager, syncManager);
                // finish runs right after openContentWithSync returns; for a novel whose fonts
                // still need downloading, the viewer starts later from the download callback.
                ViewerStarterDummyActivity.this.finish();
            }
        }, 350);
    }
}
