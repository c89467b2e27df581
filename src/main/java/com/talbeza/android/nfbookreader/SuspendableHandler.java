/*
 * Wraps a lazily created HandlerThread so callers can send messages before the worker thread
 * exists. While handler is null, enqueue buffers each Message in pendingMessages, and start
 * creates the thread, wraps its Looper in a Handler with the given callback, and replays the
 * buffer in insertion order. The send helpers all build a Message with Message.obtain and route it
 * through enqueue. Every method here that reads or writes handler is synchronized on this
 * instance, so a message is either handed to the Handler or buffered, never split between the two.
 * Finalization posts a task that quits the thread's looper and drops the handler reference.
 */
package com.talbeza.android.nfbookreader;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SuspendableHandler {
    /** このクラスが管理するスレッド上でループ処理をおこなう{@link Handler}。{@code null}の場合はスレッドが停止していることを意味する。 */
    public Handler                    handler                    = null;

    /**
     * {@link #handler}が{@code null}の間に投入された{@link Message}または{@link Runnable}を格納するリスト。
     */
    public final List<Object>         pendingMessages            = new ArrayList<Object>();

    /**
     * {@link #handler}に渡すメッセージ処理のコールバック。
     */
    private final Handler.Callback    callback;

    /** 管理対象スレッドのループ処理を終了させるRunnable */
    private final Runnable            suspendTask                = new Runnable() {
                                                                     @Override
                                                                     public void run() {
                                                                         // Looper.myLooper returns the looper of the thread
                                                                         // running this task; the task is only posted to the
                                                                         // managed Handler, so this is the HandlerThread's
                                                                         // looper, and quitting it ends that thread's loop.
                                                                         Looper looper = Looper.myLooper();
                                                                         if (looper != null) {
                                                                             looper.quit();
                                                                         }
                                                                     }
                                                                 };

    /**
     * 管理対象スレッドの名前。
     */
    private final String              threadName;

    /**
     * Only stores the callback and the thread name; no thread runs until start, so anything sent
     * before then is buffered.
     */
    public SuspendableHandler(Handler.Callback callback, String threadName) {
        this.callback = callback;
        this.threadName = threadName;
    }

    /**
     * 管理対象スレッドにループ処理の終了を依頼し、{@link #handler}への参照を破棄する。
     */
    private synchronized void suspend() {
        if (handler != null) {
            // Posting the quit task instead of quitting directly lets messages queued ahead of it
            // be handled on the managed thread first.
            handler.post(suspendTask);
            // 以降の enqueue() ではスレッド停止中として扱われる
            handler = null;
        }
    }

    /**
     * メッセージを送信する。
     * @param what {@link Message#what}
     */
    public final void send(int what) {
        // Sends with arg1 and arg2 of 0 and no obj; like the other send helpers it ends in
        // enqueue.
        sendWithObject(what, 0, 0, null);
    }

    /**
     * メッセージを送信する。
     * @param what {@link Message#what}
     * @param arg1 {@link Message#arg1}
     * @param arg2 {@link Message#arg2}
     */
    public final void sendWithArgs(int what, int arg1, int arg2) {
        sendWithObject(what, arg1, arg2, null);
    }

    /**
     * メッセージを送信する。
     * @param what {@link Message#what}
     * @param arg1 {@link Message#arg1}
     * @param arg2 {@link Message#arg2}
     * @param obj {@link Message#obj}
     */
    public final void sendWithObject(int what, int arg1, int arg2, Object obj) {
        // Message.obtain takes a message from the global pool; enqueue then hands it to the
        // Handler or keeps it in pendingMessages.
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        enqueue(msg);
    }

    /**
     * メッセージを送信する。
     * @param what {@link Message#what}
     * @param obj {@link Message#obj}
     */
    public final void sendObject(int what, Object obj) {
        sendWithObject(what, 0, 0, obj);
    }

    /**
     * {@link #handler}が待ち受け状態であれば、メッセージを送信する。 それ以外の場合、{@link #pendingMessages}に
     * メッセージを格納する。{@link #start()}が呼ばれると{@link #pendingMessages}のメッセージが処理される。
     *
     * @param msg 送信するメッセージ
     */
    public final synchronized void enqueue(Message msg) {
        // Tested under the lock, so a concurrent start cannot replay and clear the buffer between
        // this test and the add, which would leave the message unsent.
        if (handler != null) {
            handler.sendMessage(msg);
        } else {
            pendingMessages.add(msg);
        }
    }

    /**
     * このインスタンスが管理するスレッドが起動済みであるか否かを返す。
     * @return 起動済みの場合は{@code true}、未起動の場合は{@code false}。
     */
    public final synchronized boolean isStarted() {
        return handler != null;
    }

    /**
     * このインスタンスが管理するスレッドが未起動の場合に起動する。 このメソッドを呼ぶと
     * {@link #pendingMessages}のメッセージの処理が実行される。
     */
    public final synchronized void start() {
        // A call while the thread is running does nothing, so repeated calls start only one
        // thread.
        if (handler == null) {
            HandlerThread thread = new HandlerThread(threadName);
            // HandlerThread.getLooper blocks until the new thread has prepared its Looper, so the
            // Handler can be built right after start.
            thread.start();
            handler = new Handler(thread.getLooper(), callback);
            // Buffered items are replayed in the order they were added; anything that is not a
            // Message is cast to Runnable and posted, so only those two types may be placed in the
            // list.
            for (Object o : pendingMessages) {
                if (o instanceof Message) {
                    Message msg = (Message) o;
                    handler.sendMessage(msg);
                } else {
                    Runnable r = (Runnable) o;
                    handler.post(r);
                }
            }
            // Cleared after the replay so the replayed items are not held or sent again.
            pendingMessages.clear();
        }
    }

    /**
     * 指定した種別の未処理のメッセージを破棄する。
     *
     * @param what 処理を破棄するメッセージの種別(ここで引数として与えた値と等しい{@link Message#what}を持つ
     *            {@link Message}のみが処理対象となる)。
     */
    public final synchronized void cancelMessages(int what) {
        // With a running thread the Handler's own queue is purged; otherwise only buffered Message
        // objects with a matching what are removed, and buffered Runnables stay.
        if (handler != null) {
            handler.removeMessages(what);
        } else {
            Iterator<Object> it = pendingMessages.iterator();
            while (it.hasNext()) {
                Object o = it.next();
                if (o instanceof Message) {
                    Message msg = (Message) o;
                    if (msg.what == what) {
                        it.remove();
                        // Removed messages will never be sent, so they are returned to the pool.
                        msg.recycle();
                    }
                }
            }
        }
    }

    @Override
    protected final void finalize() throws Throwable {
        // suspend is private and this is its only caller: garbage collection of this object is
        // what quits the managed thread.
        suspend();
        super.finalize();
    }
}
