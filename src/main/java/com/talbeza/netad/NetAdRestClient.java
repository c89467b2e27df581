/*
 * Fetches an ad description over the network, builds an Ad, downloads its image when needed,
 * stores the result in Config and reports back through Handler messages. run first posts the ad
 * already stored under appName, then calls fetchAd under the class lock. Messages with what 1, -1
 * and 2 carry an ad, an error and a refresh request. handleMessage turns them into listener calls
 * and schedules the next fetch after each network result. Setting cancelled stops further
 * messages.
 */
package com.talbeza.netad;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class NetAdRestClient implements Runnable {

    /**
     * Set to JSON in the static block, so fetchAd parses responses with Ad.createFromJson.
     */
    private static final NetAdRestClient$ContentType contentType;
    private static final Xml.Encoding encoding;
    private final AdListener listener;
    private final Context context;
    private final Handler handler;
    private EnhancedCreateJsonAd enhancedJsonAd;
    private final String appName;
    /**
     * Replaced on every fetchStream call; handleMessage calls abort on it and clears it before
     * handling any message.
     */
    public volatile NetAdRestClient$InlineAbortInterface abortInterface;
    /**
     * Checked before each message is sent, at the start of handleMessage and before run fetches;
     * once true, no listener calls or retries follow.
     */
    public volatile boolean cancelled;
    public volatile int bufferSize;
    /**
     * When false, fetched ads are not stored in Config and every image download goes out without
     * the stored last-modified value.
     */
    public volatile boolean useCache;
    /**
     * When non-null, replaces the hashKey of each fetched ad before it is stored and posted.
     */
    public volatile String overrideName;


    static {
        contentType = NetAdRestClient$ContentType.JSON;

        encoding = Xml.Encoding.UTF_8;
    }

    public NetAdRestClient(Context context, Handler handler, AdListener listener) {
        this.enhancedJsonAd = null;
        this.abortInterface = null;
        this.cancelled = false;
        this.bufferSize = 1024;
        this.useCache = true;
        this.overrideName = null;
        this.context = context;
        this.handler = handler;
        this.listener = listener;

        if (NetAdRestClient.contentType != NetAdRestClient$ContentType.JSON) {
            NetAdRestClient$ContentType xml = NetAdRestClient$ContentType.XML;
        }

        Xml.Encoding utf_8 = Xml.Encoding.UTF_8;
        // The request URL doubles as the Config key under which the last fetched ad is kept.
        this.appName = AdManager.getRequestUrl();
    }

    public NetAdRestClient(Context context, Handler handler, AdListener listener, EnhancedCreateJsonAd enhancedJsonAd) {
        this(context, handler, listener);
        this.enhancedJsonAd = enhancedJsonAd;
    }

    /**
     * Returns the body of a 2xx response as an in-memory stream, or null for any other status, a
     * missing body or an exception. Keys derive from key: for "abc" the cookies live under
     * "abcCookieStore" and the last-modified value under "abclastModified". The stored
     * last-modified value is passed to the request only when modified is false; otherwise null is
     * passed.
     */
    private InputStream fetchStream(String url, String key, boolean modified) {
        InputStream inputStream = null;
        final String cookieKey = cookieKey(key);
        final String modifiedKey = key + "lastModified";
        String last = null;

        // Read last modified date from local config.
        if (!modified) {
            last = (String) Config.getInstance().getEntry(modifiedKey);
        }

        final Config config = Config.getInstance();

        try {
            // Create inline abort interface.
            abortInterface = new NetAdRestClient$InlineAbortInterface() {

                @Override
                public final void abort() {
                    MGConnectionManager.noOp();
                }
            };

            // Load last cookies.
            MGConnectionManager.storeCookies(loadCookies(cookieKey));

            // Start connection.
            // NetAd ad management use 60s timeout.
            MGConnectionManager$MGResponse response = MGConnectionManager.requestWithTimeouts(url, last, true, 60000, 60000);
            // A null response is replaced by an empty one so the status check below needs no null
            // check.
            if (response == null) {
                response = new MGConnectionManager$MGResponse();
            }

            // Handling response from ad servers.
            int code = response.statusCode;
            NetAd.isDebug();

            // Save received cookies to local config file.
            if (code >= 200 && code < 300) {
                if (response.lastModified != null) {
                    config.setEntry(modifiedKey, response.lastModified);
                }
                if (response.cookies != null) {
                    config.setEntry(cookieKey, response.cookies);
                }
                if (response.body != null) {
                    inputStream = new ByteArrayInputStream(response.body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inputStream;
    }

    /**
     * Joins the body's lines without separators, so "a\nb" becomes "ab". modified is always true
     * here, so no stored last-modified value goes with the request. A read error returns the text
     * read so far, and a null stream returns null.
     */
    private String fetchString(String url, String key) {
        InputStream i = fetchStream(url, key, true);
        if (i == null) {
            Log.e("PUBLIS", "getStringOnWeb: is = null.");
            return null;
        }
        InputStreamReader r = new InputStreamReader(i);
        BufferedReader b = new BufferedReader(r);

        StringBuilder s = new StringBuilder();

        String moji = null;
        try {
            while ((moji = b.readLine()) != null) {
                s.append(moji);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                b.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return s.toString();
    }

    /**
     * Returns the map stored under cookieKey, or null when there is none or the entry is not a
     * HashMap.
     */
    private static HashMap<String, String> loadCookies(String cookieKey) {
        final Config config = Config.getInstance();
        HashMap<String, String> cookies = null;
        try {
            cookies = (HashMap<String, String>) config.getEntry(cookieKey);
            return cookies;
        } catch (ClassCastException e) {
            e.printStackTrace();
            return cookies;
        }
    }

    /**
     * Removes any undelivered ad message first, so at most one ad waits in the queue. arg1 carries
     * the flag as 1 or 0, and handleMessage schedules a retry only for 1.
     */
    private void postAd(Ad ad, boolean isFromCache) {

        cancelMessages(1);

        if (cancelled) return;

        Message message = new Message();
        message.what = 1;
        message.arg1 = isFromCache ? 1 : 0;
        message.obj = ad;
        handler.sendMessage(message);
    }

    /**
     * Returns true only when an ad was posted, and also stored if useCache is set. Missing text or
     * a null parse result sends an error message; a failed required image download returns false
     * with no message.
     */
    private boolean fetchAd() {

        boolean fetchFailure = false;
        Ad ad = null;
        final Config config = Config.getInstance();

        /* Fetch Ad */
        String json = fetchString(appName, resolveKey());

        // Null covers a non-2xx status, a missing body and a failed request alike.
        if (json == null) {
            sendError();
            return false;
        } else if (contentType == NetAdRestClient$ContentType.JSON) {
            ad = Ad.createFromJson(context, appName, json, enhancedJsonAd);
        } else if (contentType == NetAdRestClient$ContentType.XML) {
            ad = null;
        } else {
            Log.e("PUBLIS", "Unknown content type.");
            sendError();
            return fetchFailure;
        }

        // create ad failure.
        NetAd.isDebug();
        if (ad == null) {
            sendError();
            return fetchFailure;
        }

        if (overrideName != null) {
            ad.hashKey = overrideName;
        }

        // HTML and STANDARD ads need no image; the download applies only to other types that have
        // an imageUrl.
        if (ad.adType == AdType.HTML || ad.adType == AdType.STANDARD) {
            // SKIP
        } else if (ad.imageUrl != null) {
            String lastEntryImageMd5 = null;
            final Ad lastEntryAd = (Ad) config.getEntry(appName);
            if (lastEntryAd != null
                    && lastEntryAd.imageUrl != null) {
                lastEntryImageMd5 = Uri.parse(lastEntryAd.imageUrl).getQueryParameter("u");
            }

            String newEntryImageMd5 = Uri.parse(ad.imageUrl).getQueryParameter("u");

            // ignoreCache is false only when useCache is set, a stored ad with a bitmap exists,
            // and its u query parameter is non-null and equal to the new ad's. Example: both carry
            // u=x and the stored ad has a bitmap, so the result is false and the stored
            // last-modified value goes with the request. If the new ad carries u=y, the result is
            // true and the download must succeed.
            boolean ignoreCache =
                    (lastEntryAd == null || lastEntryAd.hasBitmap())
                            && useCache
                            && lastEntryImageMd5 != null
                            && (lastEntryImageMd5 == null || lastEntryImageMd5.equals(newEntryImageMd5)) ?
                            false : true;

            InputStream inputStream = fetchStream(ad.imageUrl, resolveKey(), ignoreCache);

            boolean wroteToCache = false;
            System.gc();
            if (inputStream != null) {
                wroteToCache = ad.writeToCache(inputStream);
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                System.gc();
            }

            // A required download that wrote nothing leaves the stored ad unchanged and posts
            // nothing. When ignoreCache is false, a missing stream or failed write still lets the
            // new ad be stored and posted.
            if (ignoreCache && !wroteToCache) {
                return fetchFailure;
            }
        }

        NetAd.isDebug();

        // The stored ad is posted first on the next run and supplies the hashSource that
        // resolveKey returns.
        if (useCache) {
            config.setEntry(appName, ad);
        }

        // Passing true sets arg1 to 1, which makes handleMessage schedule the next fetch.
        postAd(ad, true);
        fetchFailure = true;

        NetAd.isDebug();

        return fetchFailure;
    }

    /**
     * Uses the same cookie key as fetchStream, built from ad.hashSource; true only for a non-empty
     * stored map.
     */
    public static boolean hasCookies(Ad ad) {
        if (ad != null) {
            final HashMap<String, String> cookies = loadCookies(cookieKey(ad.hashSource));
            return cookies != null && !cookies.isEmpty();
        }
        return false;
    }

    public final void cancelMessages(int messageId) {
        if (handler.hasMessages(messageId)) {
            handler.removeMessages(messageId);
        }
    }

    private static String cookieKey(String key) {
        return key + "CookieStore";
    }

    private void sendError() {

        cancelMessages(-1);

        if (cancelled) return;

        Message message = new Message();
        message.what = -1;

        handler.sendMessage(message);
    }

    /**
     * Keeps one refresh message pending, delayed by the listener's refresh interval in seconds: an
     * interval of 30 gives 30000 ms.
     */
    private void scheduleRetry() {
        cancelMessages(2);

        if (cancelled) return;

        Message message = handler.obtainMessage(2);
        message.what = 2;
        long sleep = listener.getRefreshInterval() * 1000;
        handler.sendMessageDelayed(message, sleep);
    }

    /**
     * The stored ad's hashSource when one exists, else the request URL.
     */
    private String resolveKey() {
        Ad lastAd = (Ad) Config.getInstance().getEntry(appName);
        if (lastAd != null) {
            return lastAd.hashSource;
        }
        return appName;
    }

    /**
     * Every message first aborts and clears the current abortInterface. For what 1, a non-null ad
     * reaches onAdReceived unless the application name cannot be read; a differing name is only
     * logged. With arg1 1, set by fetchAd, a retry is then scheduled and onFetchFinished is
     * called; arg1 0, the stored ad posted by run, adds nothing more. what 2 calls
     * onRefreshRequest, and -1 calls onFetchFinished before scheduling a retry.
     */
    public final void handleMessage(Message message) {

        try {
            if (message == null) {
                NetAd.isDebug();
                return;
            }

            if (this.cancelled) return;

            NetAd.isDebug();

            if (abortInterface != null) {
                abortInterface.abort();
                abortInterface = null;
            }

            Ad ad;
            boolean isOK;
            if (message.what == 1) {
                ad = (Ad) message.obj;
                if (ad != null) {
                    isOK = true;
                    /* Check run in correct application. */
                    String appName = AdManager.getApplicationName(context);
                    if (appName == null) {
                        Log.e("PUBLIS", "Can not get application name from package manager.");
                        isOK = false;
                    } else if (!ad.appName.equals(appName)) {
                        Log.e("PUBLIS", "Unknown package " + appName);
                    }
                    if (isOK) {
                        listener.onAdReceived(ad);
                    }
                }
                isOK = message.arg1 == 0;
                if (!isOK) {
                    scheduleRetry();
                    listener.onFetchFinished(null);
                }
            } else if (message.what == 2) {
                listener.onRefreshRequest();
            } else if (message.what == -1) {
                listener.onFetchFinished(null);
                scheduleRetry();
            } else {
                Log.e("PUBLIS", "unknown handle message.");
            }
        } catch (OutOfMemoryError e) {
            Config.getInstance().getEntry("OutOfMemoryErrorListener");
        }
    }

    /**
     * The stored ad is posted under this instance's lock, while the fetch runs under the class
     * lock, so only one client fetches at a time and the others wait. Cancellation is checked
     * again once the class lock is held, since waiting for it may take a while.
     */
    @Override
    public void run() {

        try {
            final Config config = Config.getInstance();
            synchronized (this) {
                // Retrieve an existed object.
                final Ad ad = (Ad) config.getEntry(appName);
                if (ad != null) {
                    // Post an existed ad.
                    postAd(ad, false);
                }
            }
            synchronized (NetAdRestClient.class) {
                // Initiate a network request.
                if (this.cancelled) return;
                fetchAd();

                return;
            }
        } catch (OutOfMemoryError e) {
            Config.getInstance().getEntry("OutOfMemoryErrorListener");
        }
    }
}
