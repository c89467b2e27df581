/*
 * Static HTTP client for a store server that sends form-encoded POSTs and GETs and reports each
 * outcome as an MGResponse carrying a string error code. Public request and download helpers
 * funnel into postWithRetry or getWithRetry. Those call wrappers that refuse the main thread and
 * dispatch on the URL scheme to postHttp/postHttps or getHttp/getHttps. The code is built from the
 * HTTP status and the x-mgv-response header. Shared static state includes a cookie map replayed on
 * requests and merged from Set-Cookie under cookieLock, a maintenance message captured from 503
 * bodies, and a database that must be set before any ETag use. parseErrorCode and toErrorCode
 * translate between string and int codes, and isRecoverableError and isFatalErrorCode classify the
 * ints.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;

import com.talbeza.android.sh_bleach.common.connect.AuthConnect;
import com.talbeza.android.sh_bleach.util.StringUtils;
import com.talbeza.android.util.DateUtils;
import com.talbeza.android.util.ScreenUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class MGConnectionManager
{
    /**
     * Sent as User-Agent on every request; built once in the static block from the Android release
     * and the default locale.
     */
    public static final String userAgent;
    /**
     * Each endpoint is resolved to a full URL once, at class load, through SLIM.getStoreUrl.
     */
    public static final String userSessionCreatePath = SLIM.getStoreUrl("user_sessions/create");
    public static final String userCreatePath = SLIM.getStoreUrl("users/create");
    public static final String contentsListPath = SLIM.getStoreUrl("contents/list.json");
    public static final String userContentCheckPath = SLIM.getStoreUrl("user_contents/check");
    public static final String userContentLookInsidePath = SLIM.getStoreUrl("user_contents/look_inside");
    public static final String contentsNextPath =  SLIM.getStoreUrl("contents/next");
    public static final String contentsV1Path =  SLIM.getStoreUrl("v1/contents");
    /**
     * Used as a substring marker: GET URLs containing it send a stored ETag as If-None-Match, and
     * their responses record the ETag header and map 304 to "201" instead of "200".
     */
    private static final String pagedContentsPrefix = contentsV1Path + "?page=";
    /**
     * Filled with String.format; page 2 and per_page 20 give pagedContentsPrefix followed by
     * "2&per_page=20", which still contains the prefix.
     */
    public static final String pagedContentsUrlFormat = pagedContentsPrefix + "%d&per_page=%d";

    /**
     * Guards the cookies map in clearCookies, storeCookies and applyCookies.
     */
    private static final Object cookieLock = new Object();
    /**
     * Guards only the enabled flag, kept apart from cookieLock so the two never contend.
     */
    private static final Object flagLock = new Object();
    /**
     * Maps cookie name to the whole Set-Cookie header text, attributes included; shared by every
     * request made through this class.
     */
    private static HashMap<String, String> cookies = new HashMap<String, String>();
    /**
     * Read and written only inside flagLock.
     */
    private static boolean enabled = true;
    /**
     * Holds the full 503 body text when it contained the maintenance marker; read and reset
     * through synchronized static methods on the class monitor.
     */
    private static String maintenanceMessage = null;

    /**
     * Backs the ETag store; volatile so a database set on one thread is seen by request threads.
     * It is null until setDatabase.
     */
    private static volatile MGDatabaseManager database = null;

    static {
        // Example: Android release 9 with locale en_US gives "Mozilla/5.0 (Linux; U; Android 9;
        // en_US; generic) like Gecko NetFrontMagazineViewer/" followed by two spaces.
        Locale currentLocale = Locale.getDefault();
        userAgent = "Mozilla/5.0 (Linux; U; Android "
                + Build.VERSION.RELEASE + "; "
                + currentLocale.toString()
                + "; generic)" + " like Gecko NetFrontMagazineViewer/"
                + "  ";
    }

    /**
     * Private so the class is used only through its static members.
     */
    private MGConnectionManager() {
    }

    /**
     * The action argument is the already form-encoded request body. The result is null when every
     * attempt ended in an IOException, or when retry is on and retryLimit is 0 or less, since then
     * no request is sent.
     */
    public static MGConnectionManager$MGResponse postRequest(String urlPath, String action, boolean needAutoRetry, int retryLimit, long retryInterval) {
        return MGConnectionManager.postWithRetry(urlPath, action, needAutoRetry, retryLimit, retryInterval);
    }

    /**
     * Single POST attempt. It throws IllegalStateException on the UI thread. An IOException turns
     * into a null result, which the retry loop treats as retryable. An InterruptedException turns
     * into a fresh response with code "L04" and status -1.
     */
    private static MGConnectionManager$MGResponse postWrapper(String urlPath, String params) {
        if (Thread.currentThread().equals((Object) Looper.getMainLooper().getThread())) {
            throw new IllegalStateException("MGConnectionManager:connectHttpPostWrapper was called on main thread.");
        }
        MGConnectionManager$MGResponse ret = null;
        try {
            if (urlPath.startsWith("https://")) {
                ret = MGConnectionManager.postHttps(urlPath, params);
            } else {
                ret = MGConnectionManager.postHttp(urlPath, params);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (InterruptedException ie) {
            ie.printStackTrace();
            ret = new MGConnectionManager$MGResponse();
            ret.errorCode = "L04";
        }
        return ret;
    }

    /**
     * Makes at most retryLimit attempts and sleeps retryInterval after each attempt that does not
     * stop the loop, including the last one. Example: retryLimit 3 and interval 1000 against a
     * server answering 400 each time gives three POSTs and three one-second sleeps, and the last
     * 400 response is returned.
     */
    private static MGConnectionManager$MGResponse postWithRetry(String urlPath, String params, boolean needAutoRetry, int retryLimit, long retryInterval) {
        MGConnectionManager$MGResponse response = null;
        if (needAutoRetry) {
            for (int count = 0; count < retryLimit; ++count) {
                response = MGConnectionManager.postWrapper(urlPath, params);
                // Stops on 200, 503, 404 and 403, on status -1 (the interrupted "L04" case) or on
                // code "010". Null results, 400 and every other status are retried.
                if (response != null
                        && (200 == response.statusCode || -1 == response.statusCode || 503 == response.statusCode
                        || "010".equals(response.errorCode) || 404 == response.statusCode || 403 == response.statusCode)) {
                    break;
                }
                try {
                    // An interrupt during the pause is swallowed and the loop carries on with the
                    // next attempt.
                    Thread.sleep(retryInterval);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
        } else {
            response = MGConnectionManager.postWrapper(urlPath, params);
        }
        return response;
    }

    /**
     * Copies the store headers into response and returns Content-Length, or 0 when it is absent or
     * not a number. Precondition: response.url is non-null, because it is searched for the paged
     * prefix below.
     */
    private static long readResponseHeaders(MGConnectionManager$MGResponse response, HttpURLConnection conn) {
        Map<String, List<String>> valueMap = null;

        // Replaces the "L08" default. It becomes null when the header is missing, and callers then
        // treat null as success.
        response.errorCode = conn.getHeaderField("x-mgv-response");

        String totalPagesStr = conn.getHeaderField("x-mgv-TotalPages");
        try {
            if (totalPagesStr != null) {
                // Any value that Integer.parseInt rejects, such as "12a" or an overflowing number,
                // falls to -1 in the catch below.
                response.totalPages = Integer.parseInt(totalPagesStr);
            } else {
                response.totalPages = -1;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            response.totalPages = -1;
        }

        String purchasedDateStr = conn.getHeaderField("x-mgv-PurchasedDate");
        if(purchasedDateStr != null){
            try
            {
                // An unparsable date leaves purchasedDate null. An absent header leaves it
                // untouched, which is also null for a fresh response.
                response.purchasedDate = DateUtils.getDateFormat().parse(purchasedDateStr);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
                response.purchasedDate = null;
            }
        }

        String nonce_ = conn.getHeaderField("Nonce");
        if(nonce_ != null){
            try
            {
                // A malformed Nonce is ignored silently, keeping the -1 default.
                response.nonce = Long.valueOf(nonce_);
            }
            catch (NumberFormatException e){
            }
        }

        String lmStr = conn.getHeaderField("Last-Modified");
        if (lmStr != null) {
            response.lastModified = lmStr;
        }
        if (response.url.contains(pagedContentsPrefix)) {
            valueMap = conn.getHeaderFields();
            // Only the first ETag value is kept, and only for paged-contents URLs.
            List<String> etagList = valueMap.get("ETag");
            if (etagList != null && !etagList.isEmpty()) {
                response.etag = etagList.get(0);
            }
        }
        String contentLengthStr = conn.getHeaderField("Content-Length");
        if (contentLengthStr != null) {
            try {
                // The value is handed to copyStream as the expected size for progress reporting.
                return Long.valueOf(contentLengthStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Picks the body stream for the status and unwraps gzip. The error stream is used from 400 up
     * and may be null, which callers turn into an IOException.
     */
    private static InputStream openResponseStream(HttpURLConnection conn) throws IOException {
        InputStream is = null;
        if (conn.getResponseCode() < 400) {
            is = conn.getInputStream();
        } else {
            is = conn.getErrorStream();
        }
        // try to uncompress the response
        if (is != null) {
            String encodingStr = conn.getContentEncoding();
            // Requests send Accept-Encoding: gzip, so a body whose Content-Encoding is exactly
            // "gzip" is decompressed here; any other encoding is returned as is.
            if (encodingStr != null && encodingStr.equals("gzip")) {
                is = new GZIPInputStream(is);
            }
        }
        return is;
    }

    /**
     * Reads the stream to end of file into memory, 100 KiB per read, and returns the bytes; an
     * empty stream yields a zero-length array. The input stream is left open, and callers close it
     * in their finally blocks.
     */
    private static byte[] readStreamBytes(InputStream is) throws IOException {
        byte[] buff = null;

        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            byte[] chunk = new byte[102400];
            int ret = 0;
            // read returns -1 only at end of stream. A zero-byte read writes nothing and loops
            // again.
            while ((ret = is.read(chunk, 0, chunk.length)) >= 0) {
                bos.write(chunk, 0, ret);
            }
            buff = bos.toByteArray();
        } finally {
            if (bos != null) {
                bos.close();
            }
        }

        return buff;
    }

    /**
     * Turns Set-Cookie headers into a name-to-header map and returns null when there are no such
     * headers or none has a usable name. Example: "sid=abc; Path=/" is stored under "sid" with the
     * whole line as its value. A later header with the same name replaces an earlier one.
     */
    private static HashMap<String, String> parseSetCookies(HttpURLConnection conn) {
        List<String> setCookies_ = conn.getHeaderFields().get("Set-Cookie");
        if (setCookies_ == null){
            return null;
        }
        HashMap<String, String> cookies_ = new HashMap<String, String>();
        for(String cookie : setCookies_){
            if (cookie == null) {
                continue;
            }
            String[] splts  = cookie.split("=");
            // split drops nothing from the front, so "=x" gives an empty first part and is
            // skipped, as is an empty header.
            if(splts.length > 0 && !splts[0].equals("")){
                cookies_.put(splts[0], cookie);
            }
        }
        if(cookies_.size() > 0){
            return cookies_;
        }
        return null;
    }

    /**
     * Sends every stored cookie value joined with "; ". With entries "a=1; Path=/" and "b=2" the
     * header becomes "a=1; Path=/; b=2" or the reverse, since HashMap order is unspecified. An
     * empty store sends an empty Cookie header.
     */
    private static void applyCookies(URLConnection conn) {
        if(cookies != null){
            StringBuilder sb = new StringBuilder();
            // The values are copied into the builder under the lock, and the header is set after
            // releasing it, so concurrent storeCookies calls cannot change the map mid-iteration.
            synchronized(cookieLock) {
                Iterator<Map.Entry<String, String>> iterator = cookies.entrySet().iterator();
                while (iterator.hasNext()) {
                    sb.append(iterator.next().getValue());
                    if (iterator.hasNext()) {
                        sb.append("; ");
                    }
                }
            }
            conn.addRequestProperty("Cookie", sb.toString());
        }
    }

    /**
     * The preference key is "etag_store" plus the full URL. This throws NullPointerException if
     * setDatabase has not been called or clearDatabase ran.
     */
    public static String loadEtag(String url) {
        return database.getPreference("etag_store" + url);
    }

    /**
     * A null URL is ignored; otherwise the tag is saved under the same "etag_store"+url key that
     * loadEtag reads.
     */
    static void storeEtag(String url, String etag) {
        if (url == null) return;
        database.setPreference("etag_store" + url, etag);
    }

    /**
     * Removes every preference whose key contains "etag_store" anywhere, not only as a prefix, in
     * a single editor. It returns whether the synchronous commit succeeded.
     */
    public static boolean clearEtagStore() {
        SharedPreferences prefs = database.getPreferences();
        Set<String> keySet = prefs.getAll().keySet();
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keySet) {
            if (key.contains("etag_store")) {
                editor.remove(key);
            }
        }
        return editor.commit();
    }

    /**
     * One POST over HttpURLConnection. The body is read only for 200 and 400, and only those two
     * statuses parse cookies and headers. 404, 403, 503 and 500-and-above get their own codes; any
     * other status, such as 301 or 401, keeps "L08". IOExceptions propagate after the finally
     * block closes the stream and disconnects.
     */
    private static MGConnectionManager$MGResponse postHttp(String urlPath, String params) throws IOException, InterruptedException {
        InputStream is = null;
        HttpURLConnection conn = null;
        MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
        response.url = urlPath;
        try {
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();

            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("User-Agent", MGConnectionManager.userAgent);
            conn.setRequestProperty("Accept-Encoding", "gzip");
            // POSTs use a fixed 10 s connect and 60 s read timeout, unlike GETs, whose timeouts
            // come from the caller.
            conn.setReadTimeout(60000);
            conn.setConnectTimeout(10000);
            // Request headers, including the Cookie header, must be set before connect(), since
            // they cannot be changed once the connection is open.
            MGConnectionManager.applyCookies(conn);

            conn.connect();
            // A null or empty params string sends the POST with no body at all.
            if(params != null && params.length() > 0){
                // OutputStreamWriter uses the platform default charset, so params are expected to
                // be already URL-encoded ASCII.
                OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
                osw.write(params);
                osw.flush();
                osw.close();
            }
            response.statusCode = conn.getResponseCode();
            // A 400 body comes from the error stream because its status is not below 400. A null
            // stream there raises IOException, and the request is then retried.
            if (200 == response.statusCode || 400 == response.statusCode) {
                is = MGConnectionManager.openResponseStream(conn);
                if (is == null) {
                    throw new IOException("Content stream is null.");
                }
                response.body = MGConnectionManager.readStreamBytes(is);
            }
            // Cookies from this response are merged into the shared store before headers are read,
            // so later requests send them. The Content-Length returned by readResponseHeaders is
            // unused for POSTs.
            if (response.statusCode == 200 || 400 == response.statusCode) {
                response.cookies = parseSetCookies(conn);
                storeCookies(response.cookies);
                readResponseHeaders(response, conn);
                if (200 == response.statusCode) {
                    // A missing x-mgv-response on 200 means "000"; a server-sent code such as
                    // "110" is kept.
                    if (response.errorCode == null) {
                        response.errorCode = "000";
                    }
                } else {
                    // Any server code on a 400 is overwritten, so parseErrorCode yields -2.
                    response.errorCode = "400";
                }
            } else if (404 == response.statusCode) {
                response.errorCode = "L02";
            } else if (403 == response.statusCode) {
                response.errorCode = "L03";
            } else if (503 == response.statusCode) {
                // Sets "H503" for a maintenance notice and "H504" for anything else. Example: a
                // 502 skips this branch and gets "H502".
                readMaintenanceError(conn, response);
            } else if (500 <= response.statusCode) {
                // Server Error.
                response.errorCode = "H" + String.valueOf(response.statusCode);
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        DebugUtils.print(response.errorCode);
        return response;
    }

    /**
     * Same steps and code mapping as postHttp, over HttpsURLConnection.
     */
    private static MGConnectionManager$MGResponse postHttps(String urlPath, String params) throws IOException, InterruptedException {
        InputStream is = null;
        HttpsURLConnection conn = null;
        MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
        response.url = urlPath;
        try{
            URL url = new URL(urlPath);
            conn = (HttpsURLConnection) url.openConnection();

            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("User-Agent", MGConnectionManager.userAgent);
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setReadTimeout(60000);
            conn.setConnectTimeout(10000);
            MGConnectionManager.applyCookies(conn);

            conn.connect();
            if(params != null && params.length() > 0){
                OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
                osw.write(params);
                osw.flush();
                osw.close();
            }
            response.statusCode = conn.getResponseCode();
            if (200 == response.statusCode || 400 == response.statusCode) {
                is = MGConnectionManager.openResponseStream(conn);
                if (is == null) {
                    throw new IOException("Content stream is null.");
                }
                response.body = MGConnectionManager.readStreamBytes(is);
            }

            if (response.statusCode == 200 || 400 == response.statusCode) {
                response.cookies = parseSetCookies(conn);
                storeCookies(response.cookies);
                readResponseHeaders(response, conn);
                if (200 == response.statusCode) {
                    if (response.errorCode == null){
                        response.errorCode = "000";
                    }
                }else{
                    response.errorCode = "400";
                }
            } else if (404 == response.statusCode) {
                response.errorCode = "L02";
            } else if (403 == response.statusCode) {
                response.errorCode = "L03";
            } else if (503 == response.statusCode) {
                readMaintenanceError(conn, response);
            } else if (500 <= response.statusCode) {
                // Server Error.
                response.errorCode = "H" + String.valueOf(response.statusCode);
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        DebugUtils.print(response.errorCode);
        return response;
    }

    /**
     * GET with a fixed policy of up to three attempts and a 1000 ms pause after each attempt that
     * does not stop the loop. The stop set matches postWithRetry plus 304, so an unchanged
     * resource is not fetched again.
     */
    private static MGConnectionManager$MGResponse getWithRetry(String urlPath, String destPath, String lastModified, boolean withCookies, boolean needAutoRetry, MGConnectionManager$DownloadProgressNotifycationListener progressNotify, MGTaskManager$Cancellable cancelObj, MGFileManager fileManager, int connectTimeout, int socketTimeout) {
        MGConnectionManager$MGResponse response = null;
        if (needAutoRetry) {
            for (int count = 0; count < 3; ++count) {
                response = MGConnectionManager.connectGetWrapper(urlPath, destPath, lastModified, withCookies, progressNotify, cancelObj, fileManager, connectTimeout, socketTimeout);
                if (response != null
                        && (200 == response.statusCode || -1 == response.statusCode || 503 == response.statusCode
                        || "010".equals(response.errorCode) || 304 == response.statusCode
                        || 404 == response.statusCode || 403 == response.statusCode)) {
                    break;
                }
                try {
                    // As in the POST loop, the pause follows the final attempt too. Three
                    // retryable failures therefore cost three seconds before null or the last
                    // response is returned.
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
        } else {
            response = MGConnectionManager.connectGetWrapper(urlPath, destPath, lastModified, withCookies, progressNotify, cancelObj, fileManager, connectTimeout, socketTimeout);
        }
        return response;
    }

    /**
     * Temp downloads send no cookies, use no progress or cancel hooks, retry, and use 10 s connect
     * and 60 s read timeouts.
     */
    private static MGConnectionManager$MGResponse downloadTempWithRetry(String urlPath, String destPath, MGFileManager fileManager) {
        return MGConnectionManager.getWithRetry(urlPath, destPath, null, false, true, null, null, fileManager, 10000, 60000);
    }

    /**
     * Single GET attempt with the same main-thread check, scheme dispatch and exception mapping as
     * postWrapper: IOException gives null, and InterruptedException gives "L04".
     */
    private static MGConnectionManager$MGResponse connectGetWrapper(String urlPath, String destPath, String lastModified, boolean withCookies, MGConnectionManager$DownloadProgressNotifycationListener progressNotify, MGTaskManager$Cancellable cancelObj, MGFileManager fileManager, int connectTimeout, int socketTimeout) {
        if (Thread.currentThread().equals((Object) Looper.getMainLooper().getThread())) {
            throw new IllegalStateException("MGConnectionManager:connectHttpGetWrapper was called on main thread.");
        }
        MGConnectionManager$MGResponse result = null;
        try {
            if (urlPath.startsWith("https://")) {
                result = MGConnectionManager.getHttps(urlPath, destPath, lastModified, withCookies, progressNotify, cancelObj, fileManager, connectTimeout, socketTimeout);
            } else {
                result = MGConnectionManager.getHttp(urlPath, destPath, lastModified, withCookies, progressNotify, cancelObj, fileManager, connectTimeout, socketTimeout);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            result = new MGConnectionManager$MGResponse();
            result.errorCode = "L04";
        }
        return result;
    }

    /**
     * One GET. It adds conditional headers, maps 304, 503, 404 and 403 to codes, and for 200
     * either buffers the body or streams it to destPath through fileManager. Every other status,
     * including 500 to 502, yields "L08" here, unlike the POST path's "H" codes. The stream and
     * connection are released in finally even when an exception propagates.
     */
    private static MGConnectionManager$MGResponse getHttp(String urlPath, String destPath, String lastModified, boolean withCookies,
                                      MGConnectionManager$DownloadProgressNotifycationListener progressNotify, MGTaskManager$Cancellable cancelObj, MGFileManager fileManager,
                                      int connectTimeout, int socketTimeout) throws IOException, InterruptedException {
        MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
        long contentLength = 0;
        HttpURLConnection conn = null;
        InputStream is = null;
        response.url = urlPath;
        try {
            // The reset to 0 happens on every attempt, so listeners see progress restart when
            // getWithRetry retries.
            if (progressNotify != null) {
                progressNotify.onProgress(0);
            }
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", MGConnectionManager.userAgent);
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setReadTimeout(socketTimeout);
            conn.setConnectTimeout(connectTimeout);
            // withCookies controls both sending the stored cookies and storing new ones from a 200
            // response.
            if (withCookies) {
                MGConnectionManager.applyCookies(conn);
            }
            // The caller's value is sent verbatim; a 304 reply then maps to "200".
            if (lastModified != null) {
                conn.setRequestProperty("If-Modified-Since", lastModified);
            }
            // For paged-contents URLs a stored ETag is sent as If-None-Match. This reads the
            // database, so it must be set beforehand.
            if (urlPath.contains(pagedContentsPrefix)) {
                String storedEtag = loadEtag(urlPath);
                if (storedEtag != null) {
                    conn.setRequestProperty("If-None-Match", storedEtag);
                }
            }

            conn.connect();
            response.statusCode = conn.getResponseCode();


            // parseErrorCode turns "200" into 3, and "201", used for paged contents, into 11;
            // body, cookies and headers are not read.
            if (304 == response.statusCode) {
                response.errorCode = "200";
                if (urlPath.contains(pagedContentsPrefix)) {
                    response.errorCode = "201";
                }
                // The contents have not been modified
            } else if (503 == response.statusCode) {
                readMaintenanceError(conn, response);
            } else if (404 == response.statusCode) {
                response.errorCode = "L02";
            } else if (403 == response.statusCode) {
                response.errorCode = "L03";
            } else if (200 == response.statusCode) {
                if (withCookies) {
                    response.cookies = parseSetCookies(conn);
                    storeCookies(response.cookies);
                }
                // Sets errorCode from x-mgv-response, possibly to null, and returns the size used
                // by copyStream.
                contentLength = readResponseHeaders(response, conn);

                int copyStreamResolution = 0;
                // A server code other than "000" skips reading the body entirely. Example: header
                // "110" leaves body null, and parseErrorCode then clears cookies and returns -5.
                if (response.errorCode == null || response.errorCode.equals("000")) {
                    is = MGConnectionManager.openResponseStream(conn);
                    if (is == null) {
                        throw new IOException("Content stream is null.");
                    }
                    // With no destination the whole body is held in memory; fetchNextContents
                    // relies on this and passes a null fileManager.
                    if (destPath == null) {
                        if (response.errorCode == null) {
                            response.errorCode = "000";
                        }
                        response.body = MGConnectionManager.readStreamBytes(is);
                    } else {
                        // copyStream result 0 gives "000", -52 gives "L04" and -50 gives "L05".
                        // Any other value keeps the header-derived code: "000", or null, which
                        // parseErrorCode reads as -4.
                        copyStreamResolution = fileManager.copyStream(is, destPath, contentLength, progressNotify, cancelObj);
                        if (copyStreamResolution == 0) {
                            response.errorCode = "000";
                        } else if (-52 == copyStreamResolution){
                            response.errorCode = "L04";
                        } else if (-50 == copyStreamResolution){
                            response.errorCode = "L05";
                        }
                        // storeKey is set whatever the copy result, so callers must check
                        // errorCode before using the file.
                        response.storeKey = destPath;
                    }
                }
            } else {
                // Covers redirects, 401, 400 and 5xx other than 503, among others.
                response.errorCode = "L08";
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        DebugUtils.print(response.errorCode);
        return response;
    }

    /**
     * Same steps and code mapping as getHttp, over HttpsURLConnection.
     */
    private static MGConnectionManager$MGResponse getHttps(String urlPath, String destPath,
            String lastModified, boolean withCookies,
            MGConnectionManager$DownloadProgressNotifycationListener progressNotify,
            MGTaskManager$Cancellable cancelObj,
            MGFileManager fileManager, int connectTimeout, int socketTimeout)
            throws IOException, InterruptedException {
        MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
        long contentLength = 0;
        HttpsURLConnection conn = null;
        InputStream is = null;
        response.url = urlPath;
        try {
            if (progressNotify != null) {
                progressNotify.onProgress(0);
            }
            URL url = new URL(urlPath);
            conn = (HttpsURLConnection) url.openConnection();

            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent",
                    MGConnectionManager.userAgent);
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setReadTimeout(socketTimeout);
            conn.setConnectTimeout(connectTimeout);
            if (withCookies) {
                MGConnectionManager.applyCookies(conn);
            }
            if (lastModified != null) {
                conn.setRequestProperty("If-Modified-Since", lastModified);
            }
            if (urlPath.contains(pagedContentsPrefix)) {
                String storedEtag = loadEtag(urlPath);
                if (storedEtag != null) {
                    conn.setRequestProperty("If-None-Match", storedEtag);
                }
            }

            conn.connect();
            response.statusCode = conn.getResponseCode();


            if (304 == response.statusCode) {
                // The contents have not been modified
                response.errorCode = "200";
                if (urlPath.contains(pagedContentsPrefix)) {
                    response.errorCode = "201";
                }
            } else if (503 == response.statusCode) {
                readMaintenanceError(conn, response);
            } else if (404 == response.statusCode) {
                response.errorCode = "L02";
            } else if (403 == response.statusCode) {
                response.errorCode = "L03";
            } else if (200 == response.statusCode) {
                if (withCookies) {
                    response.cookies = parseSetCookies(conn);
                    storeCookies(response.cookies);
                }
                contentLength = readResponseHeaders(response, conn);

                int copyStreamResolution = 0;
                if (response.errorCode == null || response.errorCode.equals("000")) {
                    is = openResponseStream(conn);
                    if (is == null) {
                        throw new IOException("Content stream is null.");
                    }
                    if (destPath == null) {
                        if (response.errorCode == null) {
                            response.errorCode = "000";
                        }
                        response.body = MGConnectionManager.readStreamBytes(is);
                    } else {
                        copyStreamResolution = fileManager.copyStream(is, destPath, contentLength, progressNotify, cancelObj);
                        if (copyStreamResolution == 0) {
                            response.errorCode = "000";
                        } else if (-52 == copyStreamResolution){
                            response.errorCode = "L04";
                        } else if (-50 == copyStreamResolution){
                            response.errorCode = "L05";
                        }
                        response.storeKey = destPath;
                    }
                }
            } else {
                response.errorCode = "L08";
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        DebugUtils.print(response.errorCode);
        return response;
    }

    // Reads a 503 body and tells a maintenance notice apart from other errors
    private static synchronized void readMaintenanceError(URLConnection conn, MGConnectionManager$MGResponse response) throws IOException {
        // The method runs under the class monitor, the one getMaintenanceMessage and
        // clearMaintenanceMessage use, so a stored message is published consistently.
        InputStream is = null;
        // HttpsURLConnection extends HttpURLConnection, so the else branch covers plain HTTP
        // connections.
        if (conn instanceof HttpsURLConnection) {
            is = ((HttpsURLConnection) conn).getErrorStream();
        } else {
            is = ((HttpURLConnection) conn).getErrorStream();
        }
        // Reading is bounded by Content-Length; a missing, zero, negative or malformed length
        // means the body is not read and the result is "H504".
        int contentLength = 0;
        String contentLengthStr = conn.getHeaderField("Content-Length");
        if (contentLengthStr != null) {
            try {
                contentLength = Integer.valueOf(contentLengthStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                contentLength = 0;
            }
        }
        if ((is == null) || (contentLength <= 0)) {
            response.errorCode = "H504";
            return;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The buffer is at most 8 KiB. Example: Content-Length 20000 reads 8192, 8192 and then
            // 3616 bytes, never past the declared length.
            byte[] chunk = new byte[Math.min(contentLength, 8192)];
            int remaining = contentLength;
            int read;
            // A stream that ends early stops the loop, and the shorter text is still checked for
            // the marker.
            while (remaining > 0 && (read = is.read(chunk, 0, Math.min(chunk.length, remaining))) > 0) {
                bos.write(chunk, 0, read);
                remaining -= read;
            }
        } catch (IOException e) {
            e.printStackTrace();
            response.errorCode = "H504";
            return;
        } finally {
            if (is != null) {
                is.close();
            }
        }

        byte[] maintenanceErrorBytes = bos.toByteArray();
        // Decoded with the platform default charset, which is enough for the ASCII marker test
        // below.
        String errorString = new String(maintenanceErrorBytes);
        // Only a body containing this phrase counts as maintenance: "H503" becomes fatal -24 in
        // parseErrorCode, while "H504" becomes -8, which isRecoverableError accepts.
        if (errorString.contains("Offline for Maintenance")) {
            maintenanceMessage = errorString;
            response.errorCode = "H503";
        } else {
            response.errorCode = "H504";
        }
    }

    /**
     * Maps a string code to an int. Null gives -4, any unlisted string gives -1 (as does "L08"),
     * and both "000" and "001" give 0. Example: "H502" and "H504" both give -8, while a POST code
     * such as "H508" is unlisted and gives -1. Only "L06" is matched ignoring case.
     */
    public static int parseErrorCode(String errorcode) {
        int retErrorCode = -1;
        if(errorcode == null){
            retErrorCode = -4;
        }else if(errorcode.equals("000")){
            retErrorCode = 0;
        }else if(errorcode.equals("100")){
            retErrorCode = 1;
        }else if(errorcode.equals("101")){
            retErrorCode = 2;
        }else if(errorcode.equals("L08")){
            retErrorCode = -1;
        }else if(errorcode.equals("400")){
            retErrorCode = -2;
        }else if(errorcode.equals("200")){
            retErrorCode = 3;
        } else if (errorcode.equals("201")) {
            retErrorCode = 11;
        } else if (errorcode.equals("300")) {
            retErrorCode = 4;
        } else if (errorcode.equals("301")) {
            retErrorCode = 5;
        } else if (errorcode.equals("110")) {
            // Parsing "110" has the side effect of emptying the shared cookie store each time it
            // is called.
            MGConnectionManager.clearCookies();
            retErrorCode = -5;
        } else if (errorcode.equals("302")) {
            retErrorCode = 6;
        } else if (errorcode.equals("399")) {
            retErrorCode = -6;
        } else if (errorcode.equals("001")) {
            retErrorCode = 0;
        } else if (errorcode.equals("L04")) {
            retErrorCode = -7;
        } else if (errorcode.equals("L05")) {
            retErrorCode = -13;
        } else if (errorcode.equals("H502") || errorcode.equals("H504")) {
            retErrorCode = -8;
        } else if (errorcode.equals("H500") || errorcode.equals("H501")
                || errorcode.equals("H505") || errorcode.equals("H507")
                || errorcode.equals("L07")) {
            retErrorCode = -15;
        } else if (errorcode.equalsIgnoreCase("L06")) {
            retErrorCode = -9;
        } else if (errorcode.equals("010")) {
            retErrorCode = -17;
        } else if (errorcode.equals("H503")) {
            retErrorCode = -24;
        } else if (errorcode.equals("L00")) {
            retErrorCode = 7;
        } else if (errorcode.equals("L01")) {
            retErrorCode = 8;
        } else if (errorcode.equals("L02")) {
            retErrorCode = 9; // ファイルが存在しない
        } else if (errorcode.equals("L03")) {
            retErrorCode = 10; // パーミッションエラー
        }
        return retErrorCode;
    }

    /**
     * True for any code not in the listed set and not fatal. Example: -8 from "H504" is
     * recoverable, -5 from "110" is not, -24 from "H503" is excluded through isFatalErrorCode, and
     * the unknown-code value -1 counts as recoverable.
     */
    public static boolean isRecoverableError(int errorCode) {
        return errorCode != 0
                && errorCode != 5
                && errorCode != -12
                && errorCode != -25
                && errorCode != -6
                && errorCode != -7
                && errorCode != 4
                && errorCode != 9
                && errorCode != 10
                && errorCode != -5
                && !isFatalErrorCode(errorCode);
    }

    /**
     * Of these five, parseErrorCode can produce -13 ("L05"), -17 ("010") and -24 ("H503"); -50 and
     * -51 come from elsewhere.
     */
    public static boolean isFatalErrorCode(int errorCode) {
        return (-50 == errorCode)
                || (-51 == errorCode)
                || (-13 == errorCode)
                || (-17 == errorCode)
                || (-24 == errorCode);
    }

    /**
     * Inverse of parseErrorCode, but lossy. -8 always becomes "H502" even if it came from "H504",
     * -15 becomes "H500", 0 becomes "000", and any unlisted int, including -4, becomes "L08".
     * Converting -5 also clears the shared cookies.
     */
    public static String toErrorCode(int errorCode) {
        String errorStr = "L08";
        if(errorCode == 0){
            errorStr = "000";
        }else if(errorCode == 1){
            errorStr = "100";
        }else if(errorCode == 2){
            errorStr = "101";
        }else if(errorCode == -1){
            errorStr = "L08";
        }else if(errorCode == -2){
            errorStr = "400";
        }else if(errorCode == 3){
            errorStr = "200";
        }else if(errorCode == 11){
            errorStr = "201";
        }else if (errorCode == 4) {
            errorStr = "300";
        } else if (errorCode == 5) {
            errorStr = "301";
        } else if (errorCode == -5) {
            MGConnectionManager.clearCookies();
            errorStr = "110";
        } else if (errorCode == 6) {
            errorStr = "302";
        } else if (errorCode == -6) {
            errorStr = "399";
        } else if (errorCode == 0) {
            errorStr = "001";
        } else if (errorCode == -7) {
            errorStr = "L04";
        } else if (errorCode == -13) {
            errorStr = "L05";
        } else if (errorCode == -8) {
            errorStr = "H502";
        } else if (errorCode == -15) {
            errorStr = "H500";
        } else if (errorCode == -9) {
            errorStr = "L06";
        } else if (errorCode == -17) {
            errorStr = "010";
        } else if (errorCode == -24) {
            errorStr = "H503";
        } else if (errorCode == 7) {
            errorStr = "L00";
        } else if (errorCode == 8) {
            errorStr = "L01";
        } else if (errorCode == 9) {
            errorStr = "L02"; // ファイルが存在しない
        } else if (errorCode == 10) {
            errorStr = "L03"; // パーミッションエラー
        }
        return errorStr;
    }

    /**
     * Passes every argument unchanged to AuthConnect.connectAuth and returns its response.
     */
    public static MGConnectionManager$MGResponse authConnect(String title, String userName, String password, String isbn, String authURL, String formatName, String etag) {
        return AuthConnect.connectAuth(title, userName, password, isbn, authURL, formatName, etag);
    }

    /**
     * After this, loadEtag, storeEtag, clearEtagStore and paged-contents GETs throw
     * NullPointerException until setDatabase is called again.
     */
    public static void clearDatabase() {
        database = null;
    }

    public static void setDatabase(MGDatabaseManager database) {
        MGConnectionManager.database = database;
    }

    /**
     * Holds cookieLock so a concurrent applyCookies sees either the full set or none.
     */
    public static void clearCookies() {
        synchronized(cookieLock) {
            cookies.clear();
        }
    }

    /**
     * Merges under cookieLock: names already present are overwritten, other stored cookies stay,
     * and a null map changes nothing.
     */
    public static void storeCookies(HashMap<String, String> taskCookies) {
        synchronized(cookieLock) {
            if(taskCookies != null){
                for(Map.Entry<String, String> cookieEntry : taskCookies.entrySet()){
                    cookies.put(cookieEntry.getKey(), cookieEntry.getValue());
                }
            }
        }
    }

    /**
     * Only writes the flag, under flagLock.
     */
    public static void setEnabled(boolean isEnabled) {
        synchronized(flagLock) {
            enabled = isEnabled;
        }
    }
    /**
     * Reads the flag under flagLock, matching setEnabled.
     */
    public static boolean isEnabled() {
        synchronized(flagLock) {
            return enabled;
        }
    }

    /**
     * Synchronized on the class, the monitor readMaintenanceError holds when it stores the
     * message.
     */
    static synchronized String getMaintenanceMessage() {
        return maintenanceMessage;
    }

    /**
     * Synchronized on the class, the same monitor readMaintenanceError holds while it writes the
     * message.
     */
    static synchronized void clearMaintenanceMessage() {
        maintenanceMessage = null;
    }

    /**
     * Posts the device-info form to the user_contents/check endpoint, with the same retry policy
     * as requestWithDeviceInfo.
     */
    static MGConnectionManager$MGResponse checkUserContent(Context context, String cid, String aid, String aver, String did, int format, String version) {
        return MGConnectionManager.requestWithDeviceInfo(MGConnectionManager.userContentCheckPath, context, cid, aid, aver, did, format, version);
    }

    /**
     * Builds the device form body and posts it with three attempts and 1000 ms pauses. Values are
     * appended without URL encoding. Example: cid "123", did "d", a 1080x1920 screen, aid "a" and
     * aver "1.0" give "CID=123&DID=d&W=1080&H=1920&AID=a&AVER=1.0".
     */
    static MGConnectionManager$MGResponse requestWithDeviceInfo(String urlPath, Context context, String cid, String aid, String aver, String did, int format, String version) {
        int deviceWidth = ScreenUtils.getScreenWidth(context);
        int deviceHeight = ScreenUtils.getScreenHeight(context);
        StringBuilder requestParams = new StringBuilder();
        requestParams.append("CID=").append(cid).append("&").append("DID=").append(did).append("&").append("W=").append(deviceWidth).append("&").append("H=").append(deviceHeight).append("&").append("AID=").append(aid).append("&").append("AVER=").append(aver);
        // Any path containing "look_inside" gets the extra M=1 parameter.
        if (urlPath.indexOf("look_inside") != -1) {
            requestParams.append("&").append("M=").append("1");
        }
        // CVER and FORMAT are sent together only when a version is given; format alone is ignored
        // otherwise.
        if (version != null) {
            requestParams.append("&CVER=").append(MGContentsManager.parseVersionNumber(version));
            requestParams.append("&FORMAT=").append(MGContentsManager.formatToName(format));
        }
        return MGConnectionManager.postRequest(urlPath, requestParams.toString(), true, 3, 1000L);
    }

    /**
     * Posts purchase fields with three attempts; PRICE and CURRENCY are added only when both are
     * non-null, so one without the other sends neither.
     */
    static MGConnectionManager$MGResponse postPurchase(String urlPath, String aid, String aver, String did, String cid, String price, String currency) {
        StringBuilder requestParams = new StringBuilder();
        requestParams.append("AID=").append(aid);
        requestParams.append('&').append("AVER=").append(aver);
        requestParams.append('&').append("DID=").append(did);
        requestParams.append('&').append("CID=").append(cid);
        if (price != null && currency != null) {
            requestParams.append('&').append("PRICE=").append(price);
            requestParams.append('&').append("CURRENCY=").append(currency);
        }
        return MGConnectionManager.postRequest(urlPath, requestParams.toString(), true, 3, 1000L);
    }

    /**
     * Posts only the app and device identifiers, with three attempts and 1000 ms pauses.
     */
    static MGConnectionManager$MGResponse postAppRequest(String urlPath, String aid, String aver, String did) {
        StringBuilder requestParams = new StringBuilder();
        requestParams.append("AID=").append(aid);
        requestParams.append('&').append("AVER=").append(aver);
        requestParams.append('&').append("DID=").append(did);
        return MGConnectionManager.postRequest(urlPath, requestParams.toString(), true, 3, 1000L);
    }

    /**
     * Sends fixed AID and AVER literals and appends didsAndOtherParams verbatim after '&'.
     * retryLimit 1 with interval 0 means a single attempt, even though retry is nominally on.
     */
    public static MGConnectionManager$MGResponse postDeviceRequest(String urlPath, String didsAndOtherParams, String did) {
        StringBuilder requestParams = new StringBuilder();
        requestParams.append("DID=").append(did);
        requestParams.append("&AID=").append("YOUR_APP_ID");
        requestParams.append("&AVER=").append("1.0.4");
        requestParams.append('&').append(didsAndOtherParams);
        return MGConnectionManager.postRequest(urlPath, requestParams.toString(), true, 1, 0L);
    }

    /**
     * The destination is the relative path "tmp" plus the separator plus filename, resolved by
     * fileManager.copyStream.
     */
    public static MGConnectionManager$MGResponse downloadTempCopy(String urlPath, String filename, MGFileManager fileManager) {
        return MGConnectionManager.downloadTempWithRetry(urlPath, "tmp" + File.separatorChar + filename, fileManager);
    }

    /**
     * action is appended unencoded as the CID query value. The reply is buffered in memory with
     * cookies sent and stored, and retried up to three times.
     */
    public static MGConnectionManager$MGResponse fetchNextContents(String action) {
        return MGConnectionManager.getWithRetry(MGConnectionManager.contentsNextPath + "?CID=" + action, null, null, true, true, null, null, null, 10000, 60000);
    }

    /**
     * No retry, because a partial file and progress callbacks would restart. The 60 s connect
     * timeout is longer than the 10 s used elsewhere.
     */
    public static MGConnectionManager$MGResponse downloadWithProgress(String urlPath, String destPath, MGConnectionManager$DownloadProgressNotifycationListener progressNotify, MGTaskManager$Cancellable cancelObj, MGFileManager fileManager) {
        return MGConnectionManager.getWithRetry(urlPath, destPath, null, false, false, progressNotify, cancelObj, fileManager, 60000, 60000);
    }

    /**
     * The request URL is baseUrl followed by tailUrl, and the file is destDir, a separator, then
     * tailUrl. Example: tailUrl "p/1.jpg" with destDir "D" writes to "D/p/1.jpg" on a '/'
     * platform.
     */
    public static MGConnectionManager$MGResponse downloadContentToPath(String baseUrl, String tailUrl, String destDir, String lastModified, MGConnectionManager$DownloadProgressNotifycationListener downloadProgressNotifycationListener, MGTaskManager$Cancellable cancellable, MGFileManager fileManager) {
        return MGConnectionManager.getWithRetry(baseUrl + tailUrl, destDir + File.separatorChar + tailUrl, lastModified, false, true, downloadProgressNotifycationListener, cancellable, fileManager, 10000, 60000);
    }

    /**
     * Same temp-download path as downloadTempCopy, taking the file name from tailUrl.
     */
    public static MGConnectionManager$MGResponse downloadTempFile(String urlPath, String tailUrl, MGFileManager fileManager) {
        return MGConnectionManager.downloadTempWithRetry(urlPath, "tmp" + File.separatorChar + tailUrl, fileManager);
    }

    /**
     * A timeout of -1 selects the default (10000 ms connect, 60000 ms read); any other value,
     * including 0, is passed through. The result is buffered in memory, with no retry.
     */
    public static MGConnectionManager$MGResponse requestWithTimeouts(String urlPath, String lastModified, boolean withCookies, int connectTimeout, int socketTimeout) {
        return MGConnectionManager.getWithRetry(urlPath, null, lastModified, withCookies, false, null, null, null, connectTimeout != -1 ? connectTimeout : 10000, socketTimeout != -1 ? socketTimeout : 60000);
    }

    /**
     * Uses fixed 10 s and 60 s timeouts and no progress or cancel hooks; fileManager is needed
     * only when desturl is non-null.
     */
    public static MGConnectionManager$MGResponse getContent(String urlPath, String desturl, String lastModified, boolean withCookies, boolean needAutoRetry, MGFileManager fileManager) {
        return MGConnectionManager.getWithRetry(urlPath, desturl, lastModified, withCookies, needAutoRetry, null, null, fileManager, 10000, 60000);
    }

    /**
     * Only the receipt and signature are URL-encoded; DID, AID and AVER go in raw. If encoding
     * throws UnsupportedEncodingException, no request is sent and null is returned.
     */
    static MGConnectionManager$MGResponse verifyReceipt(String urlPath, String receipt, String signature, String did, String aid, String aver) {
        MGConnectionManager$MGResponse response = null;
        StringBuilder requestParams = new StringBuilder();
        try {
            requestParams.append("DID=").append(did).append("&");
            requestParams.append("AID=").append(aid).append("&");
            requestParams.append("AVER=").append(aver).append("&");
            requestParams.append("RECEIPT=").append(StringUtils.urlEncode(receipt)).append("&");
            requestParams.append("SIGNATURE=").append(StringUtils.urlEncode(signature));

            response = MGConnectionManager.postRequest(urlPath, requestParams.toString(), true, 3, 1000L);
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            unsupportedEncodingException.printStackTrace();
        }
        return response;
    }

    /**
     * Empty body; calling it has no effect.
     */
    public static void noOp() {
    }

    /**
     * Empty body; calling it has no effect.
     */
    public static void noOpSecond() {
    }
}
