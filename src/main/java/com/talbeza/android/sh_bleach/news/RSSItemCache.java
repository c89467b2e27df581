/*
 * Keeps one process-wide RSS cache in static fields. startFetch runs an RssParserTask over the
 * shared allItems list, after a EULA check if one is required. When the task reports back, the
 * items are split by type into news and PV lists, a refresh flag is set, and observers receive the
 * status. init must run first, since several methods use the database and network managers it
 * stores, and reset tears all of this state down.
 */
package com.talbeza.android.sh_bleach.news;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.SLIM;
import com.talbeza.android.sh_bleach.news.RSSTextView$RssItem;
import com.talbeza.android.sh_bleach.util.EulaTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$NetworkConnectionInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$NetworkConnectionInfo$NotifyType;

public class RSSItemCache
{
    /**
     * One list instance is given to each parser task and returned by getAllItems and
     * reloadAllItems, so all of them share it until reset sets it to null.
     */
    private static ArrayList<RSSTextView$RssItem> allItems = null;
    /**
     * newsItems and pvItems are derived by splitItems; they stay null until allItems is non-empty
     * at a split.
     */
    private static ArrayList<RSSTextView$RssItem> newsItems;
    private static ArrayList<RSSTextView$RssItem> pvItems;
    private static NetworkConnection networkConnection = null;
    private static MGDatabaseManager databaseManager = null;
    /**
     * Loaded lazily from the database by getLastModifiedDate.
     */
    private static String lastModifiedDate = null;
    /**
     * True from startFetch until the parser result arrives or the EULA is declined; it keeps a
     * second fetch from starting.
     */
    static boolean loading = false;
    /**
     * Set after a 200 or 304 result and cleared when the delayed message fires or on reset;
     * loadList fetches only while it is false.
     */
    static boolean refreshScheduled = false;
    /**
     * Can be set to null by reset and is created again by addObserver.
     */
    private static ExtObservable observable = new ExtObservable();
    private static Observer networkObserver = null;
    static RssParserTask parserTask = null;
    /**
     * The result must be an Integer status or the cast throws. Observers are notified for every
     * status, but only 200 or 304 schedule a refresh: any pending message 1 is removed and a new
     * one is posted after 600000 ms, which is 10 minutes, so at most one stays pending.
     */
    private static final RssParserTask$AsyncTaskListener parserListener = new RssParserTask$AsyncTaskListener()
    {
        @Override
        public final void onResult(Object resultData)
        {
            synchronized (RSSItemCache.class) {
                loading = false;
                splitItems();
                int status = (Integer)resultData;
                if (304 == status || 200 == status) {
                    refreshScheduled = true;
                    if (RSSItemCache.refreshHandler.hasMessages(1)) {
                        RSSItemCache.refreshHandler.removeMessages(1);
                    }
                    if (refreshScheduled) {
                        RSSItemCache.refreshHandler.sendMessageDelayed(RSSItemCache.refreshHandler.obtainMessage(1), 600000);
                    }
                }
                notifyObservers(resultData);
            }
        }
    };
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * first loads this class.
     */
    static Handler refreshHandler = new Handler()
    {
        @Override
        public final void handleMessage(Message msg)
        {
            if (msg.what == 1) {
                // When the 10-minute message fires, the flag drops, and the next loadList call
                // starts a fetch again.
                refreshScheduled = false;
                if (RSSItemCache.refreshHandler.hasMessages(1)) {
                    RSSItemCache.refreshHandler.removeMessages(1);
                }
                if (refreshScheduled) {
                    RSSItemCache.refreshHandler
                        .sendMessageDelayed(RSSItemCache.refreshHandler.obtainMessage(1), 600000);
                }
            }
        }
    };

    /**
     * Must run before any method that uses databaseManager or networkConnection.
     */
    public static synchronized void init(NetworkConnection network, MGDatabaseManager databases)
    {
        loading = false;
        networkConnection = network;
        databaseManager = databases;
    }

    public static synchronized void saveLastNotifiedGuid(String guid)
    {
        databaseManager.setPreference("APPDATA_KEY_LAST_NOTIFIED_RSS_GUID", guid);
    }

    /**
     * Does nothing while a fetch is running. When a EULA is required, the task runs only once
     * EulaTools reports true. A false answer clears loading so a later call can retry, and the
     * one-shot observer removes itself on its first notification.
     */
    public static synchronized void startFetch(String did, Context context)
    {
        if (!loading) {
            String path = SLIM.feedPath;
            if (allItems == null) {
                allItems = new ArrayList();
            }
            loading = true;
            parserTask = new RssParserTask(path, did, allItems);
            parserTask.listener.set(parserListener);
            if (EulaTools.isEulaRequired(context, databaseManager)) {
                EulaTools.getInstance().addObserver(new Observer()
                {
                    @Override
                    public final void update(Observable observable, Object data)
                    {
                        EulaTools.getInstance().deleteObserver(this);
                        if ((Boolean)data) {
                            parserTask.execute(new String[] { path });
                        } else {
                            synchronized (RSSItemCache.class) {
                                loading = false;
                            }
                        }
                    }
                });
                return;
            }
            parserTask.execute(new String[] { path });
        }
    }

