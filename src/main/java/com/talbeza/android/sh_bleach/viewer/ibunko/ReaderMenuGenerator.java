/*
 * Holds the activity, an expanded flag, a popup menu and an optional menu listener; the
 * constructor sets only the activity and flag and leaves listener null.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.app.Activity;

import com.talbeza.android.sh_bleach.widget.PopupOptionMenu;

public class ReaderMenuGenerator {
    final Activity activity;
    final boolean expanded;
    PopupOptionMenu popupMenu;
    ReaderMenuGenerator$ReaderMenuListener listener;

    public ReaderMenuGenerator(Activity activity, boolean isExpanded) {
        super();
        this.listener = null;
        this.activity = activity;
        this.expanded = isExpanded;
    }
}
