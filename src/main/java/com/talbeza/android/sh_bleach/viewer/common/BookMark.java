/*
 * Holds a bookmark's title and memo, with its page index starting at -1.
 */
package com.talbeza.android.sh_bleach.viewer.common;

class BookMark {
	private String title = null;
	private String memo = null;
	private int pageIndex = -1;

	public BookMark() {
	}
}
