/*
 * Confirm listener for the single-button notification dialog. Confirming clears the stored dialog
 * so a later showNotification can open a new one.
 */
package com.talbeza.android.sh_bleach.news;

import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListener;

class RssNotification$1 implements MGDialogManager$SingleBtnAlertDlgListener {
	final RssNotification notification;

    RssNotification$1(final RssNotification notification) {
    	this.notification = notification;
    }

    @Override
    public final void onConfirm() {
        notification.dialog = null;
    }
}
