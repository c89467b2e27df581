/*
 * Holds one parsed feed item. The static helpers split a title such as "[article] News" into a
 * category, stored in type, and the remaining text.
 */
package com.talbeza.android.sh_bleach.news;

import android.widget.TextView;

import java.util.ArrayList;

public class RSSTextView$RssItem {
	public String title = null;
	public String description = null;
	public String link = null;
	public String pubDate = null;
	public String author = null;
	public String guid = null;
	public String type = null;
	/**
	 * Set by RSSTextView.buildViews from countLines. They decide how many one-line TextViews the
	 * title and description get.
	 */
	int titleLines = 0;
	int descriptionLines = 0;
	/**
	 * The line TextViews built for this item, title lines first. RSSTextView matches the displayed
	 * child against this list.
	 */
	ArrayList<TextView> views;

	/**
	 * With two parts, returns the second part minus leading spaces: "[a] Hi" gives "Hi". With no
	 * "]", or only a trailing one, the title comes back unchanged. With more parts, everything
	 * after the first "]" is kept as is: "[a][b]c" gives "[b]c".
	 */
	public static String stripCategory(final String title) {
	    final String[] split = title.split("]"); //$NON-NLS-1$
	    int start = 0;
	    if (split.length == 2) {
	        while (start < split[1].length() && split[1].charAt(start) == ' ') {
	            start++;
	        }
	        return split[1].substring(start, split[1].length());
	    } else if (split.length < 2) {
	        return title;
	    } else {
	        //e.g. [0-1][0-25] status code
	        final StringBuilder builder = new StringBuilder(split[1]);
	        for (int i = 2; i < split.length; i++) {
	            builder.append("]"); //$NON-NLS-1$
	            builder.append(split[i]);
	        }
	        return builder.toString();
	    }
	}

	/**
	 * A limit of 3 keeps trailing empty parts, so "[article]" gives "article". A title with no
	 * brackets gives an empty string.
	 */
	public static String extractCategory(final String title) {
	    String category = ""; //$NON-NLS-1$
	    final String[] split = title.split("[\\[\\]]", 3); //$NON-NLS-1$
	    if (split.length == 3) {
	        category = split[1].trim();
	    }
	    return category;
	}
}
