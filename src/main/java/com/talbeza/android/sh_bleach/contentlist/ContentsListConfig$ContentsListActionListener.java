/*
 * Action run when a contents list row is tapped, given that row's index.
 */
package com.talbeza.android.sh_bleach.contentlist;

import android.content.Context;

interface ContentsListConfig$ContentsListActionListener {

    public void perform(Context context, int position);
}
