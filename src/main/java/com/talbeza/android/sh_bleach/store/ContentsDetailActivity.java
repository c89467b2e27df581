/*
 * Shows the store's detail screen for the content ID in the launching intent, building the view
 * through StoreViewBuilder from the application's shared managers. Without an ID the activity
 * finishes at once. Otherwise it passes pause and resume on to the view and handles the back key
 * for purchasable items.
 */
package com.talbeza.android.sh_bleach.store;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager;

public class ContentsDetailActivity extends CustomActivity {
	
	/** コンテンツID */
	private String										contentId				= null;
	private ContentsDetailView							detailView;
	private MGDatabaseManager							databaseManager;
	private MGDownloadServiceManager					downloadServiceManager	= null;
	private MGFileManager								fileManager;
	private MGPurchaseContentsManager					purchaseManager;
	private MGDownloadManager							downloadManager;
	private MGTaskManager								taskManager;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = this.getIntent();
		// The ID is read first because the screen cannot be built without it.
		contentId = intent.getStringExtra("contentId");
		
		if (contentId == null) {
			Log.e("PUBLIS", "ContentsDetailActivity::onCreate() finish because receiving invalid contentId");
			finish();
			// Returning right after finish skips all view setup.
			return;
		}
		
		PBApplication app = (PBApplication) getApplication();
		databaseManager = app.getDatabaseManager();
		downloadServiceManager = app.getDownloadServiceManager();
		fileManager = app.getFileManager();
		purchaseManager = app.getPurchaseContentsManager();
		downloadManager = app.getDownloadManager();
		taskManager = app.getTaskManager();
		
		StoreViewBuilder.BuildViewInfo info = new StoreViewBuilder.BuildViewInfo(this, downloadManager, fileManager, databaseManager, purchaseManager, downloadServiceManager, taskManager, app
				.getNetworkConnection(), app.getAccountManager(), app.getSyncManager());
		// The content ID reaches the builder as the info label.
		info.label = contentId;
		detailView = (ContentsDetailView) StoreViewBuilder.getInstance().createView(StoreConfig$StoreScreenType.CONTENTS_DETAIL_VIEW, info);
		
		this.setContentView(detailView);
		detailView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// バックキー押下の場合、
			// 課金済みかどうかで処理を切り分ける。
			MGOnlineContentsListItem onlineItem = MGPurchaseContentsManager.getOnlineItem(contentId);
			// For a purchasable item the purchase info is logged and the detail view's pending
			// updates are dropped before the screen goes back.
			if (onlineItem != null && onlineItem.isPurchasable()) {
				StoreUtils.showPurchaseInfo(onlineItem);
				ContentsDetailView.DetailHandler.handleBackKey(detailView.handler);
			}
		}
		
		// The key is always passed on, so back keeps its usual effect after the purchase handling.
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// The view is paused and resumed in step with the activity.
		detailView.onPauseView();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		detailView.onResumeView();
	}
}
