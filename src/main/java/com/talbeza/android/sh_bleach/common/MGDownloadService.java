/*
 * Runs a background download service: clients hand it content download requests over a binder
 * interface, it queues them, a worker thread fetches the files, and the service posts status-bar
 * notifications for progress and results. Requests that cannot start yet wait in pendingRequests,
 * while JarDownloader holds the active queue; a network observer moves waiting requests into that
 * queue when a connection comes up. All queue state is guarded by one shared lock object, and the
 * worker reports progress and results back through the service to the registered
 * IMGDownloadManager callback and to notifications. Once queued, running and finished items add up
 * to five, the service switches to a "finishing" mode in which per-request notifications are
 * replaced by a few summary notifications. A repeating alarm restarts the service every three
 * minutes so idle checks run, and a partial wake lock is held while accepted downloads remain.
 */
package com.talbeza.android.sh_bleach.common;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_bleach.IMGDownloadManager;
import com.talbeza.android.sh_bleach.IMGDownloadService;
import com.talbeza.android.sh_bleach.IMGDownloadService$Stub;
import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.main.ToMainActivityAndOtherTranslatorActivity;
import com.talbeza.android.sh_bleach.util.NotificationManagerWrapper;
import com.talbeza.android.util.MDUtils$NoSpaceLeftOnDeviceException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as both a bound and a started service. Binding returns the stub that accepts requests.
 * Start commands decide between foreground and an idle shutdown check.
 */
public class MGDownloadService extends Service {

    /**
     * The four managers are shared objects taken from the application in onCreate, so they stay
     * null until the service is created.
     */
    MGFileManager fileManager = null;
    MGDatabaseManager databaseManager = null;
    MGPurchaseContentsManager purchaseManager = null;
    JarDownloader jarDownloader = null;
    private NetworkConnection networkConnection = null;

    /**
     * Shared monitor for pendingRequests, callback, finishing and the downloader's queue;
     * JarDownloader's queue methods synchronize on this same object, so binder threads and the
     * worker thread see one consistent state.
     */
    final Object lock = new Object();
    
    /**
     * Last callback handed in by a client. Each addDownload, fetchDownloadList or
     * fetchCompletedList call replaces it, and onUnbind clears it when work remains. While null,
     * results only appear as notifications.
     */
    IMGDownloadManager callback = null;
    /**
     * Requests not yet handed to the downloader, kept in order: ensureDownloaderRunning drains
     * from index 0, and retries are inserted at the head by enqueueRequest.
     */
    final ArrayList<JarRequestParam> pendingRequests = new ArrayList<JarRequestParam>();
    /**
     * Switches per-request notifications to the summary ids. The only assignment sets it to true,
     * so once set it stays set for the life of this service instance.
     */
    boolean finishing = false;
    
    /**
     * Null whenever no wake lock is held; acquireWakeLock and releaseWakeLock rely on that to
     * avoid double acquire or release.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Next notification id to hand out. It is persisted as LAST_NOTIFY_ID on unbind and reloaded
     * in onCreate. Id 1 is reserved for cancellation results, so the value never restarts below 2.
     */
    int nextNotifyId = 1;

    /**
     * Single stub instance returned for every bind, so all clients share the same queues.
     */
    private final IMGDownloadService$Stub binder = new DownloadServiceStub(this);

    /**
     * Registered with the network connection in onCreate and removed in onDestroy.
     */
    private final Observer observer = new DownloadServiceObserver(this);

    /** ダウンロード完了後に表示した「ダウンロード完了通知」 */
    private static final ArrayList<FinishedNotificationInfo> finishedNotifications =
            new ArrayList<FinishedNotificationInfo>();

    /** ダウンロード中(未完了)の一覧を表示する通知 */
    int downloadNotifyId = 0;

    /** ダウンロード中(プログレス%を表示する) 通知 */
    int progressNotifyId = 0;

    /** 成功通知(まとめ表示) */
    int lowSuccessNotifyId = 0;

    /** エラー通知(まとめ表示) */
    int lowErrorNotifyId = 0;

    /** キャンセル通知(まとめ表示) */
    int lowCancelNotifyId = 0;
    /** Notificationのラッパー */
    NotificationManagerWrapper notificationWrapper;

    /** アラームメッセージの定数 */
    private static final String ACTION_ALERM = "MGDownloadServiceALERM";

    /**
     * Action of the intent from createRemoveNotificationIntent; onStartCommand treats it like the
     * alarm: no foreground start, only an idle check.
     */
    private static final String ACTION_REMOVE_UNNECESSARY_NOTIFICATION =
            "MGDownloadServiceREMOVE_UNNECESSARY_NOTIFICATION";

    /** 最新ファイル一覧のフォーマット用 */
    private static final int NAMES_COUNT = 3;

    /** 通知IDを渡すクエリパラメータ名 */
    static final String CATEGORY_ID = "MGDownloadServiceNotifyId";

    /** 通知IDを指定しない場合の値 */
    private static final int NOTIFY_ID_NONE = -1;

