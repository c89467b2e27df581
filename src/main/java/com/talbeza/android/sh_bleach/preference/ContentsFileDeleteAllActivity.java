/*
 * Blocking screen shown while all content files are deleted. onCreate shows a progress dialog,
 * registers the finish receiver and starts the deletion service; the receiver later closes the
 * dialog and the activity. Back navigation is disabled, so the user cannot leave before deletion
 * ends.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.util.ContentsFileDeleteAllIntentService;

public class ContentsFileDeleteAllActivity extends CustomActivity {
	MGDialogManager dialogManager;

	private BroadcastReceiver finishReceiver;

	@Override
	protected final void navigateBack() {
	}
	
	@Override
	public void onBackPressed() {
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dialogManager = new MGDialogManager(this);
		dialogManager.showProgressDialog(null, getString(R.string.content_delete_all_progress), true);
		
		// コンテンツ削除終了後に、最終処理
		IntentFilter filter = new IntentFilter();
		filter.addAction("ContentsFileDeleteAllIntentServiceFinish");
		finishReceiver = new ContentsFileDeleteAllActivity$1(this);
		
		// The receiver is registered before the service starts, so an early finish broadcast is
		// not missed.
		registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	    Intent intent = new Intent(this, ContentsFileDeleteAllIntentService.class);
	    startService(intent);
	}
	
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(finishReceiver);
		
		super.onDestroy();
	}
	
}
