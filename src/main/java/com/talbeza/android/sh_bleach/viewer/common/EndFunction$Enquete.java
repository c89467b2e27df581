/*
 * Builds and controls the list dialog offered after reading. The enquete and mail entries appear
 * only when their URLs are set, followed by twitter and close. Each entry gets a position index
 * and a listener, and one item handler dispatches a tap to the entry with that index. URL entries
 * let the request interface handle the URL before falling back to the browser starter, and close
 * reports completion only in non-fullscreen mode. The dialog is created once in the constructor;
 * show, dismiss and isShowing act on it afterwards.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.talbeza.android.sh_bleach.BrowserStarter;
import com.talbeza.android.sh_bleach.BrowserStarter$BrowserType;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.twitter.TwitterStarter;
import com.talbeza.android.util.WindowUtil;

import java.util.ArrayList;
import java.util.List;

public final class EndFunction$Enquete {
	final Context context;
	final EndFunction$RequestInterface requestInterface;
	private final Dialog enqueteDialog;
	final EndFunction$EnqueteDlgInfo enqueteDlgInfo;
	/**
	 * Chooses the close entry's label and whether closing calls onComplete.
	 */
	final boolean isFullscreen;

	public EndFunction$Enquete(final Context aContext, final EndFunction$RequestInterface aRequestInterface, EndFunction$EnqueteDlgInfo aEnqueteDlgInfo, boolean isFullscreenFlag) {
		super();
		this.context = aContext;
		this.enqueteDlgInfo = aEnqueteDlgInfo;
		this.isFullscreen = isFullscreenFlag;
		this.requestInterface = aRequestInterface;

		String closeBtnStr = null;
		if (this.isFullscreen)
			closeBtnStr = this.context.getString(R.string.viewer_end_enquate_bein_viewed);
		else
			closeBtnStr = this.context.getString(R.string.viewer_end_enquate_bein_downloaded);

		final List<EndFunction$Enquete$EnquateDlgItem> itemClickList = new ArrayList<EndFunction$Enquete$EnquateDlgItem>();
		List<CharSequence> items = new ArrayList<CharSequence>();
		// Indexes follow insertion order, so they match item positions. With both URLs set,
		// enquete is 0, mail 1, twitter 2 and close 3; with neither set, twitter is 0 and close 1.
		int index = 0;

		if (this.enqueteDlgInfo.enqueteUrl != null) {
			items.add(this.context.getString(R.string.enquete_answer_enquete));
			itemClickList.add(new EndFunction$Enquete$EnquateDlgItem(index, EndFunction$Enquete$EnquateDlgItem$ItemType.ENQUETE,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (EndFunction$Enquete.this.requestInterface == null
						|| EndFunction$Enquete.this.requestInterface.handleUrl(EndFunction$Enquete.this.enqueteDlgInfo.enqueteUrl) == false) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("fullscreen", true);
						BrowserStarter.startBrowser(EndFunction$Enquete.this.context, EndFunction$Enquete.this.enqueteDlgInfo.enqueteUrl,
								BrowserStarter$BrowserType.WITHOUT_HEADER_FOOTER, bundle);
					}
				}
			}
			));
			index++;
		}
		if (this.enqueteDlgInfo.mailUrl != null) {
			items.add(this.context.getString(R.string.enquete_send_fan_mail));
			itemClickList.add(new EndFunction$Enquete$EnquateDlgItem(index, EndFunction$Enquete$EnquateDlgItem$ItemType.MAIL,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (EndFunction$Enquete.this.requestInterface == null
							|| EndFunction$Enquete.this.requestInterface.handleUrl(EndFunction$Enquete.this.enqueteDlgInfo.mailUrl) == false) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("fullscreen", true);
						BrowserStarter.startBrowser(EndFunction$Enquete.this.context, EndFunction$Enquete.this.enqueteDlgInfo.mailUrl, BrowserStarter$BrowserType.WITHOUT_HEADER_FOOTER, bundle);
					}
				}
			}
			));
			index++;
		}
		// Twitter and close are always added, so the list never has fewer than two entries.
		items.add(this.context.getString(R.string.enquete_twitter));
		itemClickList.add(new EndFunction$Enquete$EnquateDlgItem(index, EndFunction$Enquete$EnquateDlgItem$ItemType.TWITTER,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TwitterStarter.startTwitterWithMessage(EndFunction$Enquete.this.context, EndFunction$Enquete.this.enqueteDlgInfo.twitterText);
			}
		}
		));
		index++;
		items.add(closeBtnStr);
		itemClickList.add(new EndFunction$Enquete$EnquateDlgItem(index, EndFunction$Enquete$EnquateDlgItem$ItemType.CLOSE,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismisses first; in fullscreen mode the caller is not told of completion.
				EndFunction$Enquete.this.dismiss();
				if (!EndFunction$Enquete.this.isFullscreen) {
					if (EndFunction$Enquete.this.requestInterface != null)
						EndFunction$Enquete.this.requestInterface.onComplete();
				}
			}
		}
		));

		// Labels are copied into a String array in the same order as itemClickList, which keeps
		// positions and indexes aligned.
		AlertDialog ad = new AlertDialog.Builder(this.context)
		.setItems(items.toArray(new String[0]),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				for (EndFunction$Enquete$EnquateDlgItem item : itemClickList) {
					if (which == item.index) {
						// The matched listener receives a null dialog; none of the entry listeners
						// read it.
						item.listener.onClick(null, which);
						break;
					}
				}
			}
		}
		)
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				return MGDialogManager.shouldPassKeyEvent(keyCode);
			}
		})
		.create();
		// The dialog is registered with the dialog manager, its back key is disabled and its
		// window is configured before the first show.
		MGDialogManager.registerDialog(ad, this.context);
		this.enqueteDialog = ad;
		MGDialogManager.disableBackKey(this.enqueteDialog);
		WindowUtil.configureWindow(this.enqueteDialog.getWindow(), true);
	}

	/**
	 * The context must be an Activity; otherwise the cast throws ClassCastException.
	 */
	private boolean isActivityAlive() {
		return ((Activity)this.context).isFinishing() == false;
	}

	/**
	 * Shows the dialog only while the activity is not finishing, then limits the window width
	 * after showing.
	 */
	public final void show() {
		if (this.enqueteDialog != null && this.isActivityAlive()) {
			this.enqueteDialog.show();
			MGDialogManager.limitWindowWidth(this.context, this.enqueteDialog.getWindow());
		}
	}

	/**
	 * Replaces any earlier cancel listener; EndFunction passes dismissCancelListener so that
	 * cancelling re-shows the end dialog.
	 */
	public final void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		this.enqueteDialog.setOnCancelListener(listener);
	}

	/**
	 * Skipped while the activity is finishing.
	 */
	public final void dismiss() {
		if (this.enqueteDialog != null && this.isActivityAlive()) {
			this.enqueteDialog.dismiss();
		}
	}

	public final boolean isShowing() {
		boolean result;
		if (this.enqueteDialog == null) {
			result = false;
		} else {
			result = this.enqueteDialog.isShowing();
		}
		return result;
	}

	/**
	 * Shows the dialog only when it is not already visible, subject to the same finishing check as
	 * show.
	 */
	public final void showIfHidden() {
		if (this.isShowing() == false) {
			this.show();
		}
	}
}
