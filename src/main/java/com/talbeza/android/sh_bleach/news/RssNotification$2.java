/*
 * WebViewClient for the notification web view. Loading a URL whose scheme contains "com-access-"
 * dismisses and clears the dialog. Returning false lets the WebView load every URL itself.
 */
package com.talbeza.android.sh_bleach.news;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class RssNotification$2 extends WebViewClient {
	final RssNotification notification;

    RssNotification$2(final RssNotification notification) {
    	this.notification = notification;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        if(Uri.parse(url).getScheme().contains("com-access-")) { //$NON-NLS-1$
            if (notification.dialog != null) {
            	notification.dialog.dismiss();
            	notification.dialog = null;
            }
        }
        return false;
    }
}
