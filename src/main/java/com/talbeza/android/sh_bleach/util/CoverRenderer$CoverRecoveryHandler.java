/*
 * Acts as a watchdog for cover downloads. While a cover is loading, a delayed message carrying the
 * item is posted. If it fires after 60 seconds and the item is still loading, the loading flag is
 * cleared, so the next render can request the cover again.
 */
package com.talbeza.android.sh_bleach.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

class CoverRenderer$CoverRecoveryHandler extends Handler {

	/** カバー画像の読み込み待ち受けを行う時間 60s **/
	private static final long COVER_WAIT_TIME_MS = 60 * 1000;

	final CoverRenderer renderer;
	
	/**
	 * CoverRenderer cancels the timer with the literal 1, which equals this code.
	 */
	private final int MESSAGE_WHAT = 0x01;
	
	CoverRenderer$CoverRecoveryHandler(CoverRenderer renderer) {
		this.renderer = renderer;
	}
	
	/**
	 * 復旧用のメッセージを投函する (投函済みの場合は何もしない)
	 */
	void startRecoveryTimer(MGOnlineContentsListItem item) {
		// The guard tests the message code, not the item, so only one timer is pending at a time;
		// a second item that starts loading meanwhile gets no timer of its own.
		if (!hasMessages(MESSAGE_WHAT)) {
			sendMessageDelayed(Message.obtain(this, MESSAGE_WHAT, item), COVER_WAIT_TIME_MS);
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_WHAT:
			MGOnlineContentsListItem item = (MGOnlineContentsListItem) msg.obj;
			Log.e("PUBLIS",
					"CoverRecoveryHandler::cover downloading timer is expired!! cid="
							+ item.contentsId);
			if ((item != null) && (item.isCoverLoading() == true)) {
				// カバー画像取得中の状態を解除する
				item.setCoverLoading(false);
			}
			break;
		default:
			break;
		}
	}
	
}
