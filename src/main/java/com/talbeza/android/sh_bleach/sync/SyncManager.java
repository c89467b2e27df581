/*
 * Coordinates background sync runs per SyncConfig$SyncType. requestStartSync passes SyncManager$3
 * to purchaseContentsManager.runOnContentsList, which checks conditions and starts a
 * SyncManager$SyncRunnable thread; the target's listener then records the time, reschedules and
 * notifies. Delayed starts come back through SyncManager$5 on a single-thread scheduler.
 * runningTasks, delayedFutures and lastSyncTimes are changed under this object's lock, and state
 * changes reach observers through postSyncNotify on the main thread.
 */
package com.talbeza.android.sh_bleach.sync;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.common.MGContentsManager$ContentsListOperationRunner;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SyncManager {
	private final static String LOG_TAG = "PUBLIS";

	/**
	 * The targets run only while this is false: cleared once the
	 * app has wired the manager, set again while MainActivity is paused.
	 */
	public volatile boolean suspended = true;

	/**
	 * Each post jumps ahead of messages already queued, so two notifications posted before the
	 * main thread runs are delivered newest first. Callers may hold the lock, because delivery
	 * takes it later.
	 */
	final void postSyncNotify(final SyncConfig$SyncType syncType, final SyncNotifyData$State state, final SyncNotifyData$Result result, final MGConnectionManager$MGResponse res) {
		mainHandler.postAtFrontOfQueue(new SyncManager$4(this, syncType, state, result, res));
	}

	public volatile String userId;
	public volatile MGFileManager fileManager;
	public volatile NetworkConnection networkConnection;
	public volatile MGAccountManager accountManager;
	public volatile MGPurchaseContentsManager purchaseContentsManager;
	public volatile MGDownloadManager downloadManager;
	public volatile MGDownloadServiceManager downloadServiceManager;
	public volatile MGDatabaseManager databaseManager;

	/**
	 * Set once by SyncManager$2 after the first finished contents list; until then preCheckCanSync
	 * refuses Wi-Fi-only and cancelable targets.
	 */
	public volatile boolean startUpDone = false;

	final Context context;
	/**
	 * Bound to the constructing thread's Looper, so the manager must be created on a thread that
	 * has one.
	 */
	final private Handler mainHandler = new Handler(); // UIスレッド上で実行させたい処理がある場合
	final SyncNotify notify = new SyncNotify();
	/**
	 * An entry exists from thread start in SyncManager$3 until it is removed by the target's
	 * listener, by cancelSync for an unstarted run, or by updateStatus for a run that threw.
	 */
	final HashMap<SyncConfig$SyncType, SyncManager$SyncTask> runningTasks = new HashMap<SyncConfig$SyncType, SyncManager$SyncTask>(SyncConfig.getTargetCount());
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new SyncManager$1(this));
	final HashMap<SyncConfig$SyncType, ScheduledFuture<Void>> delayedFutures = new HashMap<SyncConfig$SyncType, ScheduledFuture<Void>>(SyncConfig.getTargetCount());
	/**
	 * Milliseconds of the last successful run. The entry is missing before the first success and 0
	 * after resetSyncInterval, and both count as long past.
	 */
	final HashMap<SyncConfig$SyncType, Long> lastSyncTimes = new HashMap<SyncConfig$SyncType, Long>(SyncConfig.getTargetCount());

	/**
	 * テスト用: true の間はコンテンツ同期の再実行間隔を10秒にする。
	 */
	public static volatile boolean DEBUG_CONTENT_INTERVAL_IS_TEN_SECOND = false;

	public SyncManager(Context context) {
		this.context = context;
	}

	/**
	 * Only exclusive targets are requeued, with getRetryCount() as the delay in seconds. Example:
	 * retry count 600 and a last success 100 s ago give remainingSeconds(type, 600) = -100, so
	 * requestStartSyncDelayed keeps the 600 s delay.
	 */
	public final boolean scheduleIfNeeded(SyncConfig$SyncType syncType) {
		boolean ret = false;
		if (!isSupported(syncType)) {
			return ret;
		}
		SyncTargetBase target = SyncConfig.getTarget(syncType);
		if (target.isExclusive()) {
			//指定時間後に
			requestStartSyncDelayed(syncType, target.getRetryCount());
			ret = true;
		}
		return ret;
	}

	final SyncManager$SyncManagerRequestInterface requestInterface = new SyncManager$6(this);

	/**
	 * Refuses when there is no target, when a Wi-Fi-only or cancelable target is asked for before
	 * startUpDone, or when MGConnectionManager.isEnabled() is true. A refusal here arranges no
	 * retry.
	 */
	boolean preCheckCanSync(SyncConfig$SyncType syncType) {
		boolean ret = false;
		SyncTargetBase syncTarget = SyncConfig.getTarget(syncType);
		if (syncTarget == null) {
			Log.e(LOG_TAG, "SyncManager#preCheckCanSync() target=null");
		} else if ((syncTarget.isWifiOnly() || syncTarget.isCancelable()) && !startUpDone) {
			Log.e(LOG_TAG, "SyncManger#preCheckCanSync() not start up");
		} else if (MGConnectionManager.isEnabled()) {
			Log.e(LOG_TAG, "SyncManager#preCheckCanSync() offline=" + syncType);
		} else {
			ret = true;
		}

		return ret;
	}

	static final int SYNC_INTERVAL_UNLIMITED = 0;
	/**
	 * The interval check is skipped when ignoreInterval is set or no success is recorded. Example:
	 * retry count 600 and a last success 100 s ago leave 500 s, so the run is refused.
	 */
	boolean checkConditionCanSync(SyncConfig$SyncType syncType, boolean ignoreInterval) {
		boolean ret = false;
		SyncTargetBase syncTarget = SyncConfig.getTarget(syncType);
		if (!syncTarget.isReady()) {
			Log.e(LOG_TAG, "SyncManger#checkCoditionCanSync() target fail");
		} else if (!networkConnection.isNetworkConnected(context)) {
			Log.e(LOG_TAG, "SyncManger#checkCoditionCanSync() network fail");
		} else if (!ignoreInterval && lastSyncTimes.get(syncType) != null
				&& remainingSeconds(syncType, SYNC_INTERVAL_UNLIMITED) > 0) {
			Log.e(LOG_TAG, "SyncManger#checkCoditionCanSync() interval fail");
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * @return	次回同期までの経過時間を秒で返す
	 */
	int remainingSeconds(SyncConfig$SyncType syncType, int remaining) {
		Long lastSyncTimeObj = lastSyncTimes.get(syncType);
		long lastSyncTime = lastSyncTimeObj == null ? 0 : lastSyncTimeObj;
		long interval = SyncConfig.getTarget(syncType).getRetryCount() * 1000L;
		// Seconds until the retry interval, shortened by the given remaining seconds, has passed
		// since the last success; division truncates toward zero. Example: last success 100 s ago,
		// retry count 600 and remaining 0 give (600000 - 100000) / 1000 = 500.
		return (int) ((lastSyncTime + interval - (remaining * 1000) - System.currentTimeMillis()) / 1000);
	}

	/**
	 * Callers check that an entry exists. The entry is dropped only if cancel succeeds, so one
	 * that already fired stays until SyncManager$5$1 removes it or a new schedule replaces it.
	 */
	private boolean cancelDelayed(SyncConfig$SyncType syncType) {
		ScheduledFuture<Void> future = delayedFutures.get(syncType);
		boolean ret = future.cancel(true);
		if (ret) {
			delayedFutures.remove(syncType);
		}
		return ret;
	}

	private static boolean isSupported(SyncConfig$SyncType syncType) {
		return SyncConfig.getTarget(syncType) != null;
	}

	/**
	 * A pending start for the type is cancelled first; if that cancel fails, the new request is
	 * refused.
	 */
	public final synchronized SyncManager$RequestSyncDelayedResult requestStartSyncDelayed(final SyncConfig$SyncType syncType, final int delay) {
		if (!isSupported(syncType)) {
			Log.e(LOG_TAG, "SyncManager#requestStartSyncDelayed() not supported this type=" + syncType);
			return SyncManager$RequestSyncDelayedResult.RESULT_NG_NOT_SUPPORTED;
		}
		ScheduledFuture<Void> future = delayedFutures.get(syncType);
		if (future != null && future.getDelay(TimeUnit.MILLISECONDS) > 0) {
			//2件以上の遅延実行はサポートしない
			if (!cancelDelayed(syncType)) {
				Log.e(LOG_TAG, "SyncManager#requestStartSyncDelayed() cancel error");
				return SyncManager$RequestSyncDelayedResult.RESULT_ALREDY_STARTED;
			}
		}
		// remaining is the interval left minus delay; if it still exceeds delay, it becomes the
		// wait. Example: delay 0 with 500 s left gives a 500 s wait; with no recorded success
		// remaining is negative and delay is used.
		int remaining = remainingSeconds(syncType, delay);
		int delaySeconds = delay;
		if (remaining > 0 && (remaining - delay) > 0) {
			delaySeconds = remaining;
		}
		ScheduledFuture schedule = scheduler.schedule(new SyncManager$5(this, syncType), delaySeconds, TimeUnit.SECONDS);
		delayedFutures.put(syncType, schedule);
		return SyncManager$RequestSyncDelayedResult.RESULT_OK;
	}

	/**
	 * The reset makes remainingSeconds negative, so the given delay is used as is, unless the type
	 * is running.
	 */
	public final synchronized SyncManager$RequestSyncDelayedResult requestStartSyncExactly_for_test(SyncConfig$SyncType syncType, int delay) {
		// テスト用: 前回同期からの間隔を無視し、指定秒数後に同期する
		resetSyncInterval(syncType);
		return requestStartSyncDelayed(syncType, delay);
	}

	/**
	 * Returns true for any supported type even if the run is refused later; the outcome arrives
	 * only as notifications.
	 */
	public final boolean requestStartSync(final SyncConfig$SyncType syncType) {
		if (!isSupported(syncType)) {
			Log.e(LOG_TAG, "SyncManager#requestStartSync() not supported this type=" + syncType);
			return false;
		}
		MGPurchaseContentsManager contentsManager = purchaseContentsManager;
		MGContentsManager$ContentsListOperationRunner ops;
		ops = new SyncManager$3(this, syncType);
		contentsManager.runOnContentsList(ops);
		return true;
	}

	/**
	 * Runs once per supported type, so a target that serves several types is initialized once for
	 * each. Call it after the public fields are set.
	 */
	public final void startAllTargets() {
		for (SyncConfig$SyncType syncType: SyncConfig$SyncType.values()) {
			SyncTargetBase target = SyncConfig.getTarget(syncType);
			if (target == null) {
				continue;
			}
			target.initialize(fileManager, purchaseContentsManager, databaseManager, accountManager, networkConnection, downloadManager, downloadServiceManager, this/*INTERFACE*/, userId);
		}
	}

	public final synchronized void addObserver(Observer observer) {
		notify.addObserver(observer);
	}

	public final synchronized void addObserverForType(Observer observer, SyncConfig$SyncType type) {
		notify.addObserverForType(observer, type);
	}

	public final synchronized void removeObserver(Observer observer) {
		notify.removeObserver(observer);
	}

	public final synchronized void removeObserverForType(Observer observer, SyncConfig$SyncType type) {
		notify.removeObserverForType(observer, type);
	}

	public final synchronized boolean isRunning(SyncConfig$SyncType syncType) {
		return runningTasks.containsKey(syncType);
	}

	/**
	 * 指定タイプの同期が成功したことがあるか（同期間隔のリセット後は未同期とみなす）
	 */
	public final synchronized boolean isSynced(SyncConfig$SyncType syncType) {
		Long lastSyncTime = lastSyncTimes.get(syncType);
		return lastSyncTime != null && lastSyncTime.longValue() != 0L;
	}

	/**
	 * タイプ指定でObserverの登録と同期要求を行う
	 */
	public final boolean requestStartSyncWithObserver(SyncConfig$SyncType syncType, Observer observer) {
		if (!isSupported(syncType)) {
			Log.e(LOG_TAG, "SyncManager#requestStartSyncAndAddObserver() not supported this type=" + syncType);
			return false;
		}
		addObserverForType(observer, syncType);
		return requestStartSync(syncType);
	}

	/**
	 * Re-evaluates the running tasks: a task whose thread ended by throwing never reaches its
	 * listener, so it is dropped here and its end is notified as RESULT_NG, as the listener would.
	 */
	public final synchronized void updateStatus() {
		// Iterates a copy of the keys because entries are removed inside the loop.
		for (SyncConfig$SyncType syncType : new ArrayList<SyncConfig$SyncType>(runningTasks.keySet())) {
			FutureTask<Void> future = runningTasks.get(syncType).future;
			if (!future.isDone() || future.isCancelled()) {
				continue;
			}
			try {
				// get() returns at once because the future is done; a normal return leaves the
				// entry for the target's listener to remove.
				future.get();
			} catch (ExecutionException e) {
				runningTasks.remove(syncType);
				scheduleIfNeeded(syncType);
				postSyncNotify(syncType, SyncNotifyData$State.SYNC_END, SyncNotifyData$Result.RESULT_NG, null);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * 全てのタイプの同期をキャンセルする
	 */
	public final synchronized void cancelAll() {
		for (SyncConfig$SyncType syncType: SyncConfig$SyncType.values()) {
			cancelSync(syncType);
		}
	}

	// 待機中の同期をキャンセルする
	public final synchronized void cancelSync(SyncConfig$SyncType syncType) {
		// cancel(true) interrupts the run thread, and stopRequested lets a target polling
		// isStopRequested end early. A started run keeps its entry until its listener reports the
		// end.
		if (isRunning(syncType)) {
			// 既に実行中
			SyncManager$SyncTask request = runningTasks.get(syncType);
			request.future.cancel(true);
			request.stopRequested = true;
			// An unstarted run will never notify, so its START and END are posted here and its
			// entry removed.
			if (!request.runnable.hasStarted()) {
				// タスクがキューから削除されるだけ。
				postSyncNotify(syncType, SyncNotifyData$State.SYNC_START,
						SyncNotifyData$Result.RESULT_OK, null);
				runningTasks.remove(syncType);
				scheduleIfNeeded(syncType);
				postSyncNotify(syncType, SyncNotifyData$State.SYNC_END,
						SyncNotifyData$Result.RESULT_NG_BADCONDITION, null);
			}
		} else if (delayedFutures.containsKey(syncType)) {
			// 遅延実行対象のものの場合
			cancelDelayed(syncType);
		}

		return ;
	}

	/**
	 * 最後の同期時間をリセットして、(条件のみ満たせば)すぐに同期が行える状態にする。
	 */
	public final synchronized boolean resetSyncInterval(SyncConfig$SyncType syncType) {
		if (!isSupported(syncType)) {
			return true;
		}
		if (isRunning(syncType)) {
			return false;
		}
		// 0 makes remainingSeconds negative and isSynced false, so the next request passes the
		// interval check.
		lastSyncTimes.put(syncType, 0L);
		// 初期化 --> 今すぐできる状態にする
		SyncTargetBase target = SyncConfig.getTarget(syncType);
		if (target.isAlwaysRun()) {
		}
		return true;
	}



}
