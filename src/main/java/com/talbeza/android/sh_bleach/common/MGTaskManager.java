/*
 * Holds the state shared by the async tasks: the app key and device id they send, the file and
 * database managers they use, and one background HandlerThread per task type. getHandler creates a
 * type's thread lazily, and removeHandlerIfIdle quits it when its queue holds no pending messages.
 * Both methods synchronize on this instance, while the separate lock object guards the cover
 * loader.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.HashMap;
import java.util.Map;

/*
 * 非同期処理呼び出しクラス
 */
public class MGTaskManager {
    final Context context;
    public MGDownloadManager downloadManager;
    final String appKey;
    final String deviceId;
    /**
     * Guards coverImageLoader and the loader's request list; it is separate from the monitor used
     * by the synchronized handler methods.
     */
    public final Object      lock = new Object();
    public MGTaskManager$CoverImageLoader coverImageLoader = null;
    public MGTaskManager$DownloadConnectionTask downloadConnectionTask;
	public MGTaskManager$AuthConnectionTask authConnectionTask;
	public MGTaskManager$LoadJarContentsTask loadJarContentsTask;
	public MGFileManager fileManager = null;
	public MGDatabaseManager databaseManager = null;

    /**
     * Both maps are sized for the number of task types and are updated together under this
     * instance's monitor, so they always hold the same keys.
     */
    private final Map<MGTaskManager$TaskType, Handler> handlers = new HashMap<>(MGTaskManager$TaskType.values().length);
    private final Map<MGTaskManager$TaskType, HandlerThread> handlerThreads = new HashMap<>(MGTaskManager$TaskType.values().length);

    public MGTaskManager(Context context, String appKey, String deviceId) {
    	this.context = context;
    	this.appKey = appKey;
    	this.deviceId = deviceId;
    }

    /**
     * 指定したタスク待ち行列が空になっていた場合に、その待ち行列用のHandlerを削除する。
     * 実行時点でまだ実行開始前のタスクが残っていた場合は何もしない(Handler内の待ち行列のタスクは保留し、後で実行する)。
     *
     * @param type これから呼び出すタスクが属するHandlerの種類
     */
    final synchronized void removeHandlerIfIdle(MGTaskManager$TaskType type) {
        // getHandler never returns null, so calling this for a type with no handler creates a
        // thread and then quits it at once.
        Handler handler = getHandler(type);
        if(handler != null) {
            // Runnables posted with post() carry what 0, so any queued task keeps the thread
            // alive.
            if (!handler.hasMessages(0)) {
                HandlerThread handlerThread = handlerThreads.get(type);
                handlerThread.quit();
                handlers.remove(type);
                handlerThreads.remove(type);
            }
        }
    }

    /**
     * カバー取得のリクエストリストを保護するロックを返す。
     */
    public static Object getLock(MGTaskManager manager) {
        return manager.lock;
    }

    /**
     * カバー取得スレッドの参照を破棄する。
     */
    static void clearCoverImageLoader(MGTaskManager manager) {
        synchronized (manager.lock) {
            manager.coverImageLoader = null;
        }
    }

    /**
     * 指定したタスクの非同期処理を格納するHandlerを返す。該当するHandlerがまだ存在しない場合は新しく作成して返す。
     *
     * @param type 非同期処理の種類
     * @return 必ずnull以外
     */
    final synchronized Handler getHandler(MGTaskManager$TaskType type) {
        Handler handler = handlers.get(type);
        if(handler == null) {
            // Runs at background scheduling priority, and the Java thread priority is also set to
            // the minimum.
            HandlerThread handlerThread = new HandlerThread(type.name(), Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.setPriority(Thread.MIN_PRIORITY);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            handlers.put(type, handler);
            handlerThreads.put(type, handlerThread);
        }
        return handler;
    }
}
