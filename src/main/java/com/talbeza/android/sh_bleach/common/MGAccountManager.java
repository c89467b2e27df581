/*
 * Runs authentication requests one at a time through a FIFO queue and stores the resulting
 * credentials as preferences. enqueueAuthRequest appends a request, and if it is the only one,
 * processNextRequest sends it through MGTaskManager. The reply handler MGAccountManager$1 saves
 * the credentials, notifies observers and answers matching waiting requests, then removes the head
 * and starts the next. databaseManager and taskManager have to be set before use. queueLock guards
 * the queue and nameLock guards the credential preferences.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Observable;
import com.talbeza.android.sh_bleach.R;

public class MGAccountManager extends Observable {

    public MGDatabaseManager databaseManager = null;
    public MGTaskManager taskManager = null;
    final Context context;
    private final String logTag = "MGAccountManager : ";
    final LinkedList<MGAccountManager$AuthRequestQueue> authQueue;
    final Object nameLock = new Object();
    final Object queueLock = new Object();
    final String defaultAccount;

    public MGAccountManager(Context context, String defaultAccount) {
        authQueue = new LinkedList<MGAccountManager$AuthRequestQueue>();

        this.context = context;
        this.defaultAccount = defaultAccount;
    }

    /**
     * Returns the stored secret preference when a user id is stored, and defaultAccount otherwise.
     */
    public final String getAccountName() {
        synchronized (nameLock) {
            String name = getStoredAccountName();
            if (name == null)
                name = defaultAccount;
            else
                name = databaseManager.getPreference(context.getString(R.string.MGV_APPDATA_KEY_PASS));
            return name;
        }
    }

    public final void enqueueAuthRequest(final String userId, final String secret, final MGAccountManager$AccountManagerAuthListener listener) {
        synchronized (queueLock) {
            authQueue.add(new MGAccountManager$AuthRequestQueue(this, userId, secret, listener));
            // A size above 1 means an earlier request is still in flight; its reply handler starts
            // this one after polling the head.
            if (1 == authQueue.size())
                processNextRequest();
        }
    }

    public final String getStoredAccountName() {
        synchronized (nameLock) {
            return databaseManager.getPreference(context.getString(R.string.MGV_APPDATA_KEY_ACCOUNT));
        }
    }

    /**
     * Callers hold queueLock. Only the head is sent, and started keeps a head that is already in
     * flight from being sent twice.
     */
    final void processNextRequest() {
        MGAccountManager$AuthRequestQueue req = authQueue.peek();
        if (req == null || req.started) {
            return;
        }

        req.started = true;

        // A request with both credentials null is resolved at send time to the stored user id and
        // getAccountName, so it uses whatever login is current at that moment.
        final String userId = req.isDefaultAccount() ? getStoredAccountName() : req.userId;
        final String secret = req.isDefaultAccount() ? getAccountName() : req.secret;
        final MGAccountManager$AccountManagerAuthListener listener = req.listener;

        MGTaskManager tm = taskManager;
        MGAccountManager$1 connectionListener = new MGAccountManager$1(this, userId, secret, listener);
        // The new task replaces taskManager.authConnectionTask; the trailing arguments are fixed
        // strings passed with every AUTH request.
        tm.authConnectionTask = new MGTaskManager$AuthConnectionTask(tm, connectionListener);
        tm.authConnectionTask.execute("AUTH", userId, secret, "SHXM03A", "1.0.4");
    }

    /**
     * Returns 1 when moving from no stored user with the default secret to a real user and secret,
     * 2 for the opposite move, and -1 for any other change, such as switching between two users.
     */
    static int getLoginMode(MGAccountManager manager, String userId, String secret) {
        String storedUserId = manager.getStoredAccountName();
        String storedSecret = manager.getAccountName();

        int loginMode = -1;
        if (storedUserId == null && storedSecret.equals(manager.defaultAccount)
                && userId != null && !secret.equals(manager.defaultAccount)) {
            loginMode = 1; // ログイン
        } else if (storedUserId != null && !storedSecret.equals(manager.defaultAccount)
                && userId == null && secret.equals(manager.defaultAccount)) {
            loginMode = 2; // ログアウト
        }
        return loginMode;
    }

    // 認証済みアカウントと一致する待ち要求を取り出し、そのリスナを返す
    static ArrayList<MGAccountManager$AccountManagerAuthListener> takeMatchingListeners(MGAccountManager manager, boolean authSucceded) {
        ArrayList<MGAccountManager$AccountManagerAuthListener> list = new ArrayList<MGAccountManager$AccountManagerAuthListener>();
        // Empty when authentication failed, so nothing is removed from the queue in that case.
        if (authSucceded) {
            Iterator<MGAccountManager$AuthRequestQueue> it = manager.authQueue.iterator();
            String storedUserId = manager.getStoredAccountName();
            String storedSecret = manager.getAccountName();
            while (it.hasNext()) {
                MGAccountManager$AuthRequestQueue req = it.next();
                boolean match = false;
                // A request without a user id matches when it is a default-account request or
                // names the stored secret; one with a user id needs both values equal. Example:
                // after login as u with secret s, a waiting (u, s) request is answered while (v,
                // t) stays queued.
                if (req.userId == null) {
                    if (req.secret == null || req.secret.equals(storedSecret)) {
                        match = true;
                    }
                } else {
                    if (req.userId.equals(storedUserId) && req.secret.equals(storedSecret)) {
                        match = true;
                    }
                }

                if (match) {
                    list.add(req.listener);
                    it.remove();
                }
            }
        }
        return list;
    }

    /**
     * Sends ADD directly without going through authQueue, so it does not wait behind queued AUTH
     * requests.
     */
    static void requestAddAccount(MGAccountManager manager, String account, MGAccountManager$AccountManagerAuthListener listener) {
        MGTaskManager tm = manager.taskManager;
        MGAccountManager$2 connectionListener = new MGAccountManager$2(manager, listener);
        new MGTaskManager$AuthConnectionTask(tm, connectionListener).execute("ADD", null, account, "SHXM03A", "1.0.4");
    }

    // 同じパッケージのリスナクラスから呼び出せるようにする
    @Override
    protected synchronized void setChanged() {
        super.setChanged();
    }

    // 同じパッケージのリスナクラスから呼び出せるようにする
    @Override
    protected synchronized void clearChanged() {
        super.clearChanged();
    }


    /**
     * 保存済みのアカウント (なければ端末の既定アカウント) でセッションを作る. 既定アカウントが
     * サーバーに無ければ作成する. 結果はオブザーバーにも届くので listener は null でもよく、
     * そのときは結果をオブザーバーだけに任せる.
     */
    public final void createTemporaryAccount(Context context, final MGAccountManager$AccountManagerAuthListener listener) {
        // Both credentials null mark the entry as a default-account request; the fallback listener
        // only logs the result code.
        enqueueAuthRequest(null, null, listener != null ? listener : new MGAccountManager$AccountManagerAuthListener() {
            @Override
            public void onAuthResult(boolean flag, int i, String s) {
                Log.d("PUBLIS", "MGAccountManager:createTemporaryAccount result=" + i);
            }

            @Override
            public boolean onAuthError(int i, String s) {
                return false;
            }
        });
    }
}
