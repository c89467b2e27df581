/*
 * Carries out account sign-in and sign-out when notified with an Integer: 1 runs signIn and 2 runs
 * signOut. Each path saves a process state before and after its work, and the helper observers
 * read it through getProcessState to decide whether to stay registered. signIn stops auto update,
 * clears stored ETags and arranges a sign-in toast. signOut clears contents and bookshelf data,
 * resets both sync intervals and registers a main-shelf sync observer; with a live context, it
 * also starts the content-deletion activity and listens for its finish broadcast.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_bleach.bookshelf.BookshelfDB;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.SyncManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class AccountAuthEventObserver implements Observer {

	/**
	 * Holds the application context weakly so this observer does not keep it reachable; read it
	 * only through getLiveContext.
	 */
	private final WeakReference<Context> contextRef;
	NetworkConnection networkConnection;

	final SyncManager syncManager;
	final MGPurchaseContentsManager purchaseContentsManager;

	public AccountAuthEventObserver(Context context, NetworkConnection nwConnect, SyncManager syncManager,
			MGPurchaseContentsManager purchaseContentsManager) {
		networkConnection = nwConnect;
		this.syncManager = syncManager;
		this.purchaseContentsManager = purchaseContentsManager;
		Context applicationContext = context.getApplicationContext();
		contextRef = new WeakReference<Context>(applicationContext);
	}

	/**
	 * An absent key yields ordinal 3, FINISHED_SIGNOUT_PROCESS; a stored value outside 0 to 3
	 * makes fromOrdinal throw IllegalArgumentException.
	 */
	public static AccountAuthEventObserver$ProcessState getProcessState() {
		// デフォルトは処理が終了している状態。
		int processState = Config.getInstance().getInteger("AccountAuthProcessMediatorState",
				Integer.valueOf(AccountAuthEventObserver$ProcessState.FINISHED_SIGNOUT_PROCESS.ordinal()));
		return AccountAuthEventObserver$ProcessState.fromOrdinal(processState);
	}

	/**
	 * Writes to disk on every call; a failed save is only logged, and the caller carries on as
	 * normal.
	 */
	private static void saveProcessState(AccountAuthEventObserver$ProcessState processState) {
		Config config = Config.getInstance();
		config.putValue("AccountAuthProcessMediatorState", Integer.valueOf(processState.ordinal()));

		try {
			config.save();
		} catch (FileNotFoundException e) {
			logError(e);
		} catch (IOException e) {
			logError(e);
		}
	}

	private static void logError(Exception e) {
		Log.e("PUBLIS", e.getClass().getName() + ":" + ((e.getMessage() == null) ? "" : e.getMessage()));
		e.printStackTrace();
	}

	/**
	 * Returns null once the context has been collected or its reference enqueued; callers skip all
	 * context work on null.
	 */
	final Context getLiveContext() {
		Context context = contextRef.get();

		if (context == null || contextRef.isEnqueued())
			context = null;

		return context;
	}

	/**
	 * サインイン処理完了時の処理。<br>
	 * サインイン後に発生すべきイベントを処理する。
	 */
	public final void signIn() {
		// If the work between the two saves is interrupted, the stored state stays
		// STARTED_SIGNIN_PROCESS.
		saveProcessState(AccountAuthEventObserver$ProcessState.STARTED_SIGNIN_PROCESS);

		// 自動更新を停止させる
		purchaseContentsManager.networkConnection.setAutoUpdate(false);
		// Etagを破棄する。
		MGConnectionManager.clearEtagStore();

		// The content-sync observer unregisters on any notification that finds a stored state
		// other than this one.
		saveProcessState(AccountAuthEventObserver$ProcessState.FINISHED_SIGNIN_PROCESS);

		// サインイン後の通信処理を感知してToastで通知する。
		final AccountAuthEventObserver$SignInEventIndicator signInEventIndicator = new AccountAuthEventObserver$SignInEventIndicator(
				this, purchaseContentsManager);
		// If a list update is already busy the message is shown now; otherwise the observer shows
		// it when an update reports finished.
		if (signInEventIndicator.contentsManager.isContentsListUpdateBusy())
			signInEventIndicator.showSignInMessage();
		else
			signInEventIndicator.contentsManager
					.addObserver(new AccountAuthEventObserver$SignInEventIndicator$1(signInEventIndicator));
	}

	public final void signOut() {
		saveProcessState(AccountAuthEventObserver$ProcessState.STARTED_SIGNOUT_PROCESS);
		purchaseContentsManager.resetContentsListDatabase();
		BookshelfDB.clearDatabase();
		BookshelfDB.resetShelves();

		syncManager.resetSyncInterval(SyncConfig$SyncType.CONTENT);
		syncManager.resetSyncInterval(SyncConfig$SyncType.MAIN_SHELF);

		saveProcessState(AccountAuthEventObserver$ProcessState.FINISHED_SIGNOUT_PROCESS);
		// サインアウト後に発生すべきイベントを登録する。
		purchaseContentsManager.addObserver(new AccountAuthEventObserver$1(this));

		MGDialogManager.cancelAllDialogs();

		// Without a live context, no finish receiver is registered and the deletion activity is
		// not started.
		Context context = getLiveContext();
		if (context != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("ContentsFileDeleteAllIntentServiceFinish");

			// コンテンツ削除終了後に、最終処理
			context.registerReceiver(new AccountAuthEventObserver$2(this), filter, Context.RECEIVER_NOT_EXPORTED);

			// NEW_TASK is required to start an activity from the application context; SINGLE_TOP
			// reuses the activity when it is already on top.
			Intent i = new Intent(context, ContentsFileDeleteAllActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			context.startActivity(i);
		}
	}

	@Override
	public void finalize() throws Throwable {
		this.networkConnection = null;
		super.finalize();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Null and non-Integer data are ignored, as are integers other than 1 and 2.
		if (!(data instanceof Integer)) {
			return;
		}
		int cmd = Integer.parseInt(data.toString());
		if (cmd == 1) {
			signIn();
			return;
		}
		if (cmd == 2) {
			signOut();
		}
	}
}
