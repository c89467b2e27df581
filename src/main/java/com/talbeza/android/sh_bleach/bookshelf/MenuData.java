/*
 * Holds a menu row's title, summary and optional action, plus a checked flag that starts false.
 * toggle() flips the flag through setChecked(), and MenuListAdapter draws the mark from
 * isChecked().
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.widget.Checkable;

public class MenuData implements Checkable {
	String	title;
	String	summary;
	MenuData$OnActionListener listener;
	private boolean	checked;

	public MenuData(String title, String summary,
			MenuData$OnActionListener listener) {
		this.title = title;
		this.summary = summary;
		this.listener = listener;
		this.checked = false;
	}

	public boolean isChecked() {
		return this.checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void toggle() {
		boolean checked = this.checked;
		if (!checked) {
			checked = true;
		} else {
			checked = false;
		}

		this.setChecked(checked);
	}
}
