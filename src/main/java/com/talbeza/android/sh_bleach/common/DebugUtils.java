/*
 * Gives debug-only hooks that do nothing until enable() is called. print shows a message in the
 * DebugWindow overlay, and handleKeyEvent lets the volume keys toggle that overlay or start a
 * contents list fetch. Both rely on DebugWindow.create having run first. The overlay's visible
 * flag and views are shared with DebugWindow through package-private fields.
 */
package com.talbeza.android.sh_bleach.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

public class DebugUtils {

	/**
	 * Only ever set to true, by enable(); nothing here turns it back off.
	 */
	private static boolean enabled = false;
	public static String defaultMessage = "Error";

	@SuppressWarnings("unused")
	private DebugUtils() { }

	public static void enable() {
		enabled = true;
	}

	// DebugUtils.enabledがfalseのときには何も処理しない
	public static void print(String message) {
		if (enabled) {
			String text;
			// A null message falls back to defaultMessage.
			if(message == null) {
				text = defaultMessage;
			} else {
				text = message;
			}
			// Posted to the main looper because the overlay's views may only be touched on the UI
			// thread, which lets print be called from any thread.
			new Handler(Looper.getMainLooper()).post(new Runnable(){
				public final void run() {
					DebugWindow.getInstance().showServerResponse(text);
				}
			});
		}
	}

	/*
	 * 音量アップキーでデバッグウィンドウの表示を切り替え、音量ダウンキーでlist.jsonの取得を開始する。
	 * キーを離したとき(ACTION_UP)のみ処理する。
	 */
	public static boolean handleKeyEvent(Activity activity, MGPurchaseContentsManager contentsManager,
			NetworkConnection networkConnection, KeyEvent event) {
		boolean ret = false;
		if (DebugUtils.enabled) {
			// Volume-up is only claimed when the window exists; otherwise the event falls through
			// and the method returns false.
			if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && DebugWindow.getInstance() != null) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					DebugWindow debugWindow = DebugWindow.getInstance();
					// removeView and addView are paired with the visible flag so the same view is
					// never added or removed twice.
					if(debugWindow.visible) {
						debugWindow.windowManager.removeView(debugWindow.rootView);
						debugWindow.visible = false;
					} else {
						debugWindow.windowManager.addView(debugWindow.rootView, debugWindow.layoutParams);
						debugWindow.visible = true;
					}
				}
				// True is returned for both press and release so the caller can treat the whole
				// key stroke as handled.
				ret = true;
			} else if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					// If a fetch is already in progress, the method only shows a toast and returns
					// true.
					if (contentsManager.isContentsListUpdateBusy()) {
						Toast.makeText(activity, "list.jsonは取得中です", Toast.LENGTH_SHORT).show();
						return true;
					}
					networkConnection.setAutoUpdate(false);
					networkConnection.updateContentsIfNeeded();
					Toast.makeText(activity, "list.json取得を開始しました", Toast.LENGTH_SHORT).show();
				}
				ret = true;
			}
		}
		return ret;
	}
}
