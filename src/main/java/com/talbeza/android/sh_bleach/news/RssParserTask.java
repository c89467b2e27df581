/*
 * AsyncTask that fetches the feed in the background, parses it into items and saves them to
 * RSSItemCache, then hands the HTTP status code to the listener. fetchFeed sends the cached
 * last-modified value, dropped when the cache holds no items, so the server can answer 304 with no
 * body. Only a 2xx response with a body is parsed. parseItems fills one static list that the
 * constructor sets and the class lock guards, so every task shares it.
 */
package com.talbeza.android.sh_bleach.news;

import android.os.AsyncTask;
import android.util.Xml;

import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RssParserTask extends AsyncTask {

    /**
     * Static, so the list given to the most recent constructor is the one every parse clears and
     * refills. parseItems returns this same object.
     */
    private static ArrayList<RSSTextView$RssItem> parsedItems = null;
    /**
     * Callback for onPostExecute. While it is null, the status is dropped.
     */
    final AtomicReference<RssParserTask$AsyncTaskListener<Integer>> listener = new AtomicReference<RssParserTask$AsyncTaskListener<Integer>>(null);
    /**
     * Reset to false at the start of each fetch. If it is true when the status is checked, the
     * body is not parsed.
     */
    final AtomicBoolean stopped = new AtomicBoolean(false);
    private final String deviceId;
    private final String requestUrl;

    public RssParserTask(final String url, final String deviceId, final ArrayList<RSSTextView$RssItem> items) {
        this.deviceId = deviceId;
        // Adds AID, DID and AVER query parameters after a "?", so url must not carry a query of
        // its own.
        requestUrl = new StringBuilder(url).append("?AID=") //$NON-NLS-1$
                .append("YOUR_APP_ID").append("&DID=") //$NON-NLS-1$
                .append(this.deviceId).append("&AVER=") //$NON-NLS-1$
                .append("1.0.4")
                .toString();
        // Uses the same class lock as parseItems, so the list is not swapped during a parse.
        synchronized (RssParserTask.class) {
            RssParserTask.parsedItems = items;
        }
    }

    private Integer fetchFeed() {

        Integer networkStatus = -1; //  return value;

        try {
            stopped.set(false);
            //  获取缓存的id，刷新数据时作为参数用于判断其是否过期
            //  如果发现过期，会传来新的数据，如果没有过期，不会传来任何数据
            String lastModified = RSSItemCache.getLastModifiedDate();
            if(RSSItemCache.reloadAllItems().isEmpty()){
            	//  不用判断其是否过期，直接获取并更新Item信息
            	lastModified = null;
            }
            MGConnectionManager$MGResponse response = MGConnectionManager.requestWithTimeouts(
                    requestUrl,
                    lastModified,
                    false,
                    -1, -1);
            // A null response becomes an empty MGResponse, so its statusCode can be read without a
            // null check.
            if (null == response) {
                response = new MGConnectionManager$MGResponse();
            }
            //  200~299 are good ones
            //  HTTP_OK = 200;(OK), HTTP_CREATED = 201;(CREATED),
            //  HTTP_ACCEPTED = 202;(ACCEPTED), HTTP_NOT_AUTHORITATIVE = 203;(NOT AUTHORITATIVE),
            //  HTTP_NO_CONTENT = 204;(NO CONTENT), HTTP_RESET = 205;(RESET),
            //  HTTP_PARTIAL = 206;(PARTIAL)
            //
            //  Other than that, we don't care
            networkStatus = response.statusCode;
            // A 304, an error code, or a stopped or cancelled task leaves the cache untouched, and
            // only the status is reported.
            if( !stopped.get() && !isCancelled() && 200 <= response.statusCode && response.statusCode < 300 ) {
                //   loaded completly
                if (response.body != null) {
                    final ArrayList<RSSTextView$RssItem> feed = parseItems(new ByteArrayInputStream(response.body));
                    // Last-Modified is stored only after the parse succeeds. A parse exception
                    // skips both this and saveItems.
                    if( null != response.lastModified ){
                        RSSItemCache.setLastModifiedDate(response.lastModified);
                    }
                    RSSItemCache.saveItems(feed);
                }
            }
        } catch (IOException e) {
            // Errors are logged and swallowed. The result is -1 if the failure came before the
            // status was read, and the response's code otherwise.
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return networkStatus;
    }

    /**
     * Pull-parses the stream. Each item start tag creates a new item, child tags matched
     * case-insensitively fill its fields, and each item end tag adds it to parsedItems. Tags
     * before the first item, such as the channel's own title, are ignored because item is still
     * null.
     */
    private static ArrayList<RSSTextView$RssItem> parseItems(final InputStream is) throws IOException, XmlPullParserException {
        synchronized (RssParserTask.class) {
            //  Make sure that no one else is touching parsedItems.
            parsedItems.clear();
            RSSTextView$RssItem item = null;
            final XmlPullParser parser = Xml.newPullParser();

            // A null encoding lets the pull parser detect the encoding itself.
            parser.setInput(is, null);

            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        //  item?
                        final String name = parser.getName().toLowerCase();
                        if (name.equals("item")) { //$NON-NLS-1$
                            //  new item
                            item = new RSSTextView$RssItem();
                            break;
                        }
                        if (null == item) {
                            break;
                        }
                        if (name.equals("title")) { //$NON-NLS-1$
                            final String originalTitle = parser.nextText();
                            item.title = originalTitle;
                            // type comes from the raw title before stripCategory removes the
                            // bracketed prefix: "[article] News" gives type "article" and title
                            // "News".
                            item.type = RSSTextView$RssItem.extractCategory(item.title);
                            item.title = RSSTextView$RssItem.stripCategory(originalTitle);
                        } else if (name.equals("description")) { //$NON-NLS-1$
                            item.description = parser.nextText();
                        } else if (name.equals("link")) { //$NON-NLS-1$
                            item.link = parser.nextText();
                        } else if (name.equals("pubdate")) { //$NON-NLS-1$
                            item.pubDate = parser.nextText();
                        } else if (name.equals("author")) { //$NON-NLS-1$
                            item.author = parser.nextText();
                        } else if (name.equals("guid")) { //$NON-NLS-1$
                            item.guid = parser.nextText();
                        }   //  else do nothing
                        break;

                    case XmlPullParser.END_TAG:
                        //  A new item ends?
                        if (parser.getName().toLowerCase().equals("item")) { //$NON-NLS-1$
                            //  end item
                            parsedItems.add(item);
                        }
                        break;
                }
            }
            return parsedItems;
        }
    }

    @Override
    protected Object doInBackground(final Object... params) {
        return fetchFeed();
    }

    @Override
    protected void onPostExecute(final Object result) {
        // AsyncTask runs this on the UI thread, so the listener is called there with the status
        // from fetchFeed.
        final Integer status = (Integer) result;
        if (listener.get() != null) {
            listener.get().onResult(status);
        }
    }

    @Override
    protected void onPreExecute() {
        if (listener.get() != null) {
            listener.get();
        }
    }
}
