/*
 * Wraps a NetAdRestClient for one ad page. The constructor registers the page key with AdManager
 * and builds the client, and startFetch runs that client on its own thread. AdListener callbacks
 * from the client are recorded here and passed on to an optional listener. The fetchThread
 * reference works as a busy flag: startFetch sets it and onFetchFinished clears it.
 */
package com.talbeza.android.sh_bleach.promotion;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talbeza.netad.Ad;
import com.talbeza.netad.AdListener;
import com.talbeza.netad.AdManager;
import com.talbeza.netad.NetAdRestClient;

public class NetAdBase implements AdListener {
    final Context context;
    /**
     * This Handler is built with the no-argument constructor, so it is bound to the Looper of the
     * thread that creates this object. Messages are dropped once restClient has been set to null.
     */
    private final Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            if (NetAdBase.this.restClient != null) {
                NetAdBase.this.restClient.handleMessage(message);
            }
        }
    };
    public NetAdRestClient restClient = null;
    AdListener listener = null;
    private final String adKey;
    volatile Thread fetchThread = null;
    PublisEnhancedCreateJsonAd$NetAdJsonInfoAction action = null;

    public NetAdBase(Context context, String pageId, PublisEnhancedCreateJsonAd$JsonType jsonType) {
        this.adKey = pageId;
        this.context = context;
        AdManager.register(this.adKey);
        this.restClient = new NetAdRestClient(this.context, this.handler, this, new PublisEnhancedCreateJsonAd(jsonType));
        this.restClient.bufferSize = 500;
    }

    @Override
    public final void onAdReceived(Ad ad) {
        // Keeps the click action for later banner taps. The cast requires the client to deliver
        // NetAdJsonInfo ads.
        this.action = ((PublisEnhancedCreateJsonAd$NetAdJsonInfo) ad).action;
        if (this.listener != null) {
            this.listener.onAdReceived(ad);
        }
    }

    @Override
    public final void onFetchFinished(Ad ad) {
        // Clearing the reference lets the next startFetch launch a new thread.
        this.fetchThread = null;
        if (this.listener != null) {
            this.listener.onFetchFinished(ad);
        }
    }

    // Starts a fetch of its own unless the listener handles the refresh.
    @Override
    public final boolean onRefreshRequest() {
        if (this.listener == null || !this.listener.onRefreshRequest()) {
            startFetch();
        }
        return true;
    }

    @Override
    public final int getRefreshInterval() {
        if (this.listener != null) {
            return this.listener.getRefreshInterval();
        }
        // This fallback interval is used when no listener is set.
        return 600;
    }

    public final synchronized void startFetch() {
        // The check and the start happen inside a synchronized method, so calls made while a fetch
        // is pending do nothing.
        if (this.fetchThread == null) {
            this.fetchThread = new Thread(this.restClient);
            this.fetchThread.start();
        }
    }
}
