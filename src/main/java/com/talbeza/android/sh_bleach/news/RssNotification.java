/*
 * Shows the newest notification-type item from RSSItemCache in a dialog, once per guid, using the
 * last notified guid stored in the cache. If java.net.URL accepts the item's link, the link opens
 * in a JavaScript-enabled web view inside an AlertDialog. Otherwise a single-button dialog shows
 * the title and description. The dialog field holds the open dialog, and no new one is created
 * while it is set. The confirm listener or the web view client clears it.
 */
package com.talbeza.android.sh_bleach.news;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.WebViewWithFooter;
import com.talbeza.android.sh_bleach.common.MGDialogManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RssNotification {

    Dialog dialog = null;

    /**
     * A link that URL cannot parse, such as one with no protocol, sends the item to the plain-text
     * dialog instead.
     */
    private static boolean isValidUrl(final RSSTextView$RssItem item) {
        boolean result;
        try {
            new URL(item.link);
            result = true;
        } catch (MalformedURLException e) {
            result = false;
        }
        return result;
    }

    public final void showNotification(final Context context) {
        final List<RSSTextView$RssItem> allItems = RSSItemCache.getAllItems();
        final List<RSSTextView$RssItem> notifications = new ArrayList<RSSTextView$RssItem>();
        final Iterator<RSSTextView$RssItem> it = allItems.iterator();
        while(it.hasNext()) {
            final RSSTextView$RssItem item = it.next();
            // The literal-first equals skips items whose type is null.
            if ("notification".equals(item.type)) { //$NON-NLS-1$
                notifications.add(item);
            }
        }

        if (0 == notifications.size()) {
            //  no notification available
            return;
        }
        // Only the newest notification is considered. Older ones are never shown, even if their
        // guids differ.
        Collections.sort(notifications, new RssNotification$SortPubDateComparator(this));
        //  the newest is the first one
        RSSTextView$RssItem item = notifications.get(0);
        final String lastGuid = RSSItemCache.getLastNotifiedGuid();
        // A null lastGuid means nothing has been shown yet. A matching guid means the newest item
        // was already shown, so nothing happens.
        if (lastGuid == null || !lastGuid.equals(item.guid)) {
            //  not yet shown
            final Dialog previous = dialog;
            if (isValidUrl(item)) {
                if (null == dialog) {
                    final String link = item.link;
                    final WebViewWithFooter webview = new WebViewWithFooter(context, null);
                    webview.setWebViewClient(new RssNotification$2(this));
                    webview.hideFooter();
                    webview.webSettings.setJavaScriptEnabled(true);
                    webview.loadUrl(link);
                    final AlertDialog.Builder builder1 = new AlertDialog.Builder(context).setView(webview);
                    final AlertDialog alertDialog = builder1.create();
                    MGDialogManager.disableBackKey(alertDialog);
                    MGDialogManager.registerDialog(alertDialog, context);
                    dialog = alertDialog;

                    dialog.show();
                    MGDialogManager.limitWindowWidth(context, dialog.getWindow());
                }   //  else dialog is already shown
            } else {
                // The confirm listener sets dialog back to null, which lets a later newer
                // notification open.
                if (null == dialog) {

                    dialog = MGDialogManager.showSingleButtonAlertDialogWithTitle(
                            context,
                            item.title,
                            item.description,
                            context.getString(R.string.ok),
                            new RssNotification$1(this));
                }   //  else, still shown
            }
            // The guid is saved only when a dialog was created by this call, not when one is
            // still open from an earlier call.
            if (dialog != null && dialog != previous) {
                RSSItemCache.saveLastNotifiedGuid(item.guid);
            }
        }
    }
}
