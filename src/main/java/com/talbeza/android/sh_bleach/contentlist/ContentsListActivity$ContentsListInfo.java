/*
 * Immutable row model for the contents list: the resolved title and description strings, the icon
 * drawable id, and the action that runs when the row is tapped.
 */
package com.talbeza.android.sh_bleach.contentlist;

class ContentsListActivity$ContentsListInfo {

    final String title;
    final String description;
    final int iconResId;
    final ContentsListConfig$ContentsListActionListener listener;

    ContentsListActivity$ContentsListInfo(String title, String description, int iconResId, ContentsListConfig$ContentsListActionListener actionListener) {
        this.title = title;
        this.description = description;
        this.iconResId = iconResId;
        this.listener = actionListener;
    }
}