    /** 通知IDのパラメータがあれば、その完了通知の情報を破棄してtrueを返す。 */
    private static boolean handleNotifyDelete(Intent intent) {
        // Reports whether an id parameter was found and handled; intents without data or without
        // the parameter leave the finished list alone.
        boolean result = false;
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                // The parameter is appended by buildNotifyUri and by the delete intent built in
                // showResultNotification, for example "?MGDownloadServiceNotifyId=12".
                String param = data.getQueryParameter(CATEGORY_ID);
                if (param != null) {
                    int id = -1;
                    try {
                        // A non-numeric value is logged and false is returned without touching the
                        // finished list.
                        id = Integer.parseInt(param);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return result;
                    }
                    // Dropping the record means a later switch to finishing mode will not replay
                    // this dismissed notification into the summaries.
                    removeFinishedById(id);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Forwards progress to the client under the lock so the callback cannot be swapped mid-call; a
     * RemoteException is only logged, so a failed remote call never stops the download thread.
     */
    final void reportDownloadState(final String key, final int count) {
        synchronized (lock) {
            if (this.callback != null) {
                try {
                    this.callback.setDownloadState(key, count);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same pattern as reportDownloadState, for final results; a null callback silently drops the
     * result.
     */
    private void reportResult(final String key, final int result, final String name) {
        synchronized (lock) {
            if (this.callback != null) {
                try {
                    this.callback.reportDownloadResult(key, result, name);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fires every 180000 ms (three minutes), first one three minutes from now, waking the device;
     * each firing reaches onStartCommand with ACTION_ALERM, which only runs the idle check.
     */
    private synchronized void scheduleAlarm() {
        AlarmManager manager = (AlarmManager)getSystemService(ALARM_SERVICE);
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 180000L, 180000L, createAlarmIntent());
    }
    
    /**
     * AlarmManager matches pending intents by intent equality, which includes the action, so the
     * action-less service intent is a different entry from the alarm intent and is canceled
     * separately.
     */
    private synchronized void cancelAlarm() {
        AlarmManager manager = (AlarmManager)getSystemService(ALARM_SERVICE);
        manager.cancel(createAlarmIntent());
        
        Intent intent = new Intent();
        intent.setClass(this, MGDownloadService.class);
        PendingIntent cancelIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        manager.cancel(cancelIntent);
    }
    
    /**
     * The same class, action and request code 0 yield an equal PendingIntent each time, which is
     * what lets cancelAlarm find the one scheduleAlarm set.
     */
    private PendingIntent createAlarmIntent() {
        Intent wakeIntent = new Intent();
        wakeIntent.setClass(this, MGDownloadService.class);
        wakeIntent.setAction(ACTION_ALERM);
        return PendingIntent.getService(this, 0, wakeIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    private static boolean isAlarmIntent(Intent intent) {
        // Null intents and intents without an action are not alarm intents.
        return intent != null && intent.getAction() != null && intent.getAction().equals(ACTION_ALERM);
    }

    /**
     * Acquires only when none is held, so repeated calls from dispatchRequest keep a single lock
     * that one releaseWakeLock undoes.
     */
    final synchronized void acquireWakeLock() {
        if (this.wakeLock == null) {
            PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off; the package name is
            // only the lock's tag.
            this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName());
            this.wakeLock.acquire();
        }
    }

    /**
     * Nulling the field after release lets the next acquireWakeLock create a fresh lock.
     */
    private synchronized void releaseWakeLock() {
        if (this.wakeLock != null) {
            this.wakeLock.release();
            this.wakeLock = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client receives the same stub, backed by this service's state.
        return this.binder;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // These managers must be set before the network observer is added, because the observer
        // can call ensureDownloaderRunning, which builds downloaders that use fileManager.
        this.fileManager = ((PBApplication)getApplication()).getFileManager();
        this.databaseManager = ((PBApplication)getApplication()).getDatabaseManager();
        this.purchaseManager = ((PBApplication)getApplication()).getPurchaseContentsManager();
        this.networkConnection = ((PBApplication)getApplication()).getNetworkConnection();
        this.notificationWrapper = new NotificationManagerWrapper(this);
        // The observer reacts to connection events by moving pending requests into the downloader.
        this.networkConnection.addObserver(this.observer);
        // The stored id is reduced modulo 1024 to keep ids small; a stored 1025 becomes 1, and the
        // next check lifts that to 2.
        this.nextNotifyId = Config.getInstance().getInteger("LAST_NOTIFY_ID", new Integer(1)).intValue() % 1024;
        // 0 and 1 are skipped; 1 is the fixed id used for cancellation results in
        // notifyDownloadFinished.
        if (this.nextNotifyId == 0 || this.nextNotifyId == 1) {
            this.nextNotifyId = 2;
        }

        // Removes notifications whose ids an earlier instance saved, such as progress
        // notifications left showing when it stopped.
        clearStoredNotifications();
        
        // The alarm is scheduled for every created instance and canceled in shutdown and
        // onDestroy.
        scheduleAlarm();
    }

    /** 保存しておいた通知IDの通知をすべて解除し、保存内容を空にする。 */
    private void clearStoredNotifications() {
        // Ids come from Config, so this also covers notifications posted by a previous service
        // instance.
        ArrayList<Integer> savedIds = loadNotificationIds();
        Iterator<Integer> iterator = savedIds.iterator();
        while (iterator.hasNext()) {
            int id = iterator.next();
            this.notificationWrapper.cancelNotification(id);
        }
        // An empty list is saved rather than leaving the key alone, so the same ids are not
        // canceled again on the next start.
        saveNotificationIds(new ArrayList<Integer>());
    }

    /**
     * Returns an empty list when nothing is stored, so callers can add to the result and save it
     * back without a null check.
     */
    static ArrayList<Integer> loadNotificationIds() {
        Config config = Config.getInstance();
        @SuppressWarnings("unchecked")
        ArrayList<Integer> savedIds =
                (ArrayList<Integer>)config.getObject("MGDownloadService.NOTIFICATIONS_KEY", (Object)null);
        return savedIds == null ? new ArrayList<Integer>() : savedIds;
    } 

    /**
     * Write failures are only logged, so a failed save leaves the value set in Config but not
     * written.
     */
    private static void saveNotificationIds(ArrayList<Integer> list) {
        Config config = Config.getInstance();
        config.putValue("MGDownloadService.NOTIFICATIONS_KEY", list);
        try {
            config.save();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 保存した通知IDのリストから該当の１エントリを削除する。 */
    private static void removeNotificationId(int id) {
        ArrayList<Integer> savedIds = loadNotificationIds();
        // Integer.valueOf forces remove(Object); remove(int) would instead drop the element at
        // that index.
        savedIds.remove(Integer.valueOf(id));
        // Each change loads, edits and saves the whole list; nothing is cached in the service.
        saveNotificationIds(savedIds);
    }

    /** ダウンロード中・待機中のリクエストがないとき「TRUE」を返す */
    final boolean isIdle() {
        // A missing downloader counts as idle, so only pendingRequests decides the result before
        // the first download starts.
        return (this.jarDownloader == null || this.jarDownloader.isIdle()) && noRequests();
    }

    @Override
    public void onDestroy() {
        // The alarm is canceled first so it cannot restart the service during teardown.
        cancelAlarm();
        releaseWakeLock();
        // Unregistering stops network events from reaching a destroyed service.
        this.networkConnection.deleteObserver(this.observer);
        // false keeps any notification the service showed.
        stopForeground(false);
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Service.onStartCommand's default implementation calls this method, so the super call at
        // the end of onStartCommand brings every start intent here.
        super.onStart(intent, startId);
        synchronized (this.lock) {
            // Only intents whose data carries the notification id change anything, such as the
            // delete intents of auto-cancel result notifications.
            handleNotifyDelete(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // At most one of the two flags is set.
        boolean shouldStartForeground = false;
        boolean shouldStopIfSuitable = false;
        synchronized (this.lock) {
            // Any real intent other than alarm or removal starts the foreground branch. That
            // includes createIntent and the notification delete intent.
            if (intent != null && !isAlarmIntent(intent) && !isRemoveIntent(intent)) {
                shouldStartForeground = true;
            } else if ((intent == null || isRemoveIntent(intent) || isAlarmIntent(intent))
                    && isIdle()) {
                shouldStopIfSuitable = true;
            }
            if (shouldStartForeground) {
                startForeground(0, null);
            }
            if (shouldStopIfSuitable) {
                // startIfNeeded shuts the service down when no callback is registered, and
                // otherwise only releases the wake lock.
                startIfNeeded();
            }
        }
        // Returns the default start mode and, through that default, runs onStart.
        return super.onStartCommand(intent, flags, startId);
    }

    private static boolean isRemoveIntent(Intent intent) {
        // Like isAlarmIntent, null intents or missing actions give false.
        return intent != null && intent.getAction() != null
                && intent.getAction().equals(ACTION_REMOVE_UNNECESSARY_NOTIFICATION);
    }

    /** 処理中のダウンロードがなければ通知IDを保存してサービスを終了する。常にfalseを返す。 */
    @Override
    public boolean onUnbind(Intent intent) {
        // The result of super is ignored; this method always answers false.
        super.onUnbind(intent);        
        synchronized (this.lock) {
            // An idle service saves the id counter and stops itself right away; a busy one keeps
            // running and only forgets the client.
            if (isIdle()) {
                Config config = Config.getInstance();
                // Persisting the counter lets the next instance continue numbering, instead of
                // reusing ids that may still be showing.
                config.putValue("LAST_NOTIFY_ID", new Integer(this.nextNotifyId));
                try {
                    config.save();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                shutdown();
            } else {
                // Clearing the callback stops remote calls to an unbound client; later results
                // only reach notifications.
                this.callback = null;
            }
            // Returning false means onRebind is never called, and a later bind goes through onBind
            // again.
            return false;
        }
    }

    /** IMGDownloadServiceを終了する */
    private void shutdown() {
        // stopSelf only requests a stop, so the alarm and wake lock are dropped explicitly rather
        // than waiting for onDestroy.
        stopSelf();
        cancelAlarm();
        releaseWakeLock();
    }
    
    /**
     * Puts a request into pendingRequests unless one with the same contentsKey is already waiting.
     * Returns 6 when the existing entry was moved (active or retry), 1 when the duplicate is
     * ignored, 3 for an empty request with no file name, and 8 when added. For example, with [A,
     * B] queued, a retry of B with putHead gives [B', A] and returns 6.
     */
    private int enqueueRequest(JarRequestParam request, boolean putHead, boolean retry) {
        synchronized (this.lock) {
            for (Iterator<JarRequestParam> it = this.pendingRequests.iterator(); it.hasNext();) {
                JarRequestParam qrequest = it.next();
                if (qrequest.contentsKey.equals(request.contentsKey)) {
                    if (request.active || retry) {
                        // The iterator removes the old entry before re-adding, which avoids a
                        // ConcurrentModificationException; the method returns right after, so
                        // iteration never resumes.
                        it.remove();
                        // A retry replaces the queued object with the caller's one, while an
                        // active non-retry keeps the queued object and only marks it active.
                        JarRequestParam newRequest = retry ? request : qrequest;
                        if (request.active) {
                            newRequest.active = true;
                        }
                        this.pendingRequests.add(putHead ? 0 : this.pendingRequests.size(), newRequest);
                        return 6;
                    }
                    return 1;
                }
            }
            // Rejected only when both the request's own content and fileName are missing.
            if (request.isEmpty() && request.fileName == null) {
                return 3;
            }
            this.pendingRequests.add(putHead ? 0 : this.pendingRequests.size(),
                    request);
            return 8;
        }
    }

    private static boolean isMobileAllowed(JarRequestParam request) {
        // Requires both the request's flag and MGConnectionManager.isEnabled().
        return request.allowMobile && MGConnectionManager.isEnabled();
    }

    /** 待機中のリクエストをダウンローダーに渡し、必要ならダウンローダーを開始する。 */
    private void ensureDownloaderRunning() {
        synchronized (this.lock) {
            if (!noRequests()) {
                boolean startNeeded = false;
                // A new downloader is created only when none exists. When the worker is still
                // running (retry case), requests go into its own queue.
                if (this.jarDownloader == null) {
                    this.jarDownloader = new JarDownloader(this);
                    this.jarDownloader.setPriority(Thread.MIN_PRIORITY);
                    startNeeded = true;
                }
                while (!noRequests()) {
                    JarRequestParam request = getFirstRequest();
                    // A request's active flag becomes the preempt flag. Duplicates already in the
                    // downloader are not added there, but they still leave pendingRequests.
                    this.jarDownloader.enqueue(request, request.active);
                    // Each pass removes the head, so the loop ends once the queue is empty.
                    removeRequest(request);
                }
                // The thread starts only after the whole batch is queued, so its first pass sees
                // every request.
                if (startNeeded) {
                    this.jarDownloader.start();
                }
            }
        }
    }

    /**
     * Returns the first pending request whose contentsKey matches; cid must not be null because
     * equals is called on it.
     */
    private JarRequestParam findRequest(String cid) {
        synchronized (this.lock) {
            Iterator<JarRequestParam> it = this.pendingRequests.iterator();
            while (it.hasNext()) {
                JarRequestParam request = it.next();
                if (cid.equals(request.contentsKey)) {
                    return request;
                }
            }
            return null;
        }
    }

    private void removeRequest(JarRequestParam request) {
        synchronized (this.lock) {
            this.pendingRequests.remove(request);
        }
    }

    /** ダウンロード中の一覧を通知する。 */
    final void updateDownloadingNotification() {
        // Holds the list entries not already shown by the progress notification.
        ArrayList<MGDownloadManager$DownloadingContentsList> newDownloadingContentsList =
                collectActiveContents();
        // With nothing left, the summary list notification is removed instead of being shown
        // empty.
        if (newDownloadingContentsList.size() <= 0) {
            this.notificationWrapper.cancelNotification(this.downloadNotifyId);
        } else {
            StringBuilder topStringbuilder = new StringBuilder();
            // The loop joins up to NAMES_COUNT names. A separator follows a name only when
            // another shown name comes after it.
            for (int i = 0; i < NAMES_COUNT && i < newDownloadingContentsList.size(); i++) {
                topStringbuilder.append(newDownloadingContentsList.get(i).contentsName);
                if (newDownloadingContentsList.size() > i + 1 && i + 1 < NAMES_COUNT) {
                    // 最後尾には「 ,」を追加しない。
                    topStringbuilder.append(" ,");
                }
            }
            String top = topStringbuilder.toString();
            // The count covers every listed entry, including names cut from the text.
            int count = newDownloadingContentsList.size();
            String bottom = String.format(getString(R.string.MGV_DLSV_MSG_WAIT), count);
            // NOTIFY_ID_NONE keeps the id parameter out of the intent, so tapping this ongoing
            // notification does not drop a finished record.
            Intent intent = buildStoreIntent(NOTIFY_ID_NONE);
            showResultNotification(this.downloadNotifyId, String.format(getString(R.string.MGV_DLSV_MSG_WAITPOP), count),
                    top, bottom, intent, Notification.FLAG_ONGOING_EVENT);
        }
    }

    /** 一覧表示の対象となるコンテンツ(実行中のものを除く)を返す。 */
    private ArrayList<MGDownloadManager$DownloadingContentsList> collectActiveContents() {
        // When the downloader is busy, only its queue is listed and pendingRequests is ignored;
        // pending entries are listed only when the downloader is idle or absent.
        synchronized (this.lock) {
            ArrayList<MGDownloadManager$DownloadingContentsList> list =
                    new ArrayList<MGDownloadManager$DownloadingContentsList>();
            int skip;
            if (this.jarDownloader == null || this.jarDownloader.isIdle()) {
                collectDownloadingContents(list);
                skip = 0;
            } else {
                this.jarDownloader.collectDownloadingContents(list);
                // run() marks the head request cacheEnabled when it starts it, and in finishing
                // mode that request has its own progress notification, so it is skipped here.
                if (this.jarDownloader.getCurrentRequest().cacheEnabled) {
                    skip = 1;
                } else {
                    skip = 0;
                }
            }
            ArrayList<MGDownloadManager$DownloadingContentsList> result =
                    new ArrayList<MGDownloadManager$DownloadingContentsList>();
            // Guards subList when the list holds no more entries than the skip count, for example
            // one entry with skip 1.
            if (list.size() > skip) {
                result.addAll(list.subList(skip, list.size()));
            }
            return result;
        }
    }

    /**
     * Called from processRequest with the lock held, right after a request was accepted by the
     * downloader; id is that request's notification id.
     */
    private void handleDownloadStarted(int id, final String cid, final String name) {
        // 通知数が上限に達したら、個別の通知をまとめ表示に切り替える。
        if (!hasRoomForNotification() && !this.finishing) {
            this.finishing = true;
            ArrayList<Integer> typeList = new ArrayList<Integer>();
            // Queued requests' type values are canceled as notification ids, matching the id
            // argument run() passes to notifyDownloadProgress and notifyDownloadFinished.
            this.jarDownloader.collectTypes(typeList);
            cancelNotifications(typeList);
            typeList.clear();
            collectDownloadTypes(typeList);
            cancelNotifications(typeList);
            // Every stored finished notification of all six types is removed from the status bar
            // before it is replayed into the summaries.
            cancelFinishedByType(FinishedNotificationInfo.NotifyType.FINISH_SUCCESS);
            cancelFinishedByType(FinishedNotificationInfo.NotifyType.FINISH_ERROR);
            cancelFinishedByType(FinishedNotificationInfo.NotifyType.FINISH_CANCEL);
            cancelFinishedByType(FinishedNotificationInfo.NotifyType.FINISH_LOW_SUCCESS);
            cancelFinishedByType(FinishedNotificationInfo.NotifyType.FINISH_LOW_ERROR);
            cancelFinishedByType(FinishedNotificationInfo.NotifyType.FINISH_LOW_CANCEL);

            // Five consecutive ids are reserved; with nextNotifyId 9 the list gets 9, progress 10,
            // success 11, error 12, cancel 13, and the counter moves on to 14.
            this.downloadNotifyId = this.nextNotifyId++;
            this.progressNotifyId = this.nextNotifyId++;
            this.lowSuccessNotifyId = this.nextNotifyId++;
            this.lowErrorNotifyId = this.nextNotifyId++;
            this.lowCancelNotifyId = this.nextNotifyId++;

            // 表示済みの完了通知をまとめ表示として出し直す。
            postFinishedNotifications(FinishedNotificationInfo.NotifyType.FINISH_LOW_SUCCESS, true, 0);
            postFinishedNotifications(FinishedNotificationInfo.NotifyType.FINISH_SUCCESS, true, 0);
            postFinishedNotifications(FinishedNotificationInfo.NotifyType.FINISH_LOW_ERROR, false, -4);
            postFinishedNotifications(FinishedNotificationInfo.NotifyType.FINISH_ERROR, false, -4);
            postFinishedNotifications(FinishedNotificationInfo.NotifyType.FINISH_LOW_CANCEL, false, -7);
            postFinishedNotifications(FinishedNotificationInfo.NotifyType.FINISH_CANCEL, false, -7);
            // Shows the summary list of waiting downloads right after the switch.
            updateDownloadingNotification();

            // Non-null here because the downloader has just accepted a request.
            JarRequestParam request = this.jarDownloader.getCurrentRequest();
            if (request != null) {
                ArrayList<Integer> ids = new ArrayList<Integer>();
                ids.add(this.progressNotifyId);
                ids.add(this.downloadNotifyId);
                // Only the two ongoing summary ids are saved, replacing the per-request ids, so a
                // later onCreate clears exactly these.
                saveNotificationIds(ids);
                // Re-posts the current download's progress under the shared progress id, at its
                // existing counter.
                notifyProgress(request.contentsKey, request.contentsName, request.counter);
            }
        }
        // This runs on every call, including the one that just switched modes, so the new request
        // is reflected in the list.
        if (this.finishing) {
            updateDownloadingNotification();
        } else {
            // In normal mode each request gets its own progress notification, starting at 0.
            showProgressNotification(id, cid, name, 0);
            // The id is saved so a restarted service can cancel this notification if it is left
            // behind.
            ArrayList<Integer> ids = loadNotificationIds();
            ids.add(id);
            saveNotificationIds(ids);
        }
        // The client is told the download is at 0 in both modes.
        reportDownloadState(cid, 0);
    }

    private void notifyDownloadProgress(int id, final String cid, final String name,
            final int count) {
        // finishing is read under the lock because binder threads change it while the worker
        // thread calls this method.
        synchronized (this.lock) {
            if (this.finishing) {
                notifyProgress(cid, name, count);
                reportDownloadState(cid, count);
                return;
            }
        }
        // Outside the lock, the request's own notification id is updated with the new percentage.
        showProgressNotification(id, cid, name, count);
        reportDownloadState(cid, count);
    }

    /** ダウンロード完了・エラー・キャンセルの状態を通知する。 */
    private void notifyDownloadFinished(int id, final String name,
            final boolean success, final int errCode, final String cid,
            final int revNumber, boolean isAll) {

        // Callers hold the lock, so finishing is stable here. In finishing mode, only isAll
        // results feed the summaries, and the list and progress notifications are refreshed.
        if (this.finishing) {
            if (isAll) {
                postLowFinished(name, success, errCode);
            }
            updateDownloadingNotification();
            cancelProgressNotification();
        } else if (!isAll) {
            this.notificationWrapper.cancelNotification(id);
            removeNotificationId(id);
            addFinishedInfo(id, FinishedNotificationInfo.NotifyType.FINISH_CANCEL, name);
        } else {
            String notifyString, notifiedMessageString;
            Intent intent;
            FinishedNotificationInfo.NotifyType notifyType;
            if (success) {
                // A success flagged with 100 or -7 is reported with the cancel texts and a store
                // link instead of a view link.
                if (100 != errCode && -7 != errCode) {
                    notifiedMessageString = getString(R.string.MGV_DLSV_MSG_SUCCESS);
                    notifyString = getString(R.string.MGV_DLSV_MSG_SUCCESSPOP);
                    intent = wrapIntent(buildNotifyUri(id,
                            "com-access-view:///" + cid + "?reqtype=" + revNumber, '&'), id);
                    notifyType = FinishedNotificationInfo.NotifyType.FINISH_SUCCESS;
                } else {
                    notifiedMessageString = getString(R.string.cancel_downloading_notify);
                    notifyString = getString(R.string.cancel_downloading_notify);
                    intent = buildStoreIntentForId(cid, id);
                    notifyType = FinishedNotificationInfo.NotifyType.FINISH_CANCEL;
                }
            } else {
                notifyString = getString(R.string.MGV_DLSV_MSG_FAILEDPOP);
                // Failure texts: -4 gives HTTPFAILED, -50 and -13 give NOTEMPTY, -51 gives
                // WRITEFAILED, -7 and 100 give the cancel texts, and any other code gives
                // SYSTEMERROR.
                if (-4 == errCode) {
                    notifiedMessageString = getString(R.string.MGV_DLSV_MSG_HTTPFAILED);
                } else if (-50 != errCode && -13 != errCode) {
                    if (-51 == errCode) {
                        notifiedMessageString = getString(R.string.MGV_DLSV_MSG_WRITEFAILED);
                    } else if (-7 != errCode && 100 != errCode) {
                        notifiedMessageString = getString(R.string.MGV_DLSV_MSG_SYSTEMERROR);
                    } else {
                        notifiedMessageString = getString(R.string.cancel_downloading_notify);
                        notifyString = getString(R.string.cancel_downloading_notify);
                    }
                } else {
                    notifiedMessageString = getString(R.string.MGV_DLSV_MSG_NOTEMPTY);
                }
                // Every failure links to the store page for this content, carrying the id so
                // dismissal can drop the record.
                intent = buildStoreIntentForId(cid, id);
                notifyType = FinishedNotificationInfo.NotifyType.FINISH_ERROR;
            }
            // 100 and -7 become a cancel result whatever the success flag; the request's own
            // notification is removed first.
            if (100 == errCode || -7 == errCode) {
                notifyType = FinishedNotificationInfo.NotifyType.FINISH_CANCEL;
                this.notificationWrapper.cancelNotification(id);
                // キャンセルの通知は固定のIDで表示する。
                id = 1;
            }
            // The result notification replaces the progress notification under the same id, except
            // for cancels.
            showResultNotification(id, notifyString, name, notifiedMessageString, intent, Notification.FLAG_AUTO_CANCEL);
            removeNotificationId(id);
            // Recorded so a later switch to finishing mode can fold it into the summaries.
            addFinishedInfo(id, notifyType, name);
        }
    }

    /**
     * Takes the lock because it is called from the worker thread, outside the synchronized blocks
     * there.
     */
    private void cancelProgressIfFinishing() {
        synchronized (this.lock) {
            if (this.finishing) {
                cancelProgressNotification();
            }
        }
    }

    /**
     * Cancels the shared progress id; before finishing mode that id is 0.
     */
    final void cancelProgressNotification() {
        this.notificationWrapper.cancelNotification(this.progressNotifyId);
    }

    /**
     * Like cancelProgressIfFinishing, it does nothing in normal mode.
     */
    private void refreshDownloadingIfFinishing() {
        synchronized (this.lock) {
            if (this.finishing) {
                updateDownloadingNotification();
            }
        }
    }

    /** 成功、失敗、キャンセルそれぞれのまとめ表示の終了通知を行う。 */
    private void postLowFinished(String name, boolean success, int errCode) {
        // Checked again under the lock; postFinishedNotifications calls it only after finishing
        // has been set.
        synchronized (this.lock) {
            if (this.finishing) {
                // 100 and -7 go to the cancel summary whatever success says; all other codes split
                // on the success flag.
                if (100 != errCode && -7 != errCode) {
                    if (success) {
                        postFinishedGroupNotification(this.lowSuccessNotifyId, name,
                                R.string.MGV_DLSV_MSG_FINISH_SUCCESS, R.string.MGV_DLSV_MSG_FINISH_SUCCESSPOP,
                                FinishedNotificationInfo.NotifyType.FINISH_LOW_SUCCESS);
                    } else {
                        postFinishedGroupNotification(this.lowErrorNotifyId, name,
                                R.string.MGV_DLSV_MSG_FINISH_ERROR, R.string.MGV_DLSV_MSG_FINISH_ERRORPOP,
                                FinishedNotificationInfo.NotifyType.FINISH_LOW_ERROR);
                    }
                } else {
                    postFinishedGroupNotification(this.lowCancelNotifyId, name,
                            R.string.MGV_DLSV_MSG_FINISH_CANCEL, R.string.MGV_DLSV_MSG_FINISH_CANCELPOP,
                            FinishedNotificationInfo.NotifyType.FINISH_LOW_CANCEL);
                }
            }
        }
    }

    /** 指定種別の完了通知を、まとめ表示の終了通知として出し直す。 */
    private void postFinishedNotifications(FinishedNotificationInfo.NotifyType type, boolean success,
            int errCode) {
        // The matching records are copied out first and then removed, so the replay below can add
        // new records without disturbing this iteration.
        ArrayList<FinishedNotificationInfo> list = new ArrayList<FinishedNotificationInfo>();
        collectFinishedByType(list, type);
        removeFinishedByType(type);
        for (FinishedNotificationInfo info : list) {
            // Each record is replayed once per counted item. names holds at most three, so older
            // items get "": with count 5 and names [E, D, C] the calls post "", "", E, D, C in
            // that order.
            for (int remaining = info.count; remaining > 0; remaining--) {
                String name = "";
                if (info.names.size() >= remaining) {
                    name = info.names.get(info.names.size() - remaining);
                }
                postLowFinished(name, success, errCode);
            }
        }
    }

    /** ステータスバーへの通知("ダウンロード中"を除く) */
    final void showResultNotification(int id, String title, String topString,
            String bottomString, Intent intent, int flag) {
        // Title is the ticker text; the body comes from the custom layout below.
        Notification notification = new Notification(R.drawable.download_notification_icon, title,
                System.currentTimeMillis());
        PendingIntent androidIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.download_result_notification);

        contentView.setTextViewText(R.id.notify_title, topString);
        contentView.setTextViewText(R.id.notify_text, bottomString);
        // On ECLAIR_MR1 only the text color is set; other versions also get a background, with the
        // light text color.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
            int blackColor = getResources().getColor(R.color.notification_text_color_old);
            contentView.setInt(R.id.notify_title, "setTextColor", blackColor);
            contentView.setInt(R.id.notify_text, "setTextColor", blackColor);
        } else {
            contentView.setInt(R.id.download_done_layout, "setBackgroundResource", R.drawable.download_notification_background);
            /** 文字色を設定 */
            int whiteColor = getResources().getColor(R.color.notification_text_color_new);
            contentView.setInt(R.id.notify_title, "setTextColor", whiteColor);
            contentView.setInt(R.id.notify_text, "setTextColor", whiteColor);
        }
        notification.contentView = contentView;
        notification.contentIntent = androidIntent;
        // The whole flags field is replaced, so only the given flag is set.
        notification.flags = flag;
        /** 自動で消える通知の場合のみ */
        if (flag == Notification.FLAG_AUTO_CANCEL) {
            Intent deleteIntent = new Intent();
            deleteIntent.setComponent(new ComponentName(this, getClass()));
            deleteIntent.setAction(ACTION_NOTIFY_DELETE);
            deleteIntent.setData(Uri.parse(ACTION_NOTIFY_DELETE + "://" + "?" + CATEGORY_ID + "=" + id));
            PendingIntent deletePendingIntent = PendingIntent.getService(this, 0, deleteIntent, PendingIntent.FLAG_IMMUTABLE);
            notification.deleteIntent = deletePendingIntent;
        }
        this.notificationWrapper.showNotification(id, notification);
    }

    /** ステータスバーへの通知処理:ダウンロード中の場合 */
    final void showProgressNotification(int id, String cid, String name, int progress) {
        // Each call builds a fresh notification under the same id, which replaces the previous
        // progress notification.
        Notification notification = new Notification(R.drawable.download_notification_icon,
                getString(R.string.MGV_DLSV_MSG_DOWNLOADINGPOP),
                System.currentTimeMillis());
        PendingIntent androidIntent = PendingIntent.getActivity(this, 0, buildStoreIntentForId(cid, NOTIFY_ID_NONE), PendingIntent.FLAG_IMMUTABLE);
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        RemoteViews dlView = new RemoteViews(getPackageName(), R.layout.download_notification);
        dlView.setTextViewText(R.id.notify_text, name + getString(R.string.MGV_DLSV_MSG_PROGRESS));
        // The bar has a maximum of 100; progress values come from run()'s listeners and are not
        // clamped here.
        dlView.setProgressBar(R.id.notify_progress, 100, progress, false);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
            int blackColor = getResources().getColor(R.color.notification_text_color_old);
            dlView.setInt(R.id.notify_text, "setTextColor", blackColor);
        } else {
            dlView.setInt(R.id.item_layout, "setBackgroundResource", R.drawable.download_notification_background);
            int whiteColor = getResources().getColor(R.color.notification_text_color_new);
            dlView.setInt(R.id.notify_text, "setTextColor", whiteColor);
        }
        notification.contentView = dlView;
        notification.contentIntent = androidIntent;
        this.notificationWrapper.showNotification(id, notification);
    }

    /** 同じ通知IDの完了件数と名前一覧を更新して、まとめ表示の通知を出す。 */
    private void postFinishedGroupNotification(int id, final String name, int msgIdForContent,
            int msgIdForTitle, FinishedNotificationInfo.NotifyType type) {
        // Looks up by id only. Each summary type has its own id, so at most one record matches.
        boolean exists = false;
        FinishedNotificationInfo stored = null;
        Iterator<FinishedNotificationInfo> iter = finishedNotifications.iterator();
        while (iter.hasNext()) {
            FinishedNotificationInfo existingObj = iter.next();
            if (id == existingObj.notifyId) {
                exists = true;
                stored = existingObj;
                break;
            }
        }

        List<String> namesList = null;
        if (!exists) {
            namesList = new ArrayList<String>();
        } else {
            namesList = stored.names;
        }

        // formatLatestNames edits namesList in place, which for an existing record is that
        // record's names list.
        String lastImmediateFinishedNames = formatLatestNames(name, namesList);
        int count = 1;
        if (exists) {
            // With an existing record of count 2 and names [B, A], a new name C gives count 3 and
            // the text "C ,B ,A".
            count = stored.count + 1;
        }
        String message = String.format(getString(msgIdForContent), count);
        String title = String.format(getString(msgIdForTitle), count);
        
        showResultNotification(id, title, lastImmediateFinishedNames, message,
                buildStoreIntent(id), Notification.FLAG_AUTO_CANCEL);
        // The old record is removed and a new one is added with a copy of the updated names,
        // because the record's fields are final.
        removeFinishedById(id);
        finishedNotifications.add(new FinishedNotificationInfo(id, type, count, namesList));
    }

    /**
     * 通知の内容に使われる「最近終わったコンテンツ名の一覧」文字列を作成。
     * @param immediateFinished     新たに通知を行うコンテンツ名
     * @param lastNames             以前の通知の時の終了したコンテンツ名(一覧)
     */
    private static String formatLatestNames(String immediateFinished, List<String> lastNames) {
        // Newest first; adding a fourth name drops the oldest, so the list never exceeds
        // NAMES_COUNT when built only through this method.
        lastNames.add(0, immediateFinished);
        if (lastNames.size() > NAMES_COUNT) {
            lastNames.remove(lastNames.size() - 1);
        }
        StringBuilder topStringbuilder = new StringBuilder();
        // The <= bound never matters because the list holds at most three names here.
        for (int i = 0; i <= NAMES_COUNT && i < lastNames.size(); i++) {
            topStringbuilder.append(lastNames.get(i));
            if (lastNames.size() > i + 1) {
                // 最後尾には「 ,」を追加しない。
                topStringbuilder.append(" ,");
            }
        }
        return topStringbuilder.toString();
    }

    private void cancelNotifications(ArrayList<Integer> ids) {
        // Cancels each id; nothing else is updated.
        Iterator<Integer> iter = ids.iterator();
        while (iter.hasNext()) {
            int id = iter.next();
            this.notificationWrapper.cancelNotification(id);
        }        
    }

    private void cancelFinishedByType(FinishedNotificationInfo.NotifyType type) {
        // Only the ids are gathered, so the records stay in finishedNotifications for
        // postFinishedNotifications to replay.
        ArrayList<Integer> ids = new ArrayList<Integer>();
        collectIdsByType(ids, type);
        cancelNotifications(ids);
    }

    private static void removeFinishedByType(FinishedNotificationInfo.NotifyType type) {
        Iterator<FinishedNotificationInfo> iter = finishedNotifications.iterator();
        // Uses iterator.remove, so every matching record goes in one pass without a
        // ConcurrentModificationException.
        while (iter.hasNext()) {
            FinishedNotificationInfo info = iter.next();
            if (info.type.equals(type)) {
                iter.remove();
            }
        }
    }

    private static void collectFinishedByType(List<FinishedNotificationInfo> list,
            FinishedNotificationInfo.NotifyType type) {
        Iterator<FinishedNotificationInfo> iter = finishedNotifications.iterator();
        while (iter.hasNext()) {
            FinishedNotificationInfo info = iter.next();
            // Collects references to the records, not copies.
            if (type.equals(info.type)) {
                list.add(info);
            }
        }
    }

    private static void collectIdsByType(List<Integer> list,
            FinishedNotificationInfo.NotifyType type) {
        Iterator<FinishedNotificationInfo> iter = finishedNotifications.iterator();
        while (iter.hasNext()) {
            FinishedNotificationInfo info = iter.next();
            // One id per record, even when the record counts several finished items.
            if (type.equals(info.type)) {
                list.add(info.notifyId);
            }
        }
    }

    private Intent buildStoreIntent(int id) {
        return wrapIntent(buildNotifyUri(id, new StringBuilder("com-access-store://").toString(), '?'), id);
    }

    private Intent buildStoreIntentForId(String cid, int id) {
        return wrapIntent(buildNotifyUri(id, "com-access-store://?id=" + cid, '&'), id);
    }

    private Intent wrapIntent(String uriString, int id) {
        // Intents carrying an id are built through createIntentWithService with this class name;
        // without an id, only the URI is passed on.
        return id != NOTIFY_ID_NONE ? ToMainActivityAndOtherTranslatorActivity.createIntentWithService(this, uriString, getClass().getName())
                : ToMainActivityAndOtherTranslatorActivity.createIntentWithUri(this, uriString);
    }

    private static String buildNotifyUri(int id, String uriString, char separator) {
        // The separator must match the URI: '?' when it has no query yet, '&' when it does.
        return id != NOTIFY_ID_NONE ? (new StringBuilder(uriString).append(separator).append(CATEGORY_ID).append("=").append(id).toString()) : uriString;
    }

    /**
     * Both the action and the URI scheme of notification delete intents; onStartCommand sends such
     * intents to the foreground branch.
     */
    static final String ACTION_NOTIFY_DELETE = "MGDownloadServiceNotifyDeleteNotification";
    
    /** ダウンロードサービスを起動する Intent */
    public static Intent createIntent(final Context context) {
        // An intent with no action gets the foreground branch in onStartCommand.
        return new Intent(context, MGDownloadService.class);
    }

    public static Intent createRemoveNotificationIntent(final Context context) {
        Intent intent = new Intent(context, MGDownloadService.class);
        intent.setAction(ACTION_REMOVE_UNNECESSARY_NOTIFICATION);
        return intent;
    }

    private static void addFinishedInfo(final int id, final FinishedNotificationInfo.NotifyType type,
            final String name) {
        // Multiple records may share an id; removeFinishedById drops only the first one it finds.
        finishedNotifications.add(new FinishedNotificationInfo(id, type, name));        
    }

    private static void removeFinishedById(int id) {
        // Drops the first record with this id, whatever its type.
        Iterator<FinishedNotificationInfo> iter = finishedNotifications.iterator();
        while (iter.hasNext()) {
            FinishedNotificationInfo info = iter.next();
            if (info.notifyId == id) {
                // ArrayList.remove uses FinishedNotificationInfo.equals (id and type), and the
                // break right after stops the loop before the iterator sees the change.
                finishedNotifications.remove(info);
                break;
            }
        }
    }
    
    private boolean cancelQueued(String cid) {
        synchronized (this.lock) {
            // Removes at most the first match; the loop returns right after the list is changed.
            for (Iterator<JarRequestParam> it = this.pendingRequests.iterator(); it.hasNext();) {
                JarRequestParam qrequest = it.next();
                if (cid.equals(qrequest.contentsKey)) {
                    removeRequest(qrequest);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * In normal mode the per-request notification already shows progress, so nothing happens.
     */
    private void notifyStart(final String cid, final String name, final int count) {
        synchronized (this.lock) {
            if (this.finishing) {
                notifyProgress(cid, name, count);
            }
        }
    }

    private void notifyProgress(final String cid, final String name,
            final int count) {
        // Always uses the shared progress id; callers only reach it in finishing mode.
        showProgressNotification(this.progressNotifyId, cid, name, count);
    }

    /**
     * The return value is the final list size, which includes any entries the caller put in first.
     */
    private int collectRequestIds(ArrayList<String> list) {
        synchronized (this.lock) {
            for (JarRequestParam request : this.pendingRequests) {
                list.add(request.contentsKey);
            }
            return list.size();
        }
    }

    /**
     * Type values are collected for use as notification ids; see handleDownloadStarted.
     */
    final int collectDownloadTypes(ArrayList<Integer> list) {
        synchronized (this.lock) {
            for (JarRequestParam request : this.pendingRequests) {
                list.add(request.type);
            }
            return list.size();
        }
    }

    /**
     * Each entry is a snapshot of the request's key, counter, name and mode at call time.
     */
    final int collectDownloadingContents(ArrayList<MGDownloadManager$DownloadingContentsList> list) {
        synchronized (this.lock) {
            for (JarRequestParam request : this.pendingRequests) {
                list.add(new MGDownloadManager$DownloadingContentsList(request.contentsKey,
                        request.counter, request.contentsName, request.mode));
            }
            return list.size();
        }
    }

    /** 待機中・実行中の件数と完了通知の件数の合計が5未満ならtrue。 */
    final boolean hasRoomForNotification() {
        synchronized (this.lock) {
            int pendingSize = pendingCount();
            // jarDownloader must be non-null here; the only caller runs after processRequest has
            // ensured that.
            int runningSize = this.jarDownloader.requestCount();
            int finishedCount = 0;
            for (FinishedNotificationInfo info : finishedNotifications) {
                finishedCount += info.count;
            }
            return pendingSize + runningSize + finishedCount < 5;
        }
    }

    final JarRequestParam getFirstRequest() {
        synchronized (this.lock) {
            // Throws IndexOutOfBoundsException on an empty queue; callers check noRequests first.
            return this.pendingRequests.get(0);
        }
    }

    private int pendingCount() {
        synchronized (this.lock) {
            return this.pendingRequests.size();
        }
    }

    final boolean noRequests() {
        synchronized (this.lock) {
            return this.pendingRequests.size() <= 0;
        }
    }

    /** コールバック未登録で処理中のダウンロードがなければサービスを終了する。 */
    final void startIfNeeded() {
        // With a client still registered, an idle service keeps running and only releases the wake
        // lock. Without one, it stops.
        if (this.callback == null && isIdle()) {
            shutdown();
        } else if (isIdle()) {
            releaseWakeLock();
        }
    }

    /** 完了通知の情報。通知IDごとの件数、名前一覧、種別を保持する。 */
    static class FinishedNotificationInfo {

        /** ダウンロード完了のタイプ */
        public enum NotifyType {

            /** キャンセル */
            FINISH_CANCEL,

            /** エラー */
            FINISH_ERROR,

            /** 成功 */
            FINISH_SUCCESS,

            /** まとめ表示のキャンセル */
            FINISH_LOW_CANCEL,

            /** まとめ表示のエラー */
            FINISH_LOW_ERROR,

            /** まとめ表示の成功 */
            FINISH_LOW_SUCCESS
        }

        /** 通知ID */
        public final int notifyId;

        /** 終了通知のタイプ */
        public final NotifyType type;

        /** 1個の通知IDの中に含まれる件数 */
        public final int count;

        /** 名前一覧(新しいものが先頭) */
        public final List<String> names;

        /**
         * Copies the names, so later edits to the caller's list do not reach this record.
         */
        public FinishedNotificationInfo(final int id, final NotifyType saveType,
                final int countNumber, final List<String> newNames) {
            super();
            this.notifyId = id;
            this.type = saveType;
            this.count = countNumber;
            this.names = new ArrayList<String>(newNames);
        }

        /**
         * Single-item record: count 1 and a one-name list.
         */
        public FinishedNotificationInfo(final int id, final NotifyType saveType,
                final String name) {
            super();
            this.notifyId = id;
            this.type = saveType;
            this.count = 1;
            this.names = new ArrayList<String>();
            this.names.add(name);
        }

        /**
         * Matches on id and type only; ArrayList.remove in removeFinishedById depends on it.
         */
        @Override
        public boolean equals(Object obj) {
            FinishedNotificationInfo objInfo = (FinishedNotificationInfo)obj;
            return objInfo.notifyId == this.notifyId && objInfo.type.equals(this.type);
        }
    }

    /**
     * Binder implementation handed to clients; every call takes service.lock before touching
     * service state.
     */
    private static class DownloadServiceStub extends IMGDownloadService$Stub {

        final MGDownloadService service;

        DownloadServiceStub(MGDownloadService service) {
            super();
            this.service = service;
        }

        /**
         * Results 0 (accepted by the downloader) and 8 (added to pendingRequests) take the wake
         * lock; a rejected request does not.
         */
        private int dispatchRequest(final JarRequestParam obj, String cid, boolean preempt, String name,
                IMGDownloadManager aCallback) {
            int result = processRequest(obj, cid, preempt, name, aCallback);
            switch (result) {
            case 0:
            case 8:
                this.service.acquireWakeLock();
                break;
            default:
                break;
            }
            return result;
        }

        /**
         * Sends a request to the downloader when the downloader is busy, or when it is not
         * mobile-allowed and nothing is pending. Otherwise an allowMobile request goes to
         * pendingRequests, and any other request gets 9. With an idle downloader, allowMobile
         * false goes straight to the downloader; allowMobile true with isEnabled() true waits in
         * pendingRequests.
         */
        private int processRequest(final JarRequestParam obj, String cid, boolean preempt, String name,
                IMGDownloadManager aCallback) {
            int result = 0;
            synchronized (this.service.lock) {
                // Each request replaces the registered callback with the caller's one, even if
                // that is null.
                this.service.callback = aCallback;
                if (!isMobileAllowed(obj) && this.service.pendingRequests.isEmpty()
                        || this.service.jarDownloader != null && !this.service.jarDownloader.isIdle()) {
                    boolean startRequired = false;
                    if (this.service.jarDownloader == null) {
                        this.service.jarDownloader = new JarDownloader(this.service);
                        this.service.jarDownloader.setPriority(Thread.MIN_PRIORITY);
                        startRequired = true;
                    }
                    // enqueue's -2, -1 and -3 become results 2, 1 and 3.
                    int addRet = this.service.jarDownloader.enqueue(obj, preempt);
                    if (addRet == 0) {
                        if (startRequired) {
                            this.service.jarDownloader.start();
                        }
                        // The post-increment hands out the id that the JarRequestParam was built
                        // with.
                        // handleDownloadStarted runs with service.lock held.
                        this.service.handleDownloadStarted(this.service.nextNotifyId++, cid, name);
                    } else {
                        if (startRequired) {
                            // A thread that was created but never started is thrown away, so the
                            // next request creates a fresh one.
                            this.service.jarDownloader = null;
                        }
                        if (addRet == -2) {
                            result = 2;
                        } else if (addRet == -1) {
                            result = 1;
                        } else {
                            result = 3;
                        }
                    }
                } else if (obj.allowMobile) {
                    result = this.service.enqueueRequest(obj, false, false);
                    if (result == 8) {
                        // Advancing the counter keeps the id built into this queued request from
                        // being reused.
                        this.service.nextNotifyId++;
                    }
                } else {
                    result = 9;
                }
                return result;
            }
        }

        /** 待機中・実行中のコンテンツIDを重複なく list に追加し、件数を返す。 */
        @Override
        public final int fetchDownloadList(final IMGDownloadManager callback, final List list) {
            synchronized (this.service.lock) {
                // While idle, returns 0 without touching the list or the callback.
                if (this.service.isIdle()) {
                    return 0;
                }
                this.service.callback = callback;
                // The casts assume the caller passed an ArrayList of Strings.
                this.service.collectRequestIds((ArrayList<String>)list);
                if (this.service.jarDownloader != null) {
                    this.service.jarDownloader.collectIds((ArrayList<String>)list);
                }
                // 重複するものを除く。
                ArrayList<String> list2 = (ArrayList<String>)list;
                // The j-- re-checks the index that a removal shifted down; [A, B, A, C, B] becomes
                // [A, B, C].
                for (int i = 0; i < list2.size() - 1; i++) {
                    String existInList = list2.get(i);
                    for (int j = i + 1; j < list2.size(); j++) {
                        if (existInList.equals(list2.get(j))) {
                            list2.remove(j);
                            j--;
                        }
                    }
                }
                return list.size();
            }
        }

        /** ダウンロード要求を追加する。 */
        @Override
        public final int addDownload(final String url, final String countPath, final long size,
                final String cid, final String name, final boolean preempt,
                final IMGDownloadManager callback, boolean withoutPermission, int type) {
            synchronized (this.service.lock) {
                // The request is built with the current nextNotifyId; processRequest advances it
                // only if the request is accepted.
                return dispatchRequest(new JarRequestParam(url, countPath, size, cid, name,
                        this.service.nextNotifyId, withoutPermission, preempt, type), cid, preempt, name,
                        callback);
            }
        }

        /** ダウンロード要求を追加する(データ同梱版)。 */
        @Override
        public final int addDownloadWithData(final String path, byte[] body, int offset,
                final String cid, final String name, final boolean preempt,
                final IMGDownloadManager callback, boolean withoutPermission, int fileCount, int type) {
            synchronized (this.service.lock) {
                // Same path as addDownload, with the body and fileManager passed into the request.
                return dispatchRequest(new JarRequestParam(path, body, offset, cid, name,
                        this.service.nextNotifyId, withoutPermission, preempt, fileCount, type, this.service.fileManager),
                        cid, preempt, name, callback);
            }
        }

        /** 待機中または実行中のダウンロードを取り消し、通知した件数を返す。 */
        @Override
        public final int setWifiOnly(String cid, boolean onoff) {
            // Starts at 1, which assumes a pending request will be removed; it drops to 0 when
            // none is.
            int canceledCount = 1;
            synchronized (this.service.lock) {
                // Looked up before cancelQueued removes it, so the pending request object is still
                // there for the report below.
                JarRequestParam request = this.service.findRequest(cid);
                if (!this.service.cancelQueued(cid)) {
                    canceledCount = 0;
                }
                if (canceledCount == 0 && this.service.jarDownloader != null) {
                    request = this.service.jarDownloader.findRequestById(cid);
                    if (request != null) {
                        // paused stops run() from posting progress and makes its result path
                        // report -7, while enabled false makes that result take
                        // notifyDownloadFinished's silent cancel branch.
                        request.paused = true;
                        if (!onoff) {
                            request.enabled = false;
                        }
                        // A cacheEnabled request is the one being downloaded, so the preempt flag
                        // makes checkCancelled stop it and run() reports the result; a request
                        // that is only queued is reported here.
                        if (request.cacheEnabled) {
                            // 実行中のダウンロードはダウンロードスレッド側で中断させる。
                            this.service.jarDownloader.preemptRequested = true;
                        } else {
                            canceledCount++;
                        }
                        MGConnectionManager.noOp();
                        // The request leaves the downloader's queue even while running; run()
                        // keeps its own reference to it.
                        this.service.jarDownloader.removeRequestById(cid);
                    }
                }
                if (canceledCount > 0) {
                    // extra is reported only when the database still holds contents info for the
                    // key, the same rule run() uses.
                    String sName = request.extra;
                    if (request.extra != null
                            && this.service.databaseManager.loadContentsInfo(request.contentsKey) == null) {
                        sName = null;
                    }
                    this.service.reportResult(cid, -7, sName);
                    // request.type serves as the notification id, and onoff as isAll: false
                    // records the cancel silently, true shows the cancel result under id 1.
                    this.service.notifyDownloadFinished(request.type, request.contentsName,
                            true, 100, cid, request.totalCount, onoff);
                }
                return canceledCount;
            }
        }

        /** 待機中または実行中ならtrueを返す。 */
        @Override
        public final boolean isDownloading(String cid) {
            synchronized (this.service.lock) {
                boolean downloading = false;
                if (this.service.jarDownloader != null) {
                    // The downloader queue is checked first, then pendingRequests; either match
                    // counts.
                    JarRequestParam request = this.service.jarDownloader.findRequestById(cid);
                    if (request != null) {
                        downloading = true;
                    }
                }
                if (!downloading && this.service.findRequest(cid) != null) {
                    downloading = true;
                }
                return downloading;
            }
        }

        /** 実行中のリクエストが指定IDで、ファイル名が異なり読み込み済みなら extra を設定して true を返す。 */
        @Override
        public final boolean isDownloadingTo(String id, String extra) {
            synchronized (this.service.lock) {
                boolean ret = false;
                if (this.service.jarDownloader != null) {
                    // Only the head of the downloader queue is considered, not other queued or
                    // pending requests.
                    JarRequestParam request = this.service.jarDownloader.getCurrentRequest();
                    if (request != null) {
                        if (request.contentsKey.equals(id)) {
                            // A request whose fileName already equals extra, or that is not
                            // loading, is left alone and gives false.
                            if ((request.fileName == null || !request.fileName.equals(extra))
                                    && request.loading) {
                                request.setPendingName(extra);
                                ret = true;
                            }
                        }
                    }
                }
                return ret;
            }
        }

        /** ダウンロード中コンテンツの一覧を重複なく list に追加し、件数を返す。 */
        @Override
        public final int fetchCompletedList(final IMGDownloadManager callback, final List list) {
            synchronized (this.service.lock) {
                // Returns 0 whenever the downloader is absent or idle, even if requests are
                // pending.
                if (this.service.jarDownloader == null) {
                    return 0;
                }
                if (this.service.jarDownloader.isIdle()) {
                    return 0;
                }
                this.service.callback = callback;
                // Pending entries go first, then the downloader's, and duplicates are removed by
                // contentsKey below.
                this.service.collectDownloadingContents((ArrayList<MGDownloadManager$DownloadingContentsList>)list);
                this.service.jarDownloader.collectDownloadingContents((ArrayList<MGDownloadManager$DownloadingContentsList>)list);
                // 重複するものを除く。
                ArrayList<MGDownloadManager$DownloadingContentsList> list2 =
                        (ArrayList<MGDownloadManager$DownloadingContentsList>)list;
                for (int i = 0; i < list2.size() - 1; i++) {
                    MGDownloadManager$DownloadingContentsList existInList = list2.get(i);
                    for (int j = i + 1; j < list2.size(); j++) {
                        MGDownloadManager$DownloadingContentsList dupCandidate = list2.get(j);
                        // Equality is by contentsKey alone; counters and names of later duplicates
                        // are discarded.
                        if (existInList.contentsKey.equals(dupCandidate.contentsKey)) {
                            list2.remove(j);
                            j--;
                        }
                    }
                }
                return list.size();
            }
        }

        /** 先頭以外の位置で待機しているならtrueを返す。 */
        @Override
        public final boolean cancelDownload(final String key) {
            synchronized (this.service.lock) {
                // With requests pending, only pendingRequests is searched; the downloader queue is
                // searched only when nothing is pending.
                if (!this.service.noRequests()) {
                    JarRequestParam request = this.service.findRequest(key);
                    // Index 0 gives false, so only a request behind another one reports true.
                    // Nothing is removed in either case.
                    if (request != null && this.service.pendingRequests.indexOf(request) > 0) {
                        return true;
                    }
                } else {
                    ArrayList<String> pendingIds = new ArrayList<String>();
                    if (this.service.jarDownloader != null) {
                        this.service.jarDownloader.collectIds(pendingIds);
                    }
                    if (pendingIds.indexOf(key) > 0) {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    private static class DownloadServiceObserver implements Observer {
        final MGDownloadService service;

        DownloadServiceObserver(MGDownloadService service) {
            super();
            this.service = service;
        }

        @Override
        public void update(Observable observable, Object data) {
            // The cast assumes every notification from this observable carries an
            // ObserverNotificationInfo.
            ObserverNotificationInfo info = (ObserverNotificationInfo)data;
            if (info.observerType == ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER
                    && info.networkConnectionInfo.notifyType
                    == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.NETWORK_CONNECTED) {
                // A connection event drains pendingRequests into the downloader, starting one if
                // needed.
                this.service.ensureDownloaderRunning();
            }
        }
    }

    /**
     * Worker thread; index 0 of requests is the request being downloaded, and run() loops until
     * the queue is empty.
     */
    static class JarDownloader extends Thread {

        /**
         * When this file is present or has just been downloaded, run() updates purchased contents
         * and calls requestReverseDownload.
         */
        private static final String METADATA_FILE_NAME = "info_1_0_0.json";

        final MGDownloadService service;
        /**
         * Guarded by service.lock, like the service's own queue.
         */
        private final ArrayList<JarRequestParam> requests = new ArrayList<JarRequestParam>();
        /**
         * Volatile because binder threads set it while the download's cancel check reads it
         * without the lock.
         */
        volatile boolean preemptRequested = false;
        /**
         * Set from preemptRequested when a download is cancelled or between files; run() uses it
         * to tell a preemption from other errors.
         */
        boolean cancelCurrent = false;

        private JarDownloader(MGDownloadService service) {
            super();
            this.service = service;
        }

        public final JarRequestParam getCurrentRequest() {
            synchronized (this.service.lock) {
                JarRequestParam request = null;
                if (this.requests.size() > 0) {
                    request = this.requests.get(0);
                }
                return request;
            }
        }

        public final boolean isIdle() {
            synchronized (this.service.lock) {
                return this.requests.size() <= 0;
            }
        }

        /** 優先追加時の挿入位置。totalCountが0のリクエストより前に入れる。 */
        private int insertIndexFor(int totalCount){
            // totalCount 0 goes to the front. Otherwise the request goes just before the first
            // queued request with totalCount 0, or at the end: totals [5, 3, 0, 0] with a new
            // total 4 give index 2.
            synchronized (this.service.lock) {
                if(totalCount==0){
                    return 0;
                }else{
                    for(int i=0; i<this.requests.size(); i++){
                        JarRequestParam req = requests.get(i);
                        if(req.totalCount==0){
                            return i;
                        }
                    }
                    return this.requests.size();
                }
            }
        }

        public final int enqueue(JarRequestParam request, boolean preemptRequired) {
            synchronized (this.service.lock) {
                for (Iterator<JarRequestParam> it = this.requests.iterator(); it.hasNext();) {
                    JarRequestParam qrequest = it.next();
                    // Duplicates are detected by contentsKey, and a request never appears twice in
                    // the queue.
                    if (qrequest.contentsKey.equals(request.contentsKey)) {
                        if (preemptRequired) {
                            // A preempted duplicate already at the head stays put and nothing is
                            // flagged; either way -2 is returned.
                            if (!this.requests.get(0).contentsKey.equals(request.contentsKey)) {
                                it.remove();
                                this.requests.add(0, qrequest);
                                qrequest.active = true;
                                // Flags the running download so checkCancelled stops it and run()
                                // restarts with the new head.
                                this.preemptRequested = true;
                            }
                            return -2;
                        }
                        return -1;
                    }
                }
                if (request.isEmpty() && request.fileName == null) {
                    return -3;
                }
                // With an empty queue nothing is running, so a preempt only affects the insert
                // position.
                if (!this.requests.isEmpty() && preemptRequired) {
                    this.preemptRequested = true;
                }
                if(preemptRequired){
                    int insertIndex=0;
                    // A preempting request is placed by insertIndexFor, which can be behind other
                    // requests.
                    insertIndex=insertIndexFor(request.totalCount);
                    this.requests.add(insertIndex, request);
                }else{
                    this.requests.add(request);
                }
                return 0;
            }
        }

        public final int collectIds(ArrayList<String> list) {
            synchronized (this.service.lock) {
                for (JarRequestParam request : this.requests) {
                    list.add(request.contentsKey);
                }
                return list.size();
            }
        }

        public final int collectTypes(ArrayList<Integer> list) {
            synchronized (this.service.lock) {
                for (JarRequestParam request : this.requests) {
                    list.add(request.type);
                }
                return list.size();
            }
        }

        public final int collectDownloadingContents(ArrayList<MGDownloadManager$DownloadingContentsList> list) {
            synchronized (this.service.lock) {
                for (JarRequestParam request : this.requests) {
                    list.add(new MGDownloadManager$DownloadingContentsList(request.contentsKey,
                            request.counter, request.contentsName, request.mode));
                }
                return list.size();
            }
        }

        public final int requestCount() {
            synchronized (this.service.lock) {
                return this.requests.size();
            }
        }

        /**
         * Unsynchronized; every call in run() is inside a synchronized block on service.lock.
         */
        private boolean hasNoRequests() {
            return this.requests.size() == 0;
        }

        private JarRequestParam findRequestById(String cid) {
            synchronized (this.service.lock) {
                // Returns the first request with that contentsKey, or null.
                if (this.requests.size() > 0) {
                    for (Iterator<JarRequestParam> it = this.requests.iterator(); it.hasNext();) {
                        JarRequestParam request = it.next();
                        if (cid.equals(request.contentsKey)) {
                            return request;
                        }
                    }
                }
                return null;
            }
        }
        
        private void removeRequest(JarRequestParam request) {
            synchronized (this.service.lock) {
                // Removal goes through ArrayList.remove(Object) after a size check.
                if (this.requests.size() > 0) {
                    this.requests.remove(request);
                }
            }
        }

        private boolean removeRequestById(String cid) {
            synchronized (this.service.lock) {
                // The loop returns right after removeRequest changes the list, so the iterator is
                // not used again.
                for (Iterator<JarRequestParam> it = this.requests.iterator(); it.hasNext();) {
                    JarRequestParam qrequest = it.next();
                    if (cid.equals(qrequest.contentsKey)) {
                        removeRequest(qrequest);
                        return true;
                    }
                }
                return false;
            }
        }

        /** ダウンロードスレッドのエントリ */
        @Override
        public void run() {
            // The outer loop takes one request per pass; the inner loop downloads that request's
            // files one at a time.
            mainLoop:
            while (true) {
                final JarRequestParam request;
                String downloadedDate;
                synchronized (this.service.lock) {
                    request = getCurrentRequest();
                    downloadedDate = null;
                    if (request == null) {
                        if (hasNoRequests()) {
                            this.service.startIfNeeded();
                            // Clearing the field makes the next accepted request create and start
                            // a new thread.
                            this.service.jarDownloader = null;
                            return;
                        }
                        continue;
                    }
                    // The monitor is reentrant, so this nested block on the same lock does not
                    // block.
                    synchronized (this.service.lock) {
                        if (this.requests != null && !isIdle()) {
                            // Only the head is cacheEnabled; collectActiveContents and setWifiOnly
                            // use this flag to recognise the running request.
                            request.setCacheEnabled(true);
                            for (JarRequestParam other : this.requests) {
                                if (!other.contentsKey.equals(request.contentsKey)) {
                                    other.setCacheEnabled(false);
                                }
                            }
                        }
                    }
                    // In finishing mode this shows the request's stored counter under the shared
                    // progress id.
                    this.service.notifyStart(request.contentsKey, request.contentsName, request.counter);
                    this.service.refreshDownloadingIfFinishing();
                }

                // Existing metadata means the content was fetched before, so the request switches
                // to reverse download right away.
                if (MGFileManager.fileExists(request.contentsKey + File.separatorChar + METADATA_FILE_NAME)) {
                    this.service.purchaseManager.updateContents(request.contentsKey);
                    request.requestReverseDownload();
                    request.loading = true;
                }
                // リクエストの中のファイル数+1
                int total = request.getDownloadCount() + 1;

                while (true) {
                    int oldCount = request.counter;
                    final int oldcount;
                    final int scale;
                    // In mode 2 each file gets its own progress range. With startIndex 0, total 2
                    // and fileCount 4, countNumber is 2, oldcount is ceil(200/4) = 50 and scale is
                    // ceil(100/4) = 25.
                    if (2 == request.mode) {
                        // 複数ファイルの場合は、ファイルごとの進捗の基点と幅を求める。
                        request.selectNextFile();
                        int countNumber = request.startIndex + total;
                        int limitCount = request.fileCount + request.startIndex;
                        oldcount = (int)Math.ceil((double)(countNumber * 100) / limitCount);
                        scale = (int)Math.ceil(100.0 / limitCount);
                    } else {
                        // Other modes map the transfer to 0-60 and leave 60-100 for the copy in
                        // mode 1.
                        oldcount = 0;
                        // ダウンロード分は60%まで、残りは展開の進捗。
                        scale = 60;
                    }

                    try {
                        synchronized (this.service.lock) {
                            // Before every file, the counter value from before that file is sent
                            // through reportDownloadError.
                            if (this.service.callback != null) {
                                this.service.callback.reportDownloadError(request.contentsKey,
                                        oldCount, request.fileName);
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    final int type = request.type;
                    final String cid = request.contentsKey;
                    final String name = request.contentsName;
                    String extra = request.extra;
                    // Same rule as setWifiOnly: extra goes with the download only if the database
                    // has contents info for the key.
                    if (request.extra != null
                            && this.service.databaseManager.loadContentsInfo(request.contentsKey) == null) {
                        extra = null;
                    }

                    StringBuilder cachePath = new StringBuilder(request.contentsKey).append(
                            File.separatorChar).append(request.fileName);
                    MGConnectionManager$MGResponse response;
                    // A valid cached file skips the network: a response with errorCode "000" is
                    // built instead, and the result path runs as for a download.
                    if (this.service.fileManager.isCachedFileValid(cachePath.toString(),
                            request.fileSize)) {
                        // 既にキャッシュファイルが存在する
                        response = new MGConnectionManager$MGResponse();
                        response.errorCode = "000";
                    } else {
                        response = MGConnectionManager.downloadContentToPath(request.contentsId,
                                request.fileName, request.contentsKey, extra,
                                new MGConnectionManager$DownloadProgressNotifycationListener() {
                                    @Override
                                    public final void onProgress(int count) {
                                        // With oldcount 50, scale 25 and count 30, progress is 57;
                                        // it beats counter 50 + 5, so a notification is posted and
                                        // counter becomes 57.
                                        int progress = oldcount + scale * count / 100;
                                        if (request.counter + 5 < progress) {
                                            // A paused request still advances its counter but
                                            // posts no notification.
                                            if (!request.paused) {
                                                JarDownloader.this.service.notifyDownloadProgress(type, cid, name,
                                                        progress);
                                            }
                                            request.counter = progress;
                                        }
                                    }
                                },
                                new MGTaskManager$Cancellable() {
                                    @Override
                                    public final boolean checkCancelled() {
                                        // Copies the preempt flag, so the result path below knows
                                        // whether the transfer stopped because of a preemption.
                                        JarDownloader.this.cancelCurrent = JarDownloader.this.preemptRequested;
                                        return JarDownloader.this.cancelCurrent;
                                    }
                                }, this.service.fileManager);
                    }

                    boolean succeeded;
                    int errorNumber;
                    // break resultCheck skips the rest of this block, including the next-file
                    // check.
                    resultCheck: {
                        if (response != null) {
                            errorNumber = MGConnectionManager.parseErrorCode(response.errorCode);
                            if (errorNumber == 0) {
                                StringBuilder builder = new StringBuilder(request.contentsKey);
                                builder.append(File.separatorChar);
                                builder.append(request.fileName);

                                boolean restored;
                                try {
                                    // An IOException maps to -50 when it is a
                                    // NoSpaceLeftOnDeviceException and to -51 otherwise.
                                    restored = this.service.fileManager.restoreCachedFile(
                                            builder.toString(), request.fileSize, true);
                                } catch (IOException e) {
                                    if (e instanceof MDUtils$NoSpaceLeftOnDeviceException) {
                                        errorNumber = -50;
                                    } else {
                                        errorNumber = -51;
                                    }
                                    restored = false;
                                }

                                // Jar files outside mode 1 are also copied into the content
                                // directory; a failed copy deletes what was written.
                                if (restored && request.mode != 1 && request.fileName.endsWith(".jar")) {
                                    StringBuilder libPath = new StringBuilder(request.contentsKey);
                                    libPath.append(File.separatorChar);
                                    restored = false;
                                    // No room gives -50 without trying the copy; a failed or
                                    // throwing copy gives -51.
                                    if (MGFileManager.hasSpaceFor(request.contentsKey, request.fileSize)) {
                                        try {
                                            if (this.service.fileManager.copyFile(builder.toString(),
                                                    libPath.toString(),
                                                    (MGFileManager.FileCopyNotifycationListener)null) == 0) {
                                                restored = true;
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        errorNumber = !restored ? -51 : errorNumber;
                                    } else {
                                        errorNumber = -50;
                                    }
                                    if (!restored) {
                                        MGFileManager.deleteFileAndBackup(libPath.toString());
                                    }
                                }

                                if (restored) {
                                    succeeded = true;
                                    // The metadata check below runs after the file is marked done.
                                    request.markCurrentDone();
                                    if (request.fileName.equals(METADATA_FILE_NAME)) {
                                        this.service.purchaseManager.updateContents(request.contentsKey);
                                        request.requestReverseDownload();
                                        request.loading = true;
                                    }
                                } else {
                                    // A failed restore deletes the cache file, and -4 is used when
                                    // no more specific code was set.
                                    MGFileManager.deleteFileAndBackup(builder.toString());
                                    if (errorNumber == 0) {
                                        errorNumber = -4;
                                    }
                                    succeeded = false;
                                }
                            } else {
                                succeeded = false;
                            }

                            synchronized (this.service.lock) {
                                // A -7 caused by preemption leaves early. A paused request is
                                // reported to the client and cancelCurrent is reset so the result
                                // path runs. Otherwise cacheEnabled is cleared and cancelCurrent
                                // stays set, so the outer loop moves on to the new head.
                                if (-7 == errorNumber && this.cancelCurrent) {
                                    if (request.paused) {
                                        if (this.service.callback != null) {
                                            try {
                                                this.service.callback.setDownloadProgress(cid, errorNumber,
                                                        oldCount, request.fileName);
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        this.cancelCurrent = false;
                                    } else {
                                        request.setCacheEnabled(false);
                                    }
                                    break resultCheck;
                                }

                                // 再試行の対象となるエラーでなければ結果を通知する。
                                if ((errorNumber == 0 || !(MGConnectionManager.isRecoverableError(errorNumber)
                                        && isMobileAllowed(request) && !request.paused))
                                        && this.service.callback != null) {
                                    try {
                                        this.service.callback.setDownloadProgress(cid, errorNumber,
                                                oldCount, request.fileName);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            errorNumber = -4;
                            succeeded = false;
                        }
                        synchronized (this.service.lock) {
                            // With more files left and no preempt, continue restarts the inner
                            // while for the next file; a preempt clears cacheEnabled and falls
                            // through with cancelCurrent set.
                            total++;
                            if (succeeded && !request.isEmpty() && request.fileCount != total
                                    && !request.paused) {
                                // 残りのファイルがあれば、割り込みがない限り続けて取得する。
                                this.cancelCurrent = this.preemptRequested;
                                if (!this.cancelCurrent) {
                                    continue;
                                }
                                request.setCacheEnabled(false);
                            } else {
                                this.cancelCurrent = false;
                            }
                        }
                    }

                    // A preempted request skips the result step and stays in the queue to be
                    // resumed.
                    if (!this.cancelCurrent) {
                        // Mode 1 copies the downloaded file into the content directory and reports
                        // 60-100 percent for the copy.
                        if (succeeded && 1 == request.mode) {
                            StringBuilder builder = new StringBuilder(request.contentsKey).append(
                                    File.separatorChar).append(request.fileName);
                            StringBuilder builder2 = new StringBuilder(request.contentsKey);
                            builder2.append(File.separatorChar);
                            succeeded = false;
                            if (MGFileManager.hasSpaceFor(request.contentsKey, request.fileSize)) {
                                try {
                                    int ret = this.service.fileManager.copyFile(builder.toString(),
                                            builder2.toString(),
                                            new MGFileManager.FileCopyNotifycationListener() {
                                                @Override
                                                public final void onProgress(int count) {
                                                    // With count 50, progress is 60 + 20 = 80; updates
                                                    // again need to be more than 5 points beyond the
                                                    // counter.
                                                    int progress = 60 + (int)(0.4 * count);
                                                    if (request.counter + 5 < progress) {
                                                        JarDownloader.this.service.notifyDownloadProgress(type, cid,
                                                                name, progress);
                                                        request.counter = progress;
                                                    }
                                                }
                                            });
                                    if (ret == 0) {
                                        succeeded = true;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    succeeded = false;
                                }
                                errorNumber = !succeeded ? -51 : errorNumber;
                            } else {
                                succeeded = false;
                                errorNumber = -50;
                            }
                            if (succeeded) {
                                // The server's lastModified is reported as this result's name only
                                // when the copy worked.
                                downloadedDate = response.lastModified;
                            } else {
                                MGFileManager.deleteFileAndBackup(builder2.toString());
                                downloadedDate = null;
                            }
                            // 進捗通知
                            this.service.notifyDownloadProgress(request.type, request.contentsKey,
                                    request.contentsName, 100);
                        }

                        synchronized (this.service.lock) {
                            // A recoverable error empties the whole downloader queue, not only the
                            // failed request. Requests that allow mobile and have revision below
                            // 10 go back to pendingRequests; the others are reported as -4
                            // failures.
                            if (MGConnectionManager.isRecoverableError(errorNumber) && !request.paused) {
                                int retryCount = 0;
                                while (!this.requests.isEmpty()) {
                                    // リクエストリストが無くなるまで繰り返す。
                                    JarRequestParam qrequest = getCurrentRequest();
                                    removeRequest(qrequest);
                                    String errExtra = qrequest.extra;
                                    if (qrequest.extra != null
                                            && this.service.databaseManager.loadContentsInfo(qrequest.contentsKey) == null) {
                                        errExtra = null;
                                    }
                                    if (qrequest.allowMobile && qrequest.revision < 10) {
                                        qrequest.revision++;
                                        retryCount = 1;
                                        // 待機キューの先頭に戻して再試行する。
                                        this.service.enqueueRequest(qrequest, true, true);
                                        this.service.reportResult(qrequest.contentsKey, -11, errExtra);
                                        qrequest.setCacheEnabled(false);
                                        continue;
                                    }
                                    // Requests already at 10 retries are reported with isAll
                                    // false, which records a cancel silently in normal mode.
                                    if (qrequest.revision >= 10) {
                                        Log.e("PUBLIS",
                                                "MGDownloadService:JarLoader#run() download failed cid="
                                                + qrequest.contentsKey + " over retry count.");
                                        this.service.reportResult(qrequest.contentsKey, -4, errExtra);
                                        this.service.notifyDownloadFinished(qrequest.type,
                                                qrequest.contentsName, false, -4, qrequest.contentsKey,
                                                qrequest.totalCount, false);
                                        continue;
                                    }
                                    this.service.reportResult(qrequest.contentsKey, -4, errExtra);
                                    this.service.notifyDownloadFinished(qrequest.type,
                                            qrequest.contentsName, false, -4, qrequest.contentsKey,
                                            qrequest.totalCount, true);
                                }
                                // When the connection is disabled, no connection event is awaited,
                                // so the retries go straight back into this same worker's queue.
                                if (retryCount != 0 && !MGConnectionManager.isEnabled()) {
                                    this.service.ensureDownloaderRunning();
                                }
                            } else {
                                // Before reporting, -50 becomes -13 and -51 becomes -1, which
                                // notifyDownloadFinished maps to the NOTEMPTY and SYSTEMERROR
                                // texts.
                                if (errorNumber == -50) {
                                    errorNumber = -13;
                                } else if (errorNumber == -51) {
                                    errorNumber = -1;
                                }
                                int status;
                                // A paused request reports -7 to the client and 100 to
                                // notifyDownloadFinished, which takes its cancel path.
                                if (request.paused) {
                                    errorNumber = 100;
                                    status = -7;
                                } else {
                                    status = errorNumber;
                                }
                                this.service.reportResult(request.contentsKey, status, downloadedDate);
                                this.service.notifyDownloadFinished(request.type,
                                        request.contentsName, succeeded, errorNumber,
                                        request.contentsKey, request.totalCount, request.enabled);
                                // Paused requests were already removed by setWifiOnly, so only
                                // others are removed here.
                                if (!request.paused) {
                                    removeRequest(request);
                                }
                            }
                            // An empty queue ends the thread, after the shared progress
                            // notification is dropped and the summary list is refreshed.
                            if (hasNoRequests()) {
                                this.service.cancelProgressIfFinishing();
                                this.service.refreshDownloadingIfFinishing();
                                this.service.startIfNeeded();
                                this.service.jarDownloader = null;
                                break;
                            }
                        }
                    }

                    this.service.cancelProgressIfFinishing();
                    this.service.refreshDownloadingIfFinishing();
                    // Flags are cleared before the next outer pass, so a preempt applies only to
                    // the download it stopped.
                    this.preemptRequested = false;
                    this.cancelCurrent = false;
                    synchronized (this.service.lock) {
                        if (hasNoRequests()) {
                            this.service.startIfNeeded();
                            this.service.jarDownloader = null;
                            break;
                        }
                        // Starts the outer loop again, which picks up whatever request is now at
                        // the head.
                        continue mainLoop;
                    }
                }
                // Reached only through the breaks above, after service.jarDownloader has been
                // cleared.
                return;
            }
        }
    }
}