    public static void saveItems(ArrayList<RSSTextView$RssItem> items)
    {
        synchronized (RSSItemCache.class) {
            databaseManager.saveRssItems(items);
        }
    }

    /**
     * Creates the observable again if reset has discarded it.
     */
    public static synchronized void addObserver(Observer observer)
    {
        if (observable == null) {
            observable = new ExtObservable();
        }
        observable.addObserver(observer);
    }

    public static synchronized boolean isLoading()
    {
        return loading;
    }

    public static synchronized ArrayList<RSSTextView$RssItem> getNewsItems()
    {
        return newsItems;
    }

    private static synchronized void notifyObservers(Object data)
    {
        if (observable != null) {
            // Observable.notifyObservers skips all observers unless the changed flag is set first.
            observable.setChanged();
            observable.notifyObservers(data);
        }
    }

    public static synchronized void setLastModifiedDate(String lmd)
    {
        lastModifiedDate = lmd;
        // Also persists the date, keyed by the feed path and "RSSLMD".
        databaseManager.saveLastModified(SLIM.feedPath, "RSSLMD", lmd);
    }

    /**
     * Starts a fetch with the given arguments whenever the connection reports NETWORK_CONNECTED or
     * AUTH_RESULT.
     */
    public static synchronized void observeNetwork(final String did, final Context context)
    {
        networkObserver = new Observer()
        {
            @Override
            public final void update(Observable observable, Object data)
            {
                ObserverNotificationInfo info = (ObserverNotificationInfo)data;
                if (info.observerType == ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER) {
                    if ((info.networkConnectionInfo.notifyType == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.NETWORK_CONNECTED)
                            || (info.networkConnectionInfo.notifyType == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.AUTH_RESULT)) {
                        RSSItemCache.startFetch(did, context);
                    }
                }
            }
        };
        networkConnection.addObserver(networkObserver);
    }

    public static synchronized void removeObserver(Observer observer)
    {
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }

    public static synchronized ArrayList<RSSTextView$RssItem> getPvItems()
    {
        return pvItems;
    }

    /**
     * A null allItems clears both lists, and an empty one leaves the previous split untouched.
     * Otherwise both lists are rebuilt, e.g. types article, video, article give two news items and
     * one PV item; any type other than "article" counts as PV.
     */
    public static synchronized void splitItems()
    {
        if (allItems == null) {
            newsItems = null;
            pvItems = null;
        } else if (!allItems.isEmpty()) {
            newsItems = new ArrayList();
            pvItems = new ArrayList();
            Iterator localIterator = allItems.iterator();
            while (localIterator.hasNext()) {
                RSSTextView$RssItem item = (RSSTextView$RssItem)localIterator.next();
                if (item.type.equals("article")) {
                    newsItems.add(item);
                } else {
                    pvItems.add(item);
                }
            }
        }
    }

    /**
     * Creates an empty list on first use, so callers never receive null.
     */
    public static ArrayList<RSSTextView$RssItem> getAllItems()
    {
        synchronized (RSSItemCache.class) {
            if (allItems == null) {
                allItems = new ArrayList();
                allItems.clear();
            }
            return allItems;
        }
    }

    /**
     * Clears and refills the shared list in place rather than replacing it, so anyone already
     * holding the list sees the stored items.
     */
    public static ArrayList<RSSTextView$RssItem> reloadAllItems()
    {
        synchronized (RSSItemCache.class) {
            if (allItems != null) {
                allItems.clear();
            } else {
                allItems = new ArrayList();
            }
            databaseManager.loadRssItems(allItems);
            return allItems;
        }
    }

    public static synchronized boolean isEmpty()
    {
        // A never-fetched cache (null) counts as empty, as does a fetched but empty one.
        return (allItems == null) || ((allItems != null) && (allItems.isEmpty()));
    }

    public static synchronized String getLastNotifiedGuid()
    {
        return databaseManager.getPreference("APPDATA_KEY_LAST_NOTIFIED_RSS_GUID");
    }

    public static synchronized String getLastModifiedDate()
    {
        // After the first database read the value is cached; setLastModifiedDate keeps the field
        // and the database in step.
        if (lastModifiedDate == null) {
            lastModifiedDate = databaseManager.loadLastModified(SLIM.feedPath, "RSSLMD");
        }
        return lastModifiedDate;
    }

    /**
     * Afterwards isEmpty is true, no observers remain, and the next startFetch creates a new list
     * and task. The running task is flagged as stopped before being cancelled with interruption,
     * and any pending refresh message is removed.
     */
    public static synchronized void reset()
    {
        loading = false;
        allItems = null;
        if (networkObserver != null) {
            networkConnection.deleteObserver(networkObserver);
            networkObserver = null;
        }
        if (observable != null) {
            observable.deleteObservers();
            observable = null;
        }
        if (parserTask != null) {
            RssParserTask task = parserTask;
            MGConnectionManager.noOp();
            task.stopped.set(true);
            task.cancel(true);
            parserTask = null;
        }
        loading = false;
        if (refreshHandler.hasMessages(1)) {
            refreshHandler.removeMessages(1);
        }
        refreshScheduled = false;
    }

    /**
     * Read by loadList to decide whether to start a fetch.
     */
    public static boolean isRefreshScheduled()
    {
        return refreshScheduled;
    }

    static abstract interface NewsPvLoadedListener
    {
    }
}
